/*
 * Shows a list of tocks in a RecyclerView inside a pull-to-refresh layout, and loads more pages
 * from a web service as the user reaches the end. init stores the root view, wires the refresh
 * gesture and calls Print, which builds the adapter around ListTocks and attaches a scroll
 * listener. On each scroll the listener reports the newly first-visible tock as viewed and shows
 * or hides the host activity's bottom bar. When the last tock is visible, it picks the thematic,
 * profile or home pagination request using the last tock's id. Each reply is merged into ListTocks
 * by AddTocksFromService, which calls Update; the shared wait flag allows only one page request at
 * a time.
 */
package com.renriza.costumview;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.View;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.renriza.MainActivity;
import com.renriza.activitys.MainProfileActivity;
import com.renriza.adapters.TocksAdapter;
import com.renriza.decoder.JSONManager;
import com.renriza.model.tock.Tock;
import com.renriza.singletons.DataLocation;
import com.renriza.singletons.DataUser;
import com.yarolegovich.mp.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Objects;

public class TocksPrint {

    public Activity act;
    public ArrayList<Tock> ListTocks;

    public TocksAdapter adapter;
    public LinearLayoutManager llm;
    public Boolean init_data = null;
    public SwipeRefreshLayout swipeRefresh;
    /**
     * Position of the first visible item from the latest scroll event, compared against
     * intemvisible_aux to detect a change.
     */
    private int intemvisible = -1 ;
    /**
     * Position last reported as viewed; starting at -1 makes the first scroll event report
     * whatever item is on top.
     */
    public int intemvisible_aux = -1 ;
    public RecyclerView rv;
    public View rootView = null;
    public String type = "";
    /**
     * A non-null, non-empty value sends pagination to the profile request instead of the home
     * request.
     */
    private String UserId = null;
    public String companyId = null;
    public String thematic_id = null;
    /**
     * When false, reaching the end of the list requests nothing and only releases wait.
     */
    public boolean ispagination = true;
    /**
     * Not set in this class; when true, pagination uses the profile request and sends companyId as
     * company_id.
     */
    protected boolean isProfileCompany = false;
    /**
     * True while a page request is in flight; the scroll listener starts no new page request until
     * a callback or a skip path resets it.
     */
    private boolean wait = false;
    public boolean show_all_type_tock = true;
    /**
     * Passed to the JSON parser with each page; home and thematic paging switch it to
     * "whisperlist" once companyId is non-null, and the new value persists for later pages.
     */
    String objectContent;
    public static String isFrom = "";

    public TocksPrint(Activity act, String type, String objectContent) {
        this.ListTocks = new ArrayList<Tock>();
        this.act = act;
        this.type = type;
        this.objectContent = objectContent;
    }

    /**
     * Same as the basic constructor, plus a user id that makes pagination use the profile request
     * when it is non-empty.
     */
    public TocksPrint(Activity act, String type, String objectContent, String strUserId) {
        this.ListTocks = new ArrayList<Tock>();
        this.act = act;
        this.type = type;
        this.objectContent = objectContent;
        UserId = strUserId;
    }

    public TocksPrint(Activity act, String type, String objectContent, String strUserId, String companyId) {
        this.ListTocks = new ArrayList<Tock>();
        this.act = act;
        this.type = type;
        this.objectContent = objectContent;
        UserId = strUserId;
        this.companyId = companyId;
    }

    /**
     * Must run before any page reply arrives, because Print creates the adapter that Update and
     * AddTocksFromService use; rootView must contain views with ids swiperefreshlayout and list.
     */
    public void init(View rootView) {
        this.rootView = rootView;
        swipeRefresh = rootView.findViewById(R.id.swiperefreshlayout);
        swipeRefresh.setRefreshing(false);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){

            @Override
            public void onRefresh() {
                // The spinner is hidden at once, so the gesture only triggers Refresh and never
                // leaves the indicator spinning.
                swipeRefresh.setRefreshing(false);
                Refresh();
            }
        });

        Print();
    }

    /**
     * Public and non-final, so a subclass can supply the reload; the body here is empty.
     */
    public void Refresh(){

    }

    public void Print() {
        rv = rootView.findViewById(R.id.list);
        rv.setHasFixedSize(false);
        llm = new LinearLayoutManager(rootView.getContext());
        rv.setLayoutManager(llm);
        // The adapter gets ListTocks itself, the same list AddTocksFromService later appends to
        // before calling Update.
        adapter = new TocksAdapter(act, ListTocks);
        adapter.show_all_type_tock = show_all_type_tock;
        rv.setAdapter(adapter);
        // Only these two hosts have the static loader and error views; if loaderPage is null, the
        // block does nothing.
        if (act instanceof MainActivity || act instanceof MainProfileActivity) {
            if (MainActivity.loaderPage != null) {
                // With no tocks, the no-data image is set and its description cleared; loader and
                // error pages are hidden in both branches.
                if (ListTocks.size() == 0) {
                    MainActivity.loaderPage.setVisibility(View.GONE);
                    Drawable drawableTock = act.getResources().getDrawable(R.drawable.ic_notock);
                    MainActivity.imageNoData.setImageDrawable(drawableTock);
                    MainActivity.descriptionNoData.setText(Html.fromHtml(""));
                    MainActivity.errorPage.setVisibility(View.GONE);
                }
                else {
                    MainActivity.loaderPage.setVisibility(View.GONE);
                    MainActivity.errorPage.setVisibility(View.GONE);
                }
            }
        }
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                try {
                    intemvisible = llm.findFirstVisibleItemPosition();
                    // Fires when the last tock's index equals the last visible position, for
                    // example 9 == 9 with ten tocks. wait is set before any request so later
                    // scroll events in the same gesture do not send duplicates.
                    if (ListTocks.size() - 1 == llm.findLastVisibleItemPosition() && wait == false) {
                        wait = true;
                        Tock mTock = ListTocks.get(ListTocks.size() - 1);
                        // The last tock is also reported as viewed, and its id is the cursor for
                        // the next page.
                        ServiceViewTock(mTock.tock_id, mTock.tock_user_id);
                        // If the first tock's content type id is "-5" or pagination is off, no
                        // request is sent and wait is released so a later scroll can try again.
                        if (!ListTocks.get(0).tock_content_type_id.equals("-5") && ispagination == true) {
                            // thematic_id wins over profile settings; the home request is the
                            // fallback when neither a thematic, a company profile nor a user id is
                            // set.
                            if (thematic_id != null) {
                                ServicePaginationFilterThematic(mTock.tock_id);
                            } else if(isProfileCompany == true || UserId != null && !UserId.equals("")){
                                ServicePaginationProfile(mTock.tock_id);
                            } else {
                                ServicePagination(mTock.tock_id);
                            }
                        } else {
                            wait = false;
                        }
                    }
                    // Reports a tock only when the top position changes, so small scrolls within
                    // one item send no repeated view calls.
                    if (intemvisible != intemvisible_aux) {
                        Tock mTock = ListTocks.get(intemvisible);
                        intemvisible_aux = intemvisible;
                        ServiceViewTock(mTock.tock_id, mTock.tock_user_id);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //Ocultar Tabs
                if (act instanceof MainActivity) {
                    // Negative dy shows the bar and positive dy hides it by sliding it down its
                    // own height while fading over 500 ms. The static isVisible flag stops each
                    // scroll event from restarting the animation.
                    if (dy < 0 && !MainActivity.isVisible) {
                        MainActivity.homeBottomBar.animate().translationY(0).alpha(1f).setDuration(500);
                        MainActivity.isVisible = true;
                    } else if (dy > 0 && MainActivity.isVisible) {
                        MainActivity.homeBottomBar.animate().translationY(MainActivity.homeBottomBar.getHeight()).alpha(0f).setDuration(500);
                        MainActivity.isVisible = false;
                    }
                }

                if (act instanceof MainProfileActivity) {
                    if (dy < 0 && !MainProfileActivity.isVisible) {
                        MainProfileActivity.homeBottomBar.animate().translationY(0).alpha(1f).setDuration(500);
                        MainProfileActivity.isVisible = true;
                    } else if (dy > 0 && MainProfileActivity.isVisible) {
                        MainProfileActivity.homeBottomBar.animate().translationY(MainProfileActivity.homeBottomBar.getHeight()).alpha(0f).setDuration(500);
                        MainProfileActivity.isVisible = false;
                    }
                }



                int firstVisibleItemIndex = llm.findFirstVisibleItemPosition();
                View v = llm.findViewByPosition(firstVisibleItemIndex);
                int lastVisibleItemIndex = llm.findLastVisibleItemPosition();
                v = llm.findViewByPosition(lastVisibleItemIndex);
            }

            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
    }

    /**
     * Copies the current show_all_type_tock to the adapter, so changes made to the field after
     * Print take effect on the next update.
     */
    public void Update()
    {
        adapter.show_loader_page = false;
        adapter.show_all_type_tock = show_all_type_tock;
        adapter.notifyDataSetChanged();
        adapter.Refresh(ListTocks);
    }

    /***** Servicios *****/
    private void ServiceViewTock(String idTock, String idUserTock) {
        if (idTock != null && idUserTock != null && !idUserTock .equals(DataUser.Companion.getInstance().getUserId())) {
            Ion.with(act).load("http://feed.example/ws/index.php/service/ws/ws_id/11").setBodyParameters(DataUser.Companion.getInstance().getParamsServices()).setBodyParameter("wid", idTock).setBodyParameter("tst", com.renriza.kotlin.extensions.StringExtensionsKt.getActualTime("")).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
                @Override
                public void onCompleted(Exception e, JsonObject result) {

                }
            });
        }
    }

    private void ServicePaginationProfile(String idTock) {
        Log.d("TOCKT: Pag Pro", "TOCK: " + idTock);
        // Without a last known location nothing is sent, and wait is released so scrolling can
        // retry later.
        if (DataLocation.Companion.getInstance().getMLastLocation() != null) {
            // Ion's body-parameter map takes a list per key, so each id is wrapped in a
            // single-element list; both company_id and user_id are sent when both apply.
            HashMap h = new HashMap();
            if (isProfileCompany == true) {
                h.put("company_id", Collections.singletonList(companyId));
            }
            if (UserId != null && !UserId.equals("")){
                h.put("user_id", Collections.singletonList(UserId));
            }
            Ion.with(act).load("http://feed.example/ws/index.php/service/ws/ws_id/111").setBodyParameters(DataUser.Companion.getInstance().getParamsServices()).setBodyParameters(h).setBodyParameter("vrs", "2").setBodyParameter("data_tock", "1").setBodyParameter("tock_id", idTock).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
                @Override
                public void onCompleted(Exception e, JsonObject result) {
                    // Cleared before checking the outcome, so a failed request or a null result
                    // still lets the next scroll retry.
                    wait = false;
                    if (e == null) {
                        if (result != null) {
                            AddTocksFromService(result);
                        }
                    }
                }
            });
        } else {
            wait = false;
        }
    }

    public void ServicePagination(String idTock) {
        Log.d("TOCKT: Pag Home", "TOCK: " + idTock);
        if (DataLocation.Companion.getInstance().getMLastLocation() != null) {
            // Starts from the device's last location; for type "2" with a fake zone set, the zone
            // company's coordinates replace it and are parsed from strings.
            double latitude = DataLocation.Companion.getInstance().getMLastLocation().getLatitude(), longitude = DataLocation.Companion.getInstance().getMLastLocation().getLongitude();
            if (type.equals("2") && DataLocation.Companion.getInstance().getFakezone() != null) {
                latitude = Double.parseDouble(DataLocation.Companion.getInstance().getFakezone().company_latitude);
                longitude = Double.parseDouble(DataLocation.Companion.getInstance().getFakezone().company_longitude);
            }
            // This string is only written to the log below; the request itself sends the same
            // values as body parameters. For type "2", data_tock is 0 and data_tock_zone is 1; for
            // type "1", the reverse.
            String url = "http://feed.example/ws/index.php/service/ws/ws_id/10/uid/" + DataUser.Companion.getInstance().getUserId() + "/token/" + "***" + "/vrs/2" +
                    "/user_latitude/" +
                    latitude +
                    "/user_longitude/" +
                    longitude +
                    "/data_company/" + "0" +
                    "/data_tock/" + (type.equals("1") ? "1" : "0") +
                    "/data_tock_zone/" + (type.equals("2") ? "1" : "0") +
                    "/company_id/" + (DataLocation.Companion.getInstance().getZone() == null ? "0" : DataLocation.Companion.getInstance().getZone().company_id) +
                    "/data_place/" + "0" +
                    "/company_id/" + companyId +
                    "/data_place/" + "0" +
                    "/tock_id/" + idTock;

            Log.e("URL", url);
            Ion.with(act).load("http://feed.example/ws/index.php/service/ws/ws_id/10").setBodyParameters(DataUser.Companion.getInstance().getParamsServices()).setBodyParameter("vrs", "2").setBodyParameter("user_latitude", "" + latitude).setBodyParameter("user_longitude", "" + longitude).setBodyParameter("data_company", "" + 0).setBodyParameter("data_tock", (type.equals("1") ? "1" : "0")).setBodyParameter("data_tock_zone", (type.equals("2") ? "1" : "0")).setBodyParameter("company_id", (DataLocation.Companion.getInstance().getZone() == null ? "0" : DataLocation.Companion.getInstance().getZone().company_id)).setBodyParameter("data_place", "0").setBodyParameter("company_id", companyId).setBodyParameter("place_page", "0").setBodyParameter("tock_id", idTock).setBodyParameter("tst", com.renriza.kotlin.extensions.StringExtensionsKt.getActualTime("")).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
                @Override
                public void onCompleted(Exception e, JsonObject result) {
                    wait = false;
                    if (e == null) {
                        if (result != null) {
                            // Switches the parser content to "whisperlist" for company lists
                            // before the page is merged.
                            objectContent = companyId == null ? objectContent : "whisperlist";
                            AddTocksFromService(result);
                        }
                    }
                }
            });
        } else {
            wait = false;
        }
    }

    private void ServicePaginationFilterThematic(String idTock) {
        if (DataLocation.Companion.getInstance().getMLastLocation() != null) {
            // Always uses the device's real location, never the fake zone, and filters by
            // tock_thematic_id with zone tocks requested.
            Ion.with(act).load("http://feed.example/ws/index.php/service/ws/ws_id/10").setBodyParameters(DataUser.Companion.getInstance().getParamsServices()).setBodyParameter("vrs", "2").setBodyParameter("user_latitude", "" + DataLocation.Companion.getInstance().getMLastLocation().getLatitude()).setBodyParameter("user_longitude", "" + DataLocation.Companion.getInstance().getMLastLocation().getLongitude()).setBodyParameter("data_tock_zone", "1").setBodyParameter("tock_thematic_id", thematic_id).setBodyParameter("tock_id", idTock).setBodyParameter("tst", com.renriza.kotlin.extensions.StringExtensionsKt.getActualTime("")).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
                @Override
                public void onCompleted(Exception e, JsonObject result) {
                    // Unlike the other callbacks, result is not checked for null before it is
                    // merged.
                    wait = false;
                    if (e == null) {
                        objectContent = companyId == null ? objectContent : "whisperlist";
                        AddTocksFromService(result);
                    }
                }
            });
        } else {
            wait = false;
        }
    }

    private void AddTocksFromService(JsonObject result) {
        Log.e("TOCKT: OBJECT", objectContent);
        // Tocks are merged only when the service reports a successful state; otherwise only wait
        // is cleared.
        if (JSONManager.Companion.stateResult(result)) {
            // The zone flag passed to the parser is true only for type "2"; Objects.requireNonNull
            // below throws if the parser returns null.
            ArrayList<Tock> mTocks = JSONManager.Companion.tocks(result,  type.equals("2"), objectContent);
            if (Objects.requireNonNull(mTocks).size() > 0) {
                adapter.show_loader_page = true;
                // Deduplicates by tock_id against the growing list. With ids [a, b] already listed
                // and a page of [b, c, c], only the first c is added, giving [a, b, c].
                for (int i = 0; i < mTocks.size(); i++) {
                    boolean listed = false;
                    for (Tock tock : ListTocks) listed |= mTocks.get(i).tock_id.equals(tock.tock_id);
                    if (!listed) ListTocks.add(mTocks.get(i));
                }
                Update();
            } else {
                // An empty page redraws only when the loader flag is set, so repeated empty pages
                // cause no extra refresh.
                if (adapter.show_loader_page) {
                    adapter.show_loader_page = false;
                    Update();
                }
            }
        }
        // Released here as well, so wait is always cleared whenever this method finishes,
        // whichever branch ran.
        wait = false;
    }
}
