/*
 * Shows the follow requests in a vertical list, with a badge for how many are pending. The count
 * is read from the static ActivitiesActivity.requestNumber. The back button calls
 * ActivitiesActivity.removeFragment instead of popping a back stack.
 */
package com.renriza.fragments;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renriza.R;
import com.renriza.activitys.ActivitiesActivity;
import com.renriza.adapters.ActivitiesAdapter;

public class FollowUpRequestFragment extends Fragment {

    ActivitiesAdapter adapter;
    View rootView;
    RecyclerView recycler;
    SwipeRefreshLayout swipeRefresh;

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_request_follow, container, false);
        swipeRefresh = rootView.findViewById(R.id.refresh_request_follow);
        recycler = rootView.findViewById(R.id.list_request_follow);
        recycler.setLayoutManager(new LinearLayoutManager(rootView.getContext()));
        // A count of zero or less leaves the badge's layout text. Counts up to 100 show as the
        // number, and any count above 100 shows as "+100", so 250 shows "+100".
        if(ActivitiesActivity.requestNumber > 0){
            TextView requestNumber = rootView.findViewById(R.id.solicitudes1);
            if(ActivitiesActivity.requestNumber <= 100)
                requestNumber.setText(ActivitiesActivity.requestNumber +"");
            else
                requestNumber.setText("+100");
        }

        // The list content comes from ActivitiesAdapter, created with the host activity and the
        // flag true.
        adapter = new ActivitiesAdapter(getActivity(),true);
        recycler.setAdapter(adapter);


        rootView.findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivitiesActivity.removeFragment();
            }
        });


        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
    }
}
