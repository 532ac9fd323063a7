/*
 * Shows a company's subsidiaries in a single-column RecyclerView and loads more of them page by
 * page as the user scrolls. init binds the optional swipe refresh and calls Print, which builds
 * the adapter over the shared list and installs a scroll listener. When the last item comes fully
 * into view, ServicePagination posts a request for the current Page. The callback then passes the
 * JSON to AddPlacesFromService, which appends the parsed items and refreshes the adapter. Page and
 * page_aux together stop the same page from being requested twice and end paging once a page comes
 * back empty.
 */
package com.renriza.costumview;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.renriza.MainActivity;
import com.renriza.activitys.MainProfileActivity;
import com.renriza.adapters.CompanySubsidiaryAdapter;
import com.renriza.decoder.JSONManager;
import com.renriza.model.Companysubsidiary;
import com.renriza.singletons.DataUser;
import com.yarolegovich.mp.R;

import java.util.ArrayList;

public class CompanySubsidiaryPrint {

    public Boolean init_data = null;
    public View rootView = null;
    /**
     * Static, so every instance shares it, and each Print call replaces the view that all
     * instances see.
     */
    public static RecyclerView rv;
    public GridLayoutManager llm;
    public CompanySubsidiaryAdapter adapter;
    public ArrayList<Companysubsidiary> ListCompanySubsidiaries = new ArrayList<Companysubsidiary>();
    public SwipeRefreshLayout swipeRefresh;
    public Activity act;

    /**
     * Page is the number of the next page to request. page_aux holds the page already requested,
     * with -1 meaning none is pending and -2 meaning paging has stopped.
     */
    public int Page = 2;
    public String company_id;
    public String next_page_token = "0";
    public int page_aux = -1;
    public boolean flag_google = false;
    public String verticalIdB64 = null;
    public String placeCategoryidB64 = null;

    public boolean wait_pagination_google = false;
    public boolean isFind = false;

    String objectContent ;
    String objectContentFather ;

    public CompanySubsidiaryPrint(Activity context, String ObjectContent , String ObjectContentFather) {
        act = context;
        this.objectContentFather = ObjectContentFather;
        this.objectContent = ObjectContent;
    }

    /**
     * rootView must be stored before Print runs, because Print looks up the list and, through the
     * listener, the layout manager from it.
     */
    public void init(View rootView, boolean enableSwipeRefresh) {
        this.rootView = rootView;
        if (enableSwipeRefresh) {
            swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipegeneral);
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // The spinner is stopped at once rather than after any reload.
                    swipeRefresh.setRefreshing(false);
                    Refresh();
                }
            });
        }
        Print();
    }

    public void init(View rootView) {
        init(rootView, true);
    }

    public void Refresh() {
    }

    public void Print() {

        rv = (RecyclerView) rootView.findViewById(R.id.list);
        rv.setHasFixedSize(false);
        // A span count of 1 makes the grid a single vertical column.
        llm = new GridLayoutManager(rootView.getContext(),1);
        rv.setLayoutManager(llm);
        adapter = new CompanySubsidiaryAdapter(ListCompanySubsidiaries, act);
        adapter.isList = true;
        rv.setAdapter(adapter);

        // The shared no-data views get the no-connection image and message only when nothing has
        // loaded and MainActivity.isNoFirstTime is set. Both branches hide the loader and the
        // error page.
        if (ListCompanySubsidiaries.size() == 0 && MainActivity.isNoFirstTime) {
            MainActivity.loaderPage.setVisibility(View.GONE);
            Drawable img = act.getResources().getDrawable(R.drawable.icon_no_coneccion);
            MainActivity.imageNoData.setImageDrawable(img);
            MainActivity.titleNoData.setText("¡Upps!");
            MainActivity.descriptionNoData.setText(Html.fromHtml("<font color=#ffffff>¡Parece que hubo un problema de conexión!</font><font color=#BBBBBB>\nVerifica que tienes conexión a internet.</font> "));
            MainActivity.errorPage.setVisibility(View.GONE);
        } else {
            MainActivity.loaderPage.setVisibility(View.GONE);
            MainActivity.errorPage.setVisibility(View.GONE);
        }

        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                try {
                    // This fires when the last item is fully visible. An empty list also matches,
                    // because the layout manager reports -1 when no item is visible.
                    if (ListCompanySubsidiaries.size() - 1 == llm.findLastCompletelyVisibleItemPosition()) {
                        ServicePagination();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                if(act instanceof  MainActivity) {
                    // Scrolling up (dy < 0) slides the bottom bar back in, and scrolling down
                    // slides it out by its own height while fading it. The static isVisible flag
                    // keeps the animation from restarting on every scroll event.
                    if (dy < 0 && !MainActivity.isVisible) {
                        MainActivity.homeBottomBar.animate().translationY(0).alpha(1.0f).setDuration(500);
                        MainActivity.isVisible = true;

                    } else if (dy > 0 && MainActivity.isVisible) {
                        MainActivity.homeBottomBar.animate().translationY(MainActivity.homeBottomBar.getHeight()).alpha(0.0f).setDuration(500);
                        MainActivity.isVisible = false;
                    }
                }
                if (act instanceof  MainProfileActivity){
                    if (dy < 0 && !MainProfileActivity.isVisible) {
                        MainProfileActivity.homeBottomBar.animate().translationY(0).alpha(1.0f).setDuration(500);
                        MainProfileActivity.isVisible = true;
                    } else if (dy > 0 && MainProfileActivity.isVisible) {
                        MainProfileActivity.homeBottomBar.animate().translationY(MainProfileActivity.homeBottomBar.getHeight()).alpha(0.0f).setDuration(500);
                        MainProfileActivity.isVisible = false;
                    }
                }
            }

        });
    }

    public void Update() {
        // The adapter receives the same list object, which now includes the newly appended items.
        adapter.Refresh(ListCompanySubsidiaries);
    }

    public void ServicePagination() {
        // For example, with Page 2 and page_aux -1, a request for page 2 goes out and page_aux
        // becomes 2. Later scroll events are blocked until the callback raises Page to 3.
        // company_id is read at this point, so it must be set before the first scroll reaches the
        // end.
        if (page_aux != Page && page_aux != -2) {
            page_aux = Page;
            Ion.with(act)
                    .load("https://api.example/ws/index.php/service/ws/ws_id/111")
                    .setBodyParameters(DataUser.Companion.getInstance().getParamsServices())
                    .setBodyParameter("vrs", "2")
                    .setBodyParameter("data_companysubsidiaries","1")
                    .setBodyParameter("company_id",company_id)
                    .setBodyParameter("page", Integer.toString(Page))
                    .asJsonObject()
                    .setCallback(new FutureCallback<JsonObject>() {
                        @Override
                        public void onCompleted(Exception e, JsonObject result) {
                            // This runs for every successful response, including empty ones, and
                            // Page then advances, which opens the guard for the next page. A
                            // failed request clears page_aux so the same page can be requested
                            // again.
                            if (e != null || result == null) {
                                page_aux = -1;
                                return;
                            }
                            AddPlacesFromService(result);
                            Page++;
                        }
                    });
        }
    }

    public void AddPlacesFromService(JsonObject result) {
        // When stateResult is false nothing changes here, and page_aux keeps the requested page.
        if (JSONManager.Companion.stateResult(result)) {
            ArrayList<Companysubsidiary> listPlaces = JSONManager.Companion.getCompanySubsidiaries(result);
            if (listPlaces.size() > 0) {
                ListCompanySubsidiaries.addAll(listPlaces);
                Update();
            } else {
                // sin más resultados: -2 detiene la paginación
                page_aux = -2;
                // flag_google is set the first time this branch runs, so the branch can run only
                // once per instance.
                if(!flag_google && !isFind) {
                    flag_google = true;
                    ServicePagination();
                }
            }
        }
    }
}
