/*
 * Shows prize items in a vertical RecyclerView. init stores the root view, sends pull-to-refresh
 * to Refresh, marks the object initialised and calls Print. Print builds a fresh PrizeAdapter over
 * List, telling it whether the list is empty and whether isHistorial is set.
 */
package com.renriza.costumview;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renriza.adapters.PrizeAdapter;
import com.renriza.model.prize;
import com.yarolegovich.mp.R;

import java.util.ArrayList;

public class PrizePrint {
    public RecyclerView rv;
    public PrizeAdapter adapter;
    public LinearLayoutManager llm;
    public SwipeRefreshLayout swipeRefresh;

    public boolean isHistorial = false;
    public View rootView = null;
    public ArrayList<prize> List = new ArrayList<>();
    public Activity act;
    /**
     * Print does nothing until init has set this, because it needs rootView.
     */
    boolean isinit = false;

    public PrizePrint(Activity act) {
        this.act = act;
    }

    public void init(View v) {
        rootView = v;
        swipeRefresh = v.findViewById(R.id.swipe_refresh_layout);

        swipeRefresh.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        Refresh();
                    }
                }
        );

        isinit = true;
        Print();
    }

    public void Print() {

        // Before init this is a no-op, so callers can fill List first and call Print again later
        // to rebuild the adapter.
        if(isinit) {
            rv = rootView.findViewById(R.id.list);

            rv.setHasFixedSize(false);
            llm = new LinearLayoutManager(rootView.getContext());
            rv.setLayoutManager(llm);

            // Emptiness is fixed when the adapter is built, so changing List afterwards needs
            // another Print call.
            boolean isEmpty = List.size() == 0;
            adapter = new PrizeAdapter(List, act, isEmpty);
            adapter.isHistorial = isHistorial;
            rv.setAdapter(adapter);
        }

    }

    public void Refresh() {
    }

}
