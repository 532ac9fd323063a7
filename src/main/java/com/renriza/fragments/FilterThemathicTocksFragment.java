/*
 * Shows the tocks posted under one thematic, either for a company or around the user's location,
 * and lets the user post a text tock to that thematic. onCreateView reads the thematic and company
 * ids from the hosting activity's intent extras, builds the HomeTocksPrint list, and calls
 * loadInfo. loadInfo builds a service URL from the shared DataUser and DataLocation singletons and
 * fetches the list with Ion. It fills ZoneTocks.ListTocks and redraws it, and it may load the
 * first tock's image behind a blur. postText sends a new tock and, on success, calls loadInfo
 * again. printImage and getUserInfo call each other to show the user's profile picture once a user
 * record is cached.
 */
package com.renriza.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fivehundredpx.android.blur.BlurringView;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.renriza.MyApplication;
import com.renriza.R;
import com.renriza.costumview.TocksPrint;
import com.renriza.decoder.JSONManager;
import com.renriza.model.tock.Other;
import com.renriza.model.tock.Tock;
import com.renriza.singletons.DataLocation;
import com.renriza.singletons.DataUser;
import com.renriza.decoder.Base64ParseToUrl;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Objects;

/**
 * Click listener for the send and back buttons in its own layout.
 */
public class FilterThemathicTocksFragment extends Fragment implements View.OnClickListener {

    TextView title;
    EditText text_tock;
    /**
     * Filled from intent extras in onCreateView. company_id must be non-null before loadInfo runs,
     * because loadInfo calls equals on it.
     */
    String thematic_id, userFrom, company_id;
    /**
     * List view helper created in onCreateView. The network callbacks write its ListTocks and
     * display flags.
     */
    HomeTocksPrint ZoneTocks;
    BlurringView blur_thematic;
    ImageView img_thematic, img_user;

    /**
     * TocksPrint bound to the "whisperlist" tag, whose pull-to-refresh reloads this fragment's
     * data.
     */
    public class HomeTocksPrint extends TocksPrint {
        HomeTocksPrint(Activity activity, String forma) {
            super(activity, forma,"whisperlist");
        }

        @Override
        public void Refresh() {
            // Reloads only when a last location is known, so a refresh before the first fix does
            // nothing.
            if (DataLocation.Companion.getInstance().getMLastLocation() != null) {
                loadInfo(DataLocation.Companion.getInstance().getMLastLocation());
            }
        }
    }

    /**
     * Fetches the thematic's tocks for the given location and redraws ZoneTocks when the response
     * arrives. A null location makes no request.
     */
    public void loadInfo(Location data) {
        // With a fake zone set, a copy of the location is given the zone company's coordinates.
        // The copy keeps the singleton's stored Location unchanged. The coordinates are parsed
        // with parseDouble, so a non-numeric value throws here.
        if(data != null && DataLocation.Companion.getInstance().getFakezone() != null) {
            data = new Location(data);
            data.setLatitude(Double.parseDouble(DataLocation.Companion.getInstance().getFakezone().company_latitude));
            data.setLongitude(Double.parseDouble(DataLocation.Companion.getInstance().getFakezone().company_longitude));
        }
        if(data != null) {
            String finalurl;
            // A company id other than "0" asks service 111 for that company's tocks. "0" asks
            // service 10 for tocks near the (possibly faked) coordinates. Both requests carry the
            // thematic id.
            if(!company_id.equals("0")){
                finalurl = "https://api.example/ws/index.php/service/ws/ws_id/111" +
                        "/uid/" + DataUser.Companion.getInstance().getUserId() +
                        "/token/" + DataUser.Companion.getInstance().getToken()+
                        "/vrs/2" +
                        "/company_id/"+company_id +
                        "/data_tock/1" +
                        "/tock_thematic_id/" + thematic_id
                ;
            }else{
                finalurl = "https://api.example/ws/index.php/service/ws/ws_id/10"
                        + "/uid/" + DataUser.Companion.getInstance().getUserId()
                        + "/token/" + DataUser.Companion.getInstance().getToken()
                        + "/vrs/2"
                        + "/user_latitude/" + data.getLatitude()
                        + "/user_longitude/" + data.getLongitude()
                        + "/data_tock_zone/1"
                        + "/tock_thematic_id/" + thematic_id;
            }
            // Ion bound to the fragment. The callback then runs only if the request completes
            // through Ion.
            Ion.with(this)
                    .load(finalurl)
                    .asJsonObject()
                    .setCallback(new FutureCallback<JsonObject>() {
                        @Override
                        public void onCompleted(Exception e, JsonObject result) {
                            // A network error or a failed stateResult leaves the list and the
                            // refresh spinner as they were.
                            if (e == null) {
                                if (JSONManager.Companion.stateResult(result)) {
                                    Log.e("whisperlist", "12 " + result.toString());
                                    // A response with ws_response.whisperlist is parsed as a tock
                                    // list. Any other response is parsed as thematic tocks under
                                    // "user".
                                    if(result.getAsJsonObject("ws_response").has("whisperlist"))
                                        ZoneTocks.ListTocks = JSONManager.Companion.tocks(result, true,"whisperlist");
                                    else
                                        ZoneTocks.ListTocks = JSONManager.Companion.tocksThematics(result,"user");
                                    // Later steps index and append to ListTocks, so a null parse
                                    // result is replaced with an empty list.
                                    if (ZoneTocks.ListTocks == null)
                                        ZoneTocks.ListTocks = new ArrayList<>();
                                    // Resets the display state so that Print redraws the whole new
                                    // list rather than continuing a previous one.
                                    ZoneTocks.show_all_type_tock = false;
                                    ZoneTocks.intemvisible_aux = -1;
                                    ZoneTocks.init_data = true;
                                    ZoneTocks.Print();
                                    ZoneTocks.swipeRefresh.setRefreshing(false);
                                    if (ZoneTocks.ListTocks != null && ZoneTocks.ListTocks.size()>0 && ZoneTocks.ListTocks.get(0).tock_content_type_id.equals("2")) {
                                        Ion.with(MyApplication.Companion.getAppContext())
                                                .load(ZoneTocks.ListTocks.get(0).getTock_url_content().replace("https", "http"))
                                                .withBitmap()
                                                .smartSize(false)
                                                .intoImageView(img_thematic);
                                        // The BlurringView draws from img_thematic, which loads
                                        // asynchronously. Invalidating it one second later redraws
                                        // the blur after the image has had time to arrive.
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                blur_thematic.invalidate();
                                            }
                                        }, 1000);

                                    }
                                    // With no tocks, one local Tock is appended that carries the
                                    // no_tocks_box text, content type "-5", type "0" and zero like
                                    // and read counters.
                                    if (ZoneTocks.ListTocks == null || ZoneTocks.ListTocks.size() <= 0) {
                                        Tock tockHi = new Tock();
                                        tockHi.tock_content = MyApplication.Companion.getAppContext().getString(R.string.no_tocks_box);
                                        tockHi.tock_content_type_id = "-5";
                                        tockHi.tock_id = "¡Ahhh!";
                                        tockHi.tock_type_id = "0";
                                        Other otro = new Other();
                                        otro.setCount_like("0");
                                        otro.setCount_read("0");
                                        otro.set_like("0");
                                        otro.set_read("0");
                                        tockHi.other = otro;
                                        ZoneTocks.ListTocks.add(tockHi);
                                    }
                                }
                            }
                        }
                    });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {
        // The extras come from the hosting activity's intent, not the fragment's arguments, and a
        // missing activity throws here.
        Bundle data = Objects.requireNonNull(getActivity()).getIntent().getExtras();
        // ZoneTocks must exist and be given the root view before loadInfo or onClick run, since
        // their callbacks use its swipeRefresh.
        ZoneTocks = new HomeTocksPrint(getActivity(),"2");
        View mRootView =  inflater.inflate(R.layout.activity_filter_tock, container, false);
        Typeface typeface = Typeface.createFromAsset(MyApplication.Companion.getAppContext().getAssets(), "icomoon.ttf");
        TextView backIcon = mRootView.findViewById(R.id.back);
        backIcon.setTypeface(typeface);
        // The back label is an icomoon glyph, so the typeface must be set for it to render.
        backIcon.setText("\uE9F7");
        ZoneTocks.init(mRootView);
        img_user = mRootView.findViewById(R.id.img_user);
        printImage();
        // Hides the posting area when the current zone's company permission is "0".
        if(DataLocation.Companion.getInstance().getZone() != null && DataLocation.Companion.getInstance().getZone().company_permission_post.equals("0"))
            mRootView.findViewById(R.id.content_post).setVisibility(View.GONE);
        title = mRootView.findViewById(R.id.title);
        text_tock = mRootView.findViewById(R.id.text_tock);
        mRootView.findViewById(R.id.send_tock).setOnClickListener(this);
        blur_thematic = mRootView.findViewById(R.id.blur_thematic);
        img_thematic = mRootView.findViewById(R.id.img_thematic);
        mRootView.findViewById(R.id.back).setOnClickListener(this);
        blur_thematic.setBlurredView(img_thematic);

        // Without extras, no ids are set and nothing is loaded.
        if(data != null) {
            thematic_id = data.getString("thematic_id");
            company_id = data.getString("company_id");
            userFrom = data.getString("userFrom");
            // Objects.equals tolerates a missing userFrom, which also hides the send layout. Only
            // "home" keeps it visible.
            if(!Objects.equals(userFrom, "home"))
                mRootView.findViewById(R.id.send_layout).setVisibility(View.GONE);
            title.setText("#" + data.getString("thematic_name"));
            text_tock.setHint(MyApplication.Companion.getAppContext().getString(R.string.leave_your_mark) + " #" + data.getString("thematic_name"));
            // The list helper gets the same thematic id before the first load starts.
            ZoneTocks.thematic_id = thematic_id;
            loadInfo(DataLocation.Companion.getInstance().getMLastLocation());
        }
        return mRootView;
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_tock:
                // Blank input is ignored. Otherwise the spinner starts and the text goes out as
                // type "2" with duration "1" to this thematic, with no following id. The field is
                // cleared at once and refilled by postText if the request fails.
                if (!text_tock.getText().toString().isEmpty()) {
                    ZoneTocks.swipeRefresh.setRefreshing(true);
                    postText(text_tock.getText().toString(),"2","1",thematic_id,"");
                    text_tock.setText("");
                    hideKeyboard();
                }
                break;
            case R.id.back:
                Objects.requireNonNull(getActivity()).finish();
                break;
        }
    }

    /**
     * Throws if there is no context, no activity or no focused view.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) Objects.requireNonNull(getContext()).getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(Objects.requireNonNull(Objects.requireNonNull(getActivity()).getCurrentFocus()).getWindowToken(), 0);
    }

    /**
     * Posts a text tock through service 5 and, after a successful response, reloads the list. The
     * coordinates come from the fake zone if one is set, otherwise from the last location.
     */
    public void postText(String content, String tock_type, String duration, String thematic, String contentId) {
        String lat;
        String longit;
        if( DataLocation.Companion.getInstance().getFakezone() != null ) {
            lat = DataLocation.Companion.getInstance().getFakezone().company_latitude;
            longit = DataLocation.Companion.getInstance().getFakezone().company_longitude;
        }else {
            // With neither a fake zone nor a location, no request is sent and only the spinner is
            // stopped.
            if (DataLocation.Companion.getInstance().getMLastLocation() == null) {
                ZoneTocks.swipeRefresh.setRefreshing(false);
                return;
            }
            lat = DataLocation.Companion.getInstance().getMLastLocation().getLatitude() + "";
            longit = DataLocation.Companion.getInstance().getMLastLocation().getLongitude() + "";
        }
        String finalurl = "https://api.example/ws/index.php/service/ws/ws_id/5"
                + "/uid/" + DataUser.Companion.getInstance().getUserId()
                + "/token/" + DataUser.Companion.getInstance().getToken()
                + "/vrs/2"
                + "/tock_content_type_id/1"
                + "/tock_type_id/" + tock_type
                + "/tock_latitude/" + lat
                + "/tock_longitude/" + longit
                + "/duration_id/" + duration;

        // A company zone takes precedence over a tock-all zone. Its id is Base64 encoded, and
        // newlines are stripped because Base64.DEFAULT wraps lines and ends with a newline.
        if (DataLocation.Companion.getInstance().getZone() != null)
            finalurl += "/tock_zonescompany_id/" + Base64ParseToUrl.ParseBase64(Base64.encodeToString(DataLocation.Companion.getInstance().getZone().company_id.getBytes(), Base64.DEFAULT)).replace("\n", "");
        else if (DataLocation.Companion.getInstance().getZoneTockall() != null)
            finalurl += "/tock_zonestock_id/" + Base64ParseToUrl.ParseBase64(Base64.encodeToString(Objects.requireNonNull(DataLocation.Companion.getInstance().getZoneTockall().getZonestock_id()).getBytes(), Base64.DEFAULT)).replace("\n", "");

        // An empty or null contentId adds no followings segment. NO_WRAP keeps the encoded id on
        // one line.
        if (contentId != null && !contentId.equals(""))
            finalurl += "/user_id_followings/" + Base64.encodeToString(contentId.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);

        if (thematic != null && !thematic.equals(""))
            finalurl += "/thematic_id/" + thematic;

        // The text is UTF-8 Base64, with '/' mapped to ',' and '+' to '.' so it stays one URL path
        // segment. For example, "hi" becomes "aGk=". A null or empty text ends the URL with an
        // empty tock_content segment.
        if (content != null) {
            if (!content.equals(""))
                finalurl += "/tock_content/" + Base64.encodeToString(content.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP)
                        .replace("/", ",")
                        .replace("+",".");
            else
                finalurl += "/tock_content/";
        } else
            finalurl += "/tock_content/";
        Ion.with(MyApplication.Companion.getAppContext())
                .load(finalurl)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if (e == null) {
                            // On success, the list is reloaded after 300 ms, and only if a
                            // location is still known.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (DataLocation.Companion.getInstance().getMLastLocation() != null ) {
                                        loadInfo(DataLocation.Companion.getInstance().getMLastLocation());
                                    }
                                }
                            },300);
                        } else {
                            // On failure, the spinner stops and the unsent text is put back in the
                            // field.
                            e.printStackTrace();
                            ZoneTocks.swipeRefresh.setRefreshing(false);
                            text_tock.setText(content);
                        }
                    }
                });
    }

    /**
     * Fetches the current user's record from service 111 as a POST with data_user=1, stores it in
     * DataUser and then shows the profile image.
     */
    public void getUserInfo() {
        String finalurl = "https://api.example/ws/index.php/service/ws/ws_id/111";


        Ion.with(this)
                .load(finalurl)
                .setBodyParameters(DataUser.Companion.getInstance().getParamsServices())
                .setBodyParameter("vrs", "2")
                .setBodyParameter("user_id", DataUser.Companion.getInstance().getUserId())
                .setBodyParameter("data_user", "1")
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if(e == null){
                            if(JSONManager.Companion.stateResult(result)){
                                // The record is read from ws_response.user.data_user. A missing
                                // object on that path makes this line throw.
                                JsonObject job = result.getAsJsonObject("ws_response").getAsJsonObject("user").getAsJsonObject("data_user");
                                DataUser.Companion.getInstance().setUser(JSONManager.Companion.getUser(job));
                                printImage();
                            }
                        }
                    }
                });
    }

    /**
     * Loads the cached user's profile image into img_user. With no cached user, it fetches one
     * first, and getUserInfo calls back here on success. A failed fetch is not retried.
     */
    public void printImage(){
        if ( DataUser.Companion.getInstance().getUser() != null ) {
            final String finalPath = DataUser.Companion.getInstance().getUser().user_image_profile_url;
            Ion.with(MyApplication.Companion.getAppContext())
                    .load(finalPath)
                    .withBitmap()
                    .intoImageView(img_user);
        }else {
            getUserInfo();
        }
    }

}
