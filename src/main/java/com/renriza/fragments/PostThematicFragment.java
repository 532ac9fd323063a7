/*
 * Shows a three-column grid of thematics for posting a tock and, through a static method, sends a
 * zone tock to MainActivity. The grid list starts with one blank Thematic, followed by the zone
 * thematics from the DataLocation singleton when that list is non-null, and by the general
 * thematics otherwise. Each view creation stores the host activity in a static field.
 * postTockToZone later uses that activity to start MainActivity with extras read from
 * PostOptionsActivity's and PostTimeFragment's static fields plus zoneThematic, so it must not run
 * before onCreateView.
 */
package com.renriza.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renriza.MainActivity;
import com.renriza.MyApplication;
import com.renriza.R;
import com.renriza.activitys.PostOptionsActivity;
import com.renriza.adapters.PostThematicsAdapter;
import com.renriza.model.Thematic;
import com.renriza.singletons.DataLocation;

import java.util.ArrayList;

public class PostThematicFragment extends Fragment implements View.OnClickListener {
    private RecyclerView thematicList;
    /**
     * Static, so it holds the last activity whose view was created; postTockToZone starts its
     * intent from it and then finishes it.
     */
    static Activity activity;
    /**
     * Sent as the thematic_id extra; it starts empty and this file only reads it.
     */
    public static String zoneThematic = "";

    public PostThematicFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps its fields across configuration changes, but its view is
        // rebuilt, so onCreateView runs again and refreshes the activity and the grid.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =  inflater.inflate(2131493020, container, false);
        // The back label's text is a glyph in this asset font, so the typeface must be set for the
        // glyph to render.
        Typeface myTypeface = Typeface.createFromAsset(MyApplication.Companion.getAppContext().getAssets(), "icomoon.ttf");
        TextView buttonBack = (TextView) view.findViewById(R.id.back_icon);
        buttonBack.setTypeface(myTypeface);
        buttonBack.setText("\ue9f7");

        activity = getActivity();

        thematicList = (RecyclerView) view.findViewById(R.id.thematic_list);
        printThematics();

        return view;
    }

    /**
     * No case names a view id, so every click reaches default and does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            default:
                break;
        }
    }

    private void printThematics(){

        ArrayList<Thematic> listBase = new ArrayList<Thematic>();
        // The blank entry always takes the first cell, so the grid has one more cell than there
        // are thematics: for example, five zone thematics give six cells.
        Thematic thematic = new Thematic();        listBase.add(thematic);

        // A non-null zone list is used even when it is empty; the general list is read only when
        // the zone list is null.
        if(DataLocation.Companion.getInstance().getThematicsZone() != null){
            listBase.addAll(DataLocation.Companion.getInstance().getThematicsZone());
        }
        else {
            listBase.addAll(DataLocation.Companion.getInstance().getThematics());
        }

        PostThematicsAdapter mAdapter = new PostThematicsAdapter(listBase, getActivity());
        thematicList.setHasFixedSize(true);
        GridLayoutManager layout = new GridLayoutManager(getActivity() ,3);

        thematicList.setLayoutManager(layout);
        thematicList.setAdapter(mAdapter);

    }


    /**
     * The type id is fixed to "2" and the users and urlImage extras are empty; CLEAR_TOP makes an
     * existing MainActivity receive the intent with the activities above it removed.
     */
    public static void postTockToZone(){
        MainActivity.reload = true;
        Intent intent = new Intent(activity, MainActivity.class);

        intent.putExtra("post_tock", true);
        // toString is called on urlToSend, so it must be non-null when this runs.
        intent.putExtra("tock_media_url",PostOptionsActivity.urlToSend.toString());
        intent.putExtra("tock_content",PostOptionsActivity.textToSend);
        intent.putExtra("tock_content_type",PostOptionsActivity.type);
        intent.putExtra("tock_duration_id", PostTimeFragment.zoneDuration);
        intent.putExtra("tock_type_id", "2");
        intent.putExtra("thematic_id", zoneThematic);
        intent.putExtra("users", "");
        intent.putExtra("urlImage", "");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();

    }

}
