/*
 * Shows a map for picking a location to share in a chat, with a list of chat locations and a place
 * search on the same screen. onCreateView wires the buttons, reads the activity's intent extras,
 * seeds the coordinates from the last device location and requests the map. Every change of target
 * goes through actualAddress, which stores latitude and longitude and asks for the map again, so
 * the camera move itself happens in onMapReady. cameraPosition follows the map's center each time
 * the camera comes to rest. The send button hands that point and the user's profile image URL to
 * SendMessageWithMediaFragment through OptionsChatActivity.
 */
package com.renriza.fragments;

import android.animation.Animator;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.koushikdutta.ion.Ion;
import com.makeramen.roundedimageview.RoundedImageView;
import com.renriza.MyApplication;
import com.renriza.R;
import com.renriza.kotlin.adapters.ChatUbicationAdapter;
import com.renriza.kotlin.chat.OptionsChatActivity;
import com.renriza.kotlin.fragment.chat.SendMessageWithMediaFragment;
import com.renriza.singletons.DataLocation;

import java.io.IOException;
import java.util.List;
import java.util.Objects;

public class OptionsUbicationFragment extends Fragment implements View.OnClickListener, GoogleMap.OnCameraIdleListener, OnMapReadyCallback {

    LinearLayout search;
    LinearLayout search1;

    EditText searching;

    /**
     * Null until actualAddress first runs; onMapReady reads both coordinates only when latitude is
     * set, so the two must be assigned together.
     */
    Double latitude;
    Double longitude;

    /**
     * The hosting activity's intent extras, read once in onCreateView and used by printPlace and
     * again by the send button for image_profile_me.
     */
    Bundle extras;

    RoundedImageView imageMarker;
    MapFragment mapFragment;

    GoogleMap googleMap;

    /**
     * Center of the map, first set in onMapReady and refreshed in onCameraIdle; it stays null
     * until the map has been ready once, and it is the point sent by send_ubication.
     */
    LatLng cameraPosition;

    RecyclerView rv;


    public OptionsUbicationFragment() {

    }

    /**
     * MapFragment is a framework fragment, so it is found through the activity's framework
     * fragment manager rather than this support fragment's manager; each call queues another
     * onMapReady callback.
     */
    public void readyMap() {
        mapFragment = (MapFragment) Objects.requireNonNull(getActivity()).getFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    /**
     * Stores the new center and re-requests the map, so the camera moves in onMapReady rather than
     * here; both the device location and geocoder results arrive this way.
     */
    public void actualAddress(Double latitude, Double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        readyMap();
    }

    /**
     * imageMarker must already be assigned, since the profile image is loaded into it at the end.
     * user_id and position come from the bundle as they are, and tock_id falls back to an empty
     * string when absent.
     */
    public void printPlace(View rootView, Bundle bundle) {
        rv = (RecyclerView) rootView.findViewById(R.id.list);
        rv.setHasFixedSize(false);

        LinearLayoutManager llm;

        llm = new LinearLayoutManager(rootView.getContext());
        rv.setLayoutManager(llm);

        String userId;
        int position;
        String tockId;
        userId = bundle.getString("user_id");
        position = bundle.getInt("position");

        tockId = bundle.getString("tock_id", "");
        final ChatUbicationAdapter chatUbicationAdapter = new ChatUbicationAdapter(getActivity(), userId, position, tockId);

        // The adapter also serves as the swipe-to-refresh listener and is handed the layout so it
        // can drive the refresh indicator.
        chatUbicationAdapter.load();
        rv.setAdapter(chatUbicationAdapter);
        final SwipeRefreshLayout swipeRefreshLayout = rootView.findViewById(R.id.refreshable);
        chatUbicationAdapter.setSwipeRefresh(swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(chatUbicationAdapter);

        // Loads the image_profile_me URL from the same bundle into the marker view, sized to the
        // view by smartSize.
        Ion.with(MyApplication.Companion.getAppContext())
                .load(bundle.getString("image_profile_me"))
                .withBitmap()
                .smartSize(true)
                .intoImageView(imageMarker);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.chat_map_fragment, container, false);

        rootView.findViewById(R.id.back).setOnClickListener(this);
        rootView.findViewById(R.id.search).setOnClickListener(this);
        rootView.findViewById(R.id.search1).setOnClickListener(this);
        rootView.findViewById(R.id.search_go).setOnClickListener(this);
        rootView.findViewById(R.id.send_ubication).setOnClickListener(this);
        rootView.findViewById(R.id.close_search).setOnClickListener(this);

        imageMarker = (RoundedImageView) rootView.findViewById(R.id.image_marker);

        search = (LinearLayout) rootView.findViewById(R.id.search);
        search1 = (LinearLayout) rootView.findViewById(R.id.search1);

        searching = (EditText) rootView.findViewById(R.id.searching);
        searching.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        // Read before printPlace, which needs these extras.
        extras = getActivity().getIntent().getExtras();

        // The map starts at the last known device location, when there is one.
        Location last = DataLocation.Companion.getInstance().getMLastLocation();
        // With a last location, actualAddress has already requested the map once before the call
        // below.
        if (last != null) actualAddress(last.getLatitude(), last.getLongitude());


        // Requested even when there is no last location, so the style and camera-idle listener are
        // still applied and cameraPosition gets a value.
        readyMap();

        // Runs after imageMarker is looked up above, since printPlace loads into it.
        printPlace(rootView, extras);

        return rootView;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        // Reapplied on each onMapReady, because readyMap can trigger this callback several times.
        this.googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(getContext(), R.raw.style_json));
        // latitude and longitude are Double and are unboxed here, so only once actualAddress has
        // run. Zoom level 16 is fixed.
        if (this.latitude != null) this.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(this.latitude, this.longitude), 16));
        this.googleMap.setOnCameraIdleListener(this);
        // Read at once so send_ubication has a point even if the camera never moves afterwards.
        cameraPosition = this.googleMap.getCameraPosition().target;
    }

    @Override
    public void onCameraIdle() {
        // Keeps the point to send in step with wherever the user panned or zoomed to.
        cameraPosition = this.googleMap.getCameraPosition().target;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                getActivity().onBackPressed();
                break;
            case R.id.search:
                // Opens the search field: the swap from the search button to the input row happens
                // in onAnimationStart, so it takes effect as the 150 ms alpha animation begins
                // rather than when it ends. Setting a listener here replaces the one set by
                // close_search on the same animator.
                search.animate().alpha(1).setDuration(150).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        search.setVisibility(View.GONE);
                        search1.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                break;
            case R.id.close_search:
                // Closes the search field with the reverse swap, again done at the start of the
                // animation; the typed text is left in place.
                search.animate().alpha(1).setDuration(150).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        search.setVisibility(View.VISIBLE);
                        search1.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                break;
            case R.id.search_go:
                // Empty text does nothing. Only the first geocoder match is used. With no match
                // the map stays put, and an IOException is only printed. The lookup goes over the
                // network, so it runs on its own thread and the map moves on the main thread.
                if (searching.getText() != null && searching.getText().length() > 0) {
                    final Geocoder geocoder = new Geocoder(getActivity());
                    // The text is copied before the thread starts, so later edits do not change
                    // this lookup.
                    final String place = searching.getText().toString();
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                final List<Address> listAddresses = geocoder.getFromLocationName(place, 1);
                                if (listAddresses != null && !listAddresses.isEmpty()) {

                                    // Posting through the view runs actualAddress on the main
                                    // thread, where the map calls it leads to must happen.
                                    searching.post(new Runnable() {
                                        public void run() {
                                            actualAddress(listAddresses.get(0).getLatitude(), listAddresses.get(0).getLongitude());
                                        }
                                    });

                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
                break;
            // Sends cameraPosition, the center where the camera last came to rest, not the device
            // location; it is null if onMapReady has not run yet.
            case R.id.send_ubication:

                SendMessageWithMediaFragment sendMessageWithMedia = new SendMessageWithMediaFragment();

                // The new fragment gets the point and the profile image URL and is then opened by
                // the hosting OptionsChatActivity, so this fragment must sit in that activity.
                sendMessageWithMedia.setCoordinatesPosition(cameraPosition);
                sendMessageWithMedia.setImageProfileMe(extras.getString("image_profile_me"));

                ((OptionsChatActivity) getActivity()).OpenView(sendMessageWithMedia);
                break;
            default:
                break;
        }

    }
}
