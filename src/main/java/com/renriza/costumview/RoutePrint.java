/*
 * Fills a one-column RecyclerView with Company items for a company's routes and loads further
 * pages from a web service as the user scrolls to the end. init stores the root view, optionally
 * hooks pull-to-refresh, and calls Print, which attaches the adapter and a scroll listener.
 * Reaching the last fully visible row calls ServicePagination, whose async Ion callback hands the
 * JSON to AddPlacesFromService; that method appends to ListRoutes and pushes the list to the
 * adapter through Update. Page and page_aux together allow one request per page and stop requests
 * once a page comes back empty.
 */
package com.renriza.costumview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.renriza.activitys.MainProfileActivity;
import com.renriza.adapters.RoutesAdapter;
import com.renriza.decoder.JSONManager;
import com.renriza.model.Company;
import com.renriza.singletons.DataUser;
import com.yarolegovich.mp.R;

import java.util.ArrayList;
import java.util.Objects;

public class RoutePrint {

    /**
     * Read each time a request URL is built, so it must be set before the first scroll reaches the
     * end of the list.
     */
    public String company_id;
    public RoutesAdapter adapter;
    public SwipeRefreshLayout swipeRefresh;
    @SuppressLint("StaticFieldLeak")
    public static RecyclerView rv;
    public Boolean init_data = null;
    public View rootView = null;
    /**
     * The same list object is handed to the adapter in Print and grown in place by
     * AddPlacesFromService, so it is the single source of rows.
     */
    public ArrayList<Company> ListRoutes = new ArrayList<>();
    /**
     * Next page number to request; it starts at 2 and is incremented after each successful
     * response, so the first request asks for page 2.
     */
    public int Page = 2;
    public String next_page_token = "0";
    /**
     * Guard for ServicePagination: equal to Page while that page is in flight, -1 when a new
     * request may go out (initially and after a failed call), and -2 once an empty page has
     * arrived, which blocks all later requests.
     */
    public int page_aux = -1;
    private boolean flag_google = false;
    public GridLayoutManager llm;
    String objectContent;
    public String verticalIdB64 = null;
    public String placeCategoryidB64 = null;
    public boolean wait_pagination_google = false;
    private String objectContentFather;
    public Activity act;

    public RoutePrint(Activity act, String objectContent, String objectContentFather) {
        this.act = act;
        this.objectContentFather = objectContentFather;
        this.objectContent = objectContent;
    }

    /**
     * swipe decides whether the layout's swipeRefresh view gets a listener; with swipe false that
     * field stays null. content is passed through Print to the adapter.
     */
    public void init(View view, boolean swipe, String content) {
        this.rootView = view;


        if (swipe) {
            swipeRefresh = view.findViewById(R.id.swipeRefresh);
            swipeRefresh.setOnRefreshListener(
                    new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            // Hides the spinner at once instead of waiting for a reload to finish.
                            swipeRefresh.setRefreshing(false);
                            Refresh();
                        }
                    }
            );
        }

        Print(content);
    }


    public void init(View view,String content) {
        init(view, true,content);
    }


    /**
     * rootView must already be set by init, because findViewById is called on it. Each call builds
     * a new layout manager and adapter and adds another scroll listener to the shared rv.
     */
    public void Print(String content) {

        rv = rootView.findViewById(R.id.list);
        rv.setHasFixedSize(false);
        llm = new GridLayoutManager(rootView.getContext(), 1);
        rv.setLayoutManager(llm);
        adapter = new RoutesAdapter(ListRoutes, act,content);
        adapter.isList = true;
        rv.setAdapter(adapter);


        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {

            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // When hosted by MainProfileActivity, scrolling up (dy < 0) shows that activity's
                // static bottom bar and scrolling down slides it down by its own height, each over
                // 500 ms. isVisible keeps the animation from restarting on every scroll event.
                if (act instanceof MainProfileActivity) {
                    if (dy < 0) {
                        if (!MainProfileActivity.isVisible) {
                            MainProfileActivity.homeBottomBar.animate()
                                    .translationY(0)
                                    .alpha(1.0f)
                                    .setDuration(500);
                            MainProfileActivity.isVisible = true;
                        }
                    } else if (dy > 0) {
                        if (MainProfileActivity.isVisible) {
                            MainProfileActivity.homeBottomBar.animate()
                                    .translationY(MainProfileActivity.homeBottomBar.getHeight())
                                    .alpha(0.0f)
                                    .setDuration(500);
                            MainProfileActivity.isVisible = false;
                        }
                    }
                }

                try {

                    // Matches when the last row is fully visible, e.g. position 9 with 10 routes.
                    // With an empty list both sides are -1 (no visible item), so an empty list can
                    // request a page too.
                    if (ListRoutes.size() - 1 == llm.findLastCompletelyVisibleItemPosition()) {
                        ServicePagination();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void Refresh() {

    }

    public void Update() {
        adapter.Refresh(ListRoutes);
    }


    public void ServicePagination() {

        if (page_aux != Page && page_aux != -2) {

            String url = "https://shop-api.example/ws/index.php/service/ws/ws_id/111/uid/" + DataUser.Companion.getInstance().getUserId() + "/token/" + DataUser.Companion.getInstance().getToken() + "/vrs/2/company_id/" + company_id + "/data_rails/1";
            // Set before the async call so repeated scroll events for the same page return early.
            page_aux = Page;


            Ion.with(act)
                    .load(url)
                    .setBodyParameter("page", "" + Page)
                    .asJsonObject()
                    .setCallback(new FutureCallback<JsonObject>() {
                        @Override
                        public void onCompleted(Exception e, JsonObject json) {
                            // On success the page is merged and Page advances, even for an empty
                            // page. On error page_aux goes back to -1, so the next scroll retries
                            // the same Page.
                            if (e == null) {

                                AddPlacesFromService(json);

                                Page++;
                            } else {
                                page_aux = -1;
                            }


                        }
                    });

        }
    }


    /**
     * Ignores the response unless JSONManager.stateResult accepts it. Rows are read from the
     * user/data_rails section; a non-empty list is appended and shown, while an empty one sets
     * page_aux to -2, which ends pagination.
     */
    private void AddPlacesFromService(JsonObject json_places) {

        if (JSONManager.Companion.stateResult(json_places)) {
            ArrayList<Company> list = JSONManager.Companion.getRoutes(json_places, "user", "data_rails");
            // A null list throws NullPointerException here rather than being treated as empty.
            if (Objects.requireNonNull(list).size() > 0) {
                ListRoutes.addAll(list);
                Update();
            } else {
                page_aux = -2;
                // flag_google lets this follow-up call run at most once per instance.
                if (!flag_google) {
                    flag_google = true;
                    ServicePagination();
                }
            }
        }
    }





}
