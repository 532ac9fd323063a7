/*
 * Shows the company categories of one subsidiary in a single-column grid and loads further pages
 * as the user scrolls. init wires pull-to-refresh and calls Print; the scroll listener moves the
 * MainProfileActivity bottom bar and, at the last item, calls ServicePagination. Its Ion callback
 * sends the reply to AddCategoriesFromService, which appends categories and refreshes the adapter.
 * The subsidiary id is a static field shared by every instance, so it must be set before scrolling
 * reaches the end.
 */
package com.renriza.costumview;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.renriza.activitys.MainProfileActivity;
import com.renriza.adapters.CompanyCategoriesAdapter;
import com.renriza.decoder.JSONManager;
import com.renriza.kotlin.extensions.StringExtensionsKt;
import com.renriza.model.CompanyCategory;
import com.renriza.singletons.DataUser;
import com.yarolegovich.mp.R;

import java.util.ArrayList;

public class CompanyCategoryPrint {

    public Boolean init_data = null;
    public View rootView;
    public ArrayList<CompanyCategory> ListCategories;
    public RecyclerView rv;
    /**
     * A grid with span count 1, so items are laid out in one column.
     */
    public GridLayoutManager llm;
    Activity act;
    public SwipeRefreshLayout swipeRefresh;
    public CompanyCategoriesAdapter adapter;
    public int page_aux = -1;
    public int Page = 2;

    /**
     * Static, so one value serves every instance; pagination only runs while it is non-null.
     */
    public  static String companysubsidiary_id;
    public  static String companysubsidiary_name;
    public  static String companysubsidiary_url;

    public CompanyCategoryPrint(Activity act) {
        this.ListCategories = new ArrayList<>();
        this.act = act;
    }

    public void init(View rootView) {
        this.rootView = rootView;
        this.swipeRefresh = rootView.findViewById(com.renriza.R.id.swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Refresh();
            }
        });
        Print();
    }

    public void Refresh() {

    }

    public void Print() {
        this.rv = rootView.findViewById(R.id.list);
        rv.setHasFixedSize(false);
        llm = new GridLayoutManager(rootView.getContext(), 1);
        rv.setLayoutManager(llm);
        adapter = new CompanyCategoriesAdapter(ListCategories, act);
        rv.setAdapter(adapter);
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // There is no host type check here: MainProfileActivity's static bar and isVisible
                // flag are used whatever act is.
                if (dy < 0 && !MainProfileActivity.isVisible) {
                    MainProfileActivity.homeBottomBar.animate().translationY(0).alpha(1.0f).setDuration(500);
                    MainProfileActivity.isVisible = true;
                } else if (dy > 0 && MainProfileActivity.isVisible) {
                    MainProfileActivity.homeBottomBar.animate().translationY(MainProfileActivity.homeBottomBar.getHeight()).alpha(0.0f).setDuration(500);
                    MainProfileActivity.isVisible = false;

                }

                // Al llegar al último elemento visible se pide la siguiente página
                try {

                    // Matches when the last item is fully visible; an empty list gives -1 on both
                    // sides and also matches.
                    if (ListCategories.size() - 1 == llm.findLastCompletelyVisibleItemPosition()) {
                        ServicePagination();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Only refreshes the adapter; this view has no placeholder handling.
     */
    public void Update() {
        adapter.Refresh(ListCategories);
    }

    private void ServicePagination() {
        // There is no -2 end state here; the guard only prevents a second request for a page
        // already in flight.
        if (page_aux != Page) {

            if(companysubsidiary_id!=null) {
                // Set inside the branch so that a null subsidiary id does not mark the page as
                // requested.
                page_aux = Page;
                Ion.with(act)
                        .load("http://tockall.com/ws/index.php/service/ws/ws_id/111")
                        .setBodyParameters(DataUser.Companion.getInstance().getParamsServices())
                        .setBodyParameter("vrs", "2")
                        .setBodyParameter("companysubsidiary_id", companysubsidiary_id)
                        .setBodyParameter("data_companycategory", "1")
                        .setBodyParameter("page", "" + Page)
                        .setBodyParameter("tst", StringExtensionsKt.getActualTime(""))
                        .asJsonObject()
                        .setCallback(new FutureCallback<JsonObject>() {
                            @Override
                            public void onCompleted(Exception e, JsonObject result) {
                                if (e == null) {
                                    AddCategoriesFromService(result);
                                    // Page advances even when the reply held no categories, so an
                                    // empty page 3 leads to a request for page 4 on the next
                                    // bottom reach.
                                    Page++;
                                } else {
                                    // Resetting the guard lets the next bottom reach retry the
                                    // same page.
                                    page_aux = -1;
                                }

                            }
                        });
            }
        }
    }

    /**
     * Categories are appended only when the state check passes and the page is non-empty;
     * otherwise the list and adapter stay as they are.
     */
    public void AddCategoriesFromService(JsonObject result) {

        if (JSONManager.Companion.stateResult(result)) {
            ArrayList<CompanyCategory> list = JSONManager.Companion.companyCategory(result);

            if (list.size() > 0) {
                ListCategories.addAll(list);
                Update();
            }

        }
    }
}
