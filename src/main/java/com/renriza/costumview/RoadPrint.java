/*
 * Shows roads in a RecyclerView backed by ListRoads and a RoadsAdapter. init optionally wires
 * pull-to-refresh, which stops the spinner and calls Refresh, and then calls Print. Print shows a
 * two-column grid, while PrintError builds the same list as one column. Both add a scroll listener
 * that compares the last fully visible position with the end of the list, and Update passes the
 * list back to the adapter after it changes.
 */
package com.renriza.costumview;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renriza.adapters.RoadsAdapter;
import com.renriza.model.Road;
import com.yarolegovich.mp.R;

import java.util.ArrayList;

public class RoadPrint {
    public RecyclerView rv;
    public RoadsAdapter adapter;
    public GridLayoutManager llm;
    public SwipeRefreshLayout swipeRefresh;

    public Boolean init_data = null;
    public View rootView = null;
    /**
     * Shared with the adapter in place; callers change it and then call Update.
     */
    public ArrayList<Road> ListRoads = new ArrayList<>();


    public int Page = 2;
    public String next_page_token = "0";
    public int page_aux = -1;
    public boolean flag_google = false;
    public String verticalIdB64 = null;
    public String placeCategoryidB64 = null;
    public boolean wait_pagination_google = false;
    public boolean isFind = false;

    public Activity act;
    String objectContent;
    String objectContentFather;


    public RoadPrint(Activity act, String objectContent, String objectContentFather) {
        this.act = act;
        this.objectContentFather = objectContentFather;
        this.objectContent = objectContent;
    }


    public void init(View v) { init(v, true); }

    public void init(View v, boolean withRefresh) {
        rootView = v;

        if (withRefresh) {
            swipeRefresh = v.findViewById(R.id.swipe_refresh_layout);
            swipeRefresh.setOnRefreshListener(
                    new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            // The spinner is stopped before Refresh runs, so a pull never leaves
                            // it showing.
                            swipeRefresh.setRefreshing(false);
                            Refresh();
                        }
                    }
            );
        }

        Print();

    }
    public void Print() {

        // Without a root view nothing is built, so calling Print before init is harmless.
        if(rootView != null) {
            rv = rootView.findViewById(R.id.list);

            rv.setHasFixedSize(false);
            // A span count of 2 lays the roads out in two columns.
            llm = new GridLayoutManager(rootView.getContext(),2);

            rv.setLayoutManager(llm);

            adapter = new RoadsAdapter(ListRoads,act);
            adapter.isList = true;
            rv.setAdapter(adapter);


            //Set on scroll
            rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    try {
                        if(ListRoads.size() - 1 == llm.findLastCompletelyVisibleItemPosition() ){
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }
    }

    /**
     * Builds the list as one column; unlike Print it has no rootView check, so init must have run
     * first.
     */
    public void PrintError() {

        rv = rootView.findViewById(R.id.list);

        rv.setHasFixedSize(false);
        // One column here, in contrast to Print's two.
        llm = new GridLayoutManager(rootView.getContext(),1);

        rv.setLayoutManager(llm);

        adapter = new RoadsAdapter(ListRoads,act);
        adapter.isList = true;
        rv.setAdapter(adapter);


        //Set on scroll
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                try {
                    if(ListRoads.size() - 1 == llm.findLastCompletelyVisibleItemPosition() ){
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Requires Print or PrintError to have created the adapter, otherwise adapter is still null.
     */
    public void Update() {
        adapter.Refresh(ListRoads);
    }

    public void Refresh() {
    }

}
