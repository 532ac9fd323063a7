/*
 * Shows the stations of a route. onCreateView loads the background image and shows the route name,
 * both from RoutesActivity's static fields. It then hands the list to
 * StationsAdapterWithAutoPagination, which does its own fetching, so this fragment holds no
 * station data itself. Back goes to the activity's back handling.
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

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.renriza.R;
import com.renriza.activitys.RoutesActivity;
import com.renriza.adapters.StationsAdapterWithAutoPagination;
import com.renriza.customviews.SoinRomanTextView;

/**
 * Stations of a route (RoutesActivity with showStations). The adapter loads the stations of
 * RoutesActivity.routeId page by page; tapping one opens the routes that pass through it.
 */
public class StationsListFragment extends Fragment implements View.OnClickListener {

    RecyclerView stationsList;
    StationsAdapterWithAutoPagination adapter;

    public StationsListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_stations_list, container, false);

        rootView.findViewById(R.id.button_back).setOnClickListener(this);

        final ImageView backgroundImage = (ImageView) rootView.findViewById(R.id.route_list_background_img);

        // Loaded asynchronously. If the load fails, the image is left as the layout set it.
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

        SoinRomanTextView routeName = (SoinRomanTextView) rootView.findViewById(R.id.routes_name);
        routeName.setText(RoutesActivity.routesName);

        stationsList = (RecyclerView) rootView.findViewById(R.id.list);
        // Row heights may vary, so the list is not told its size is fixed.
        stationsList.setHasFixedSize(false);
        stationsList.setLayoutManager(new LinearLayoutManager(getContext()));

        // The adapter gets the activity rather than the fragment's context.
        adapter = new StationsAdapterWithAutoPagination(getActivity());
        // The flag is set before the adapter is attached, so it is already in place when the first
        // rows are bound.
        adapter.isList = true;
        stationsList.setAdapter(adapter);

        return rootView;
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
