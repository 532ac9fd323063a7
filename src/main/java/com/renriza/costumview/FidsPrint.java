/*
 * Shows a list of flights and appends further pages as the user scrolls to its end. The Boolean
 * passed at construction chooses arrivals, departures or the user's own flights. That choice sets
 * both the request key and the parsing. init binds the swipe refresh and marks the object ready,
 * and Print then builds the list and its scroll listener. ServicePagination posts one request at a
 * time, appends whatever it parses and refreshes the adapter.
 */
package com.renriza.costumview;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.renriza.adapters.FidsAdapter;
import com.renriza.decoder.JSONManagerFlightTracker;
import com.renriza.model.FidsData;
import com.renriza.singletons.DataUser;
import com.yarolegovich.mp.R;

import java.util.ArrayList;

public class FidsPrint {

    public Activity act;
    public View rootView = null;
    public String company_id = null;
    public RecyclerView rv;
    public FidsAdapter adapter;

    public SwipeRefreshLayout swipeRefresh;
    public LinearLayoutManager llm;

    public ArrayList<FidsData> List = new ArrayList<FidsData>();

    boolean isinit =false;
    /**
     * pag is the next page to request. isLoadInfo is true while a request is in flight.
     */
    int pag = 2;
    boolean isLoadInfo = false;
    boolean withPagination;
    /**
     * A null value selects the user's own flights.
     */
    Boolean isArrivals=null;

    //isArrivals =true par vuelos de llagada, isArrivals=false para vuelos de salida

    public FidsPrint(Activity act,boolean withPagination,Boolean isArrivals)
    {
        this.withPagination=withPagination;
        this.act=act;
        this.isArrivals=isArrivals;
    }

    public void init(View rootView){

        this.rootView = rootView;
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipegeneral);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // This only rewinds pag to 2, so the next pagination request asks for page 2
                // again. Loaded items are kept.
                Refresh();
            }
        });

        isinit = true;
        Print();

    }

    public void Refresh(){
       pag=2;
    }

    public void Print(){
        // Calling this before init does nothing, because rootView would still be unset.
        if(isinit) {
            rv = (RecyclerView) rootView.findViewById(R.id.list);
            rv.setHasFixedSize(false);
            llm = new LinearLayoutManager(rootView.getContext());
            rv.setLayoutManager(llm);
            adapter = new FidsAdapter(List,act);
            adapter.isArrivals=isArrivals;
            rv.setAdapter(adapter);

            rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    try {
                        // Paging starts when the last item is fully visible. Any exception from
                        // this check is swallowed.
                        if (List.size() - 1 == llm.findLastCompletelyVisibleItemPosition()) {
                            ServicePagination();
                        }
                    } catch (Exception ignored) {
                    }
                }

            });
        }
    }

    public void ServicePagination() {
        // This requires pagination to be enabled, a company_id to be set and no request in flight.
        if(withPagination && company_id!=null && !isLoadInfo) {
            isLoadInfo=true;
            Ion.with(act)
                    .load("https://api.example/ws/index.php/service/ws/ws_id/111")
                    .setBodyParameters(DataUser.Companion.getInstance().getParamsServices())
                    .setBodyParameter("vrs", "2")
                    .setBodyParameter("page", ""+pag)
                    .setBodyParameter((isArrivals==null)?"data_my_flight":(isArrivals)?"data_flight_arrival":"data_flight_departure" ,"1")
                    .setBodyParameter("company_id",company_id)
                    .asJsonObject()
                    .setCallback(new FutureCallback<JsonObject>() {
                        @Override
                        public void onCompleted(Exception e, JsonObject result) {
                            // The flag is cleared for both success and failure, so a failed page
                            // can be requested again on the next scroll.
                            isLoadInfo=false;
                            if(e==null){
                               ArrayList<FidsData> NList = JSONManagerFlightTracker.Flights(result,isArrivals);
                               // pag advances only when the page had items. An empty page is
                               // therefore requested again the next time the list end comes into
                               // view.
                               if(NList.size()>0){
                                   pag++;
                               }
                               List.addAll(NList);
                               adapter.Refresh(List);
                            }
                        }
                    });
        }
    }

}
