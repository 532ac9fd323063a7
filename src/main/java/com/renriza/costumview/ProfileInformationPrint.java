/*
 * Shows profile information in a vertical RecyclerView whose rows come entirely from a
 * ProfileInformationAdapter built from the activity and userId. init stores the root view,
 * optionally sends pull-to-refresh to Refresh, and calls Print, which sets up the list.
 */
package com.renriza.costumview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renriza.adapters.ProfileInformationAdapter;
import com.renriza.model.Age;
import com.renriza.model.Gender;
import com.renriza.model.StatusCivil;
import com.renriza.model.User;
import com.yarolegovich.mp.R;

import java.util.ArrayList;
import java.util.List;

public class ProfileInformationPrint {
    public LinearLayoutManager llm;
    public SwipeRefreshLayout swipeRefresh;

    public Boolean init_data = null;
    public View rootView = null;
    public User user = new User();
    public String userId;


    public Activity act;
    /**
     * These lists are static, so every instance shares the same contents.
     */
    static List<Age> ageList = new ArrayList<>();
    static List<Gender> genderList = new ArrayList<>();
    static List<StatusCivil> statusList = new ArrayList<>();



    public ProfileInformationPrint(Activity act, String userId) {
        this.act = act;
        this.userId = userId;
    }


    public void init(View v) { init(v, true); }

    /**
     * Passing false skips the swipe_refresh_layout lookup, so the list can be shown in a layout
     * that lacks one.
     */
    public void init(View v, boolean withRefresh) {
        rootView = v;

        if (withRefresh) {
            swipeRefresh =  v.findViewById(R.id.swipe_refresh_layout);
            swipeRefresh.setOnRefreshListener(
                    new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            Refresh();
                        }
                    }
            );
        }

        Print();

    }

    @SuppressLint("SetTextI18n")
    public void Print() {

        RecyclerView rv = rootView.findViewById(R.id.list);

        rv.setHasFixedSize(false);
        // Vertical orientation with reverseLayout false lists the rows top to bottom.
        llm = new LinearLayoutManager(act, RecyclerView.VERTICAL, false);
        rv.setLayoutManager(llm);


        // The adapter receives only act and userId; the user field is not passed on.
        rv.setAdapter(new ProfileInformationAdapter(act,userId));
    }


    public void Update() {
    }

    public void Refresh() {
    }

}
