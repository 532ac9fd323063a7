/*
 * Shows one road of a route with its stations. onCreateView loads the background image and shows
 * the route name from RoutesActivity, then asks the server for the road and its stations. When the
 * answer arrives, the callback hides the loader and shows either an error message or the station
 * list. If the road data carries a valid colour, the list is drawn in it. RoutesActivity's static
 * backgroundUrl, routesName, routeId and roadId must be set before this fragment's view is
 * created.
 */
package com.renriza.fragments.profiles.company;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.renriza.R;
import com.renriza.activitys.RoutesActivity;
import com.renriza.adapters.StationAdapter;
import com.renriza.customviews.SoinMediumTextView;
import com.renriza.customviews.SoinRomanTextView;
import com.renriza.decoder.JSONManager;
import com.renriza.model.Companysubsidiary;
import com.renriza.model.Road;
import com.renriza.singletons.DataUser;

import java.util.ArrayList;

/**
 * One road of a route (RoutesActivity.roadId, chosen in RoadsAdapter): its name, timetable and
 * the stations along it, drawn by StationAdapter in the road's colour.
 */
public class StationFragment extends Fragment implements View.OnClickListener {

    /**
     * Used when the road has no colour that Color.parseColor can read.
     */
    private static final String DEFAULT_COLOR = "23B7C9";

    SoinRomanTextView roadName;
    SoinMediumTextView roadSchedule;
    SoinRomanTextView errorText;
    RelativeLayout stationLoader;
    RecyclerView stationsList;

    ArrayList<Companysubsidiary> mStationsList = new ArrayList<>();

    public StationFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_station, container, false);

        rootView.findViewById(R.id.button_back).setOnClickListener(this);

        final ImageView backgroundImage = (ImageView) rootView.findViewById(R.id.route_list_background_img);

        // The background loads asynchronously. On failure the image view keeps whatever the layout
        // gives it, and nothing is reported.
        Ion.with(getContext())
                .load(RoutesActivity.backgroundUrl)
                .asBitmap()
                .setCallback(new FutureCallback<Bitmap>() {
                    @Override
                    public void onCompleted(Exception e, Bitmap result) {
                        if (e == null) {
                            backgroundImage.setImageBitmap(result);
                        }
                    }
                });

        roadName = (SoinRomanTextView) rootView.findViewById(R.id.routes_name);
        // This is a placeholder until the server answer arrives, when the road's own name replaces
        // it.
        roadName.setText(RoutesActivity.routesName);
        roadSchedule = (SoinMediumTextView) rootView.findViewById(R.id.road_start_finish);
        errorText = (SoinRomanTextView) rootView.findViewById(R.id.station_error_text);
        stationLoader = (RelativeLayout) rootView.findViewById(R.id.station_loader_container);

        stationsList = (RecyclerView) rootView.findViewById(R.id.list);
        stationsList.setHasFixedSize(false);
        stationsList.setLayoutManager(new LinearLayoutManager(getContext()));

        getData(RoutesActivity.roadId);

        return rootView;
    }

    /**
     * Builds the request from the signed-in user's id and token, the company id
     * (RoutesActivity.routeId) and the given road id, asking for both road and station data. The
     * answer is handled on the callback, which fills the views set up in onCreateView.
     */
    public void getData(String roadId) {

        String url = "http://stations.example/ws/index.php/service/ws/ws_id/111/uid/" +
                DataUser.Companion.getInstance().getUserId() + "/token/" + DataUser.Companion.getInstance().getToken() +
                "/vrs/2/company_id/" + RoutesActivity.routeId + "/road_id/" + roadId + "/data_road/1/data_station/1";

        Ion.with(this)
                .load(url)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {

                        // The loader is hidden first, so it goes away on every outcome, including
                        // the early returns below.
                        stationLoader.setVisibility(View.GONE);

                        // A transport error and a reply that JSONManager judges unsuccessful both
                        // end in the same error message.
                        if (e != null || !JSONManager.Companion.stateResult(result)) {
                            if (e != null) {
                                e.printStackTrace();
                            }
                            showError(getString(R.string.error_routes));
                            return;
                        }

                        String color = DEFAULT_COLOR;
                        Road road = JSONManager.Companion.getRoad(result);
                        if (road != null) {
                            roadName.setText(road.road_name);
                            roadSchedule.setText(road.road_horario);
                            // The colour is accepted with or without a leading '#', as six or
                            // eight hex digits. For example, "#1A2B3C" becomes "1A2B3C", while
                            // "blue" or a five-digit value leaves DEFAULT_COLOR. Either way the
                            // adapter gets the colour without the '#'.
                            if (road.road_color != null && road.road_color.replace("#", "").matches("[0-9a-fA-F]{6}([0-9a-fA-F]{2})?")) {
                                color = road.road_color.replace("#", "");
                            }
                        }

                        ArrayList<Companysubsidiary> stations = JSONManager.Companion.getStations(result, "user", "data_station");

                        // StationAdapter has no row for error entries, so an empty answer is shown
                        // as a message instead of a placeholder station.
                        if (stations == null || stations.isEmpty()) {
                            showError(getString(R.string.no_encontrado));
                            return;
                        }

                        // A fresh adapter is made for each answer. The error text is hidden here
                        // in case an earlier call had shown it.
                        mStationsList = stations;
                        errorText.setVisibility(View.GONE);
                        stationsList.setVisibility(View.VISIBLE);
                        stationsList.setAdapter(new StationAdapter(mStationsList, getContext(), color));
                    }
                });
    }

    /**
     * Swaps the list for the message. The loader is not touched here because each caller has
     * already hidden it.
     */
    private void showError(String message) {
        stationsList.setVisibility(View.GONE);
        errorText.setText(message);
        errorText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_back:
                getActivity().onBackPressed();
                break;
        }
    }
}
