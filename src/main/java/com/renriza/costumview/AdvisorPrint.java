/*
 * Shows a paged list of users in a RecyclerView and fetches further pages with Ion from one of
 * several services. The caller sets whichever of company_id, companysubsidiary_id, UserId, tockId
 * or lat/lon applies, plus objectContent, then calls init, which wires optional pull-to-refresh
 * and calls Print to build the list and its scroll listener. Reaching the last item calls
 * ServicePagination; each callback hands the reply to AddUsersFromService, which picks the decoder
 * from the same fields, appends users and calls Update. Page and page_aux keep one request per
 * page in flight and end paging after an empty page.
 */
package com.renriza.costumview;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.renriza.activitys.MainProfileActivity;
import com.renriza.adapters.UsersAdapter;
import com.renriza.decoder.JSONManager;
import com.renriza.kotlin.extensions.StringExtensionsKt;
import com.renriza.model.User;
import com.renriza.singletons.DataUser;
import com.yarolegovich.mp.R;

import java.util.ArrayList;

public class AdvisorPrint {

    public Boolean init_data = null;
    /**
     * Off by default; must be set before init for Print to manage the nolist placeholder.
     */
    public boolean contentNolist=false;
    public View rootView= null ;
    public ArrayList<User> ListUsers;
    public String UserId= null;
    String tockId=null;
    /**
     * Read only when Print builds the adapter; changing it afterwards does not reach the adapter
     * already created.
     */
    boolean blockUnFollow=false;
    public RecyclerView rv;
    public LinearLayoutManager llm;
    public Activity act;
    public SwipeRefreshLayout swipeRefresh;
    public UsersAdapter adapter;
    public ImageView noListImage;
    /**
     * Next page to request; starts at 2 and rises by one after each answered request.
     */
    public int Page=2;
    String objectContent;
    /**
     * Request guard: equals Page while that page is in flight, -1 allows a new request, -2 means
     * an empty page arrived and paging has ended.
     */
    public int page_aux = -1;
    /**
     * Used only when every id field is null; because of the "" + concatenation a null value is
     * sent as the text "null".
     */
    public String lon,lat;
    public String companysubsidiary_id= null;
    public String company_id= null;

    public AdvisorPrint(Activity act){
        this.ListUsers= new ArrayList<>();
        this.act=act;
    }

    public void init(View rootView) {
        init(rootView, true);
    }
    /**
     * With swipe false the SwipeRefreshLayout lookup is skipped and swipeRefresh stays null, so
     * only the one-argument init sets up pull-to-refresh.
     */
    public void init(View rootView, boolean swipe) {
        this.rootView =rootView ;
        if(swipe) {
            this.swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(com.renriza.R.id.swipe_refresh_layout);
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    Refresh();
                }
            });
        }
        Print();
    }
    public void Refresh(){

    }
    public void PrintNoList(){

    }
    public void Print(){
        this.rv = (RecyclerView) rootView.findViewById(R.id.list);
        rv.setHasFixedSize(false);
        llm = new LinearLayoutManager(rootView.getContext());
        rv.setLayoutManager(llm);
        adapter = new UsersAdapter(ListUsers, act,blockUnFollow);
        rv.setAdapter(adapter);
        // Animacion para ocultar los tabs o bottombar

        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // The bottom bar is animated only when the host is MainProfileActivity; its static
                // isVisible flag makes each animation start once per change of scroll direction.
                if( act instanceof MainProfileActivity) {
                    if (dy < 0 && !MainProfileActivity.isVisible) {
                        MainProfileActivity.homeBottomBar.animate().translationY(0).alpha(1.0f).setDuration(500);
                        MainProfileActivity.isVisible = true;
                    } else if (dy > 0 && MainProfileActivity.isVisible) {
                        MainProfileActivity.homeBottomBar.animate().translationY(MainProfileActivity.homeBottomBar.getHeight()).alpha(0.0f).setDuration(500);
                        MainProfileActivity.isVisible = false;

                    }
                }
                // Al llegar al último elemento visible se pide la siguiente página
                try {
                    // Fires when the last position is fully visible, for example item 19 of 20;
                    // repeated events for the same page are filtered by page_aux in
                    // ServicePagination.
                    if (ListUsers.size() - 1 == llm.findLastCompletelyVisibleItemPosition() ) {
                        ServicePagination();

                    }
                } catch (Exception e) {
                    // Any exception is printed and swallowed, so one failed check does not break
                    // later scroll events.
                    e.printStackTrace();
                }
            }
        });

        // Shows either the list or the nolist view according to whether ListUsers holds anything
        // yet.
        if(contentNolist) {
            noListImage = (ImageView) rootView.findViewById(com.renriza.R.id.animation_nolist);

            if (ListUsers.size() == 0) {
                rv.setVisibility(View.GONE);
                rootView.findViewById(com.renriza.R.id.nolist).setVisibility(View.VISIBLE);
                PrintNoList();
            } else {
                rootView.findViewById(com.renriza.R.id.nolist).setVisibility(View.GONE);
                rv.setVisibility(View.VISIBLE);
            }
        }

    }

    public void Update(){
        if(contentNolist) {
            noListImage = (ImageView) rootView.findViewById(com.renriza.R.id.animation_nolist);
            if (ListUsers.size() == 0) {
                rv.setVisibility(View.GONE);
                rootView.findViewById(com.renriza.R.id.nolist).setVisibility(View.VISIBLE);
                PrintNoList();

            } else {
                rootView.findViewById(com.renriza.R.id.nolist).setVisibility(View.GONE);
                rv.setVisibility(View.VISIBLE);
            }
        }
        // Placeholder visibility is settled from ListUsers first, then the adapter is refreshed
        // with the same list.
        adapter.Refresh(ListUsers);
    }

    public void ServicePagination() {

        // Trace: Page 2, page_aux -1 sends page 2 and sets page_aux to 2; a success makes Page 3
        // and the next bottom reach sends page 3, while page_aux -2 blocks every later call.
        if( page_aux != Page && page_aux != -2  ) {
            page_aux = Page;

            // The fields are tested in the order company_id, companysubsidiary_id, UserId, tockId;
            // the first non-null one picks the request, and the same order picks the decoder in
            // AddUsersFromService.
            if(company_id!=null) {
                Ion.with(act)
                        .load("https://tockall.com/ws/index.php/service/ws/ws_id/111")
                        .setBodyParameters(DataUser.Companion.getInstance().getParamsServices())
                        .setBodyParameter("vrs", "2")
                        .setBodyParameter("company_id", company_id)
                        .setBodyParameter("data_advisor", "1")
                        .setBodyParameter("page", Integer.toString(Page))
                        .setBodyParameter("tst", StringExtensionsKt.getActualTime(""))
                        .asJsonObject()
                        .setCallback(new FutureCallback<JsonObject>() {
                            @Override
                            public void onCompleted(Exception e, JsonObject result) {
                                if (e == null) {
                                    AddUsersFromService(result);
                                    Page++;
                                } else {
                                    // A failure resets the guard so the next bottom reach asks for
                                    // the same page again; Page is left unchanged.
                                    page_aux = -1;
                                }
                            }
                        });
            }else if(companysubsidiary_id!=null) {
                Ion.with(act)
                        .load("https://tockall.com/ws/index.php/service/ws/ws_id/111")
                        .setBodyParameters(DataUser.Companion.getInstance().getParamsServices())
                        .setBodyParameter("vrs", "2")
                        .setBodyParameter("companysubsidiary_id", companysubsidiary_id)
                        .setBodyParameter("data_advisor", "1")
                        .setBodyParameter("page", "" + Page)
                        .setBodyParameter("tst", StringExtensionsKt.getActualTime(""))
                        .asJsonObject()
                        .setCallback(new FutureCallback<JsonObject>() {
                            @Override
                            public void onCompleted(Exception e, JsonObject result) {
                                if (e == null) {
                                    AddUsersFromService(result);
                                    Page++;
                                } else {
                                    page_aux = -1;
                                }
                            }
                        });
            } else if(UserId!=null) {
                Ion.with(act)
                        .load("https://tockall.com/ws/index.php/service/ws/ws_id/111")
                        .setBodyParameters(DataUser.Companion.getInstance().getParamsServices())
                        .setBodyParameter("vrs", "2")
                        .setBodyParameter("page", "" + Page)
                        .setBodyParameter("user_id", UserId)
                        .setBodyParameter(objectContent, "1")
                        .setBodyParameter("tst", StringExtensionsKt.getActualTime(""))
                        .asJsonObject()
                        .setCallback(new FutureCallback<JsonObject>() {
                            @Override
                            public void onCompleted(Exception e, JsonObject result) {

                                if (e == null) {
                                    AddUsersFromService(result);
                                    Page++;
                                } else {
                                    page_aux = -1;
                                }
                            }
                        });


            }else if(tockId!=null) {
                Ion.with(act)
                        .load("https://tockall.com/ws/index.php/service/ws/ws_id/105")
                        .setBodyParameters(DataUser.Companion.getInstance().getParamsServices())
                        .setBodyParameter("vrs", "2")
                        .setBodyParameter("page", "" + Page)
                        .setBodyParameter("tock_id", tockId)
                        .setBodyParameter(objectContent, "1")
                        .setBodyParameter("tst", StringExtensionsKt.getActualTime(""))
                        .asJsonObject()
                        .setCallback(new FutureCallback<JsonObject>() {
                            @Override
                            public void onCompleted(Exception e, JsonObject result) {
                                if (e == null) {
                                    AddUsersFromService(result);
                                    Page++;
                                } else {
                                    page_aux = -1;
                                }
                            }
                        });


            }else {

                // Fallback when no id is set: asks for users near the lat/lon position.
                Ion.with(act)
                        .load("https://tockall.com/ws/index.php/service/ws/ws_id/142")
                        .setBodyParameters(DataUser.Companion.getInstance().getParamsServices())
                        .setBodyParameter("vrs", "2")
                        .setBodyParameter("data_close_users", "1")
                        .setBodyParameter("user_latitude", "" + lat)
                        .setBodyParameter("user_longitude", "" + lon)
                        .setBodyParameter("page", "" + Page)
                        .asJsonObject()
                        .setCallback(new FutureCallback<JsonObject>() {
                            @Override
                            public void onCompleted(Exception e, JsonObject result) {
                                if (e == null) {
                                    AddUsersFromService(result);
                                    Page++;
                                } else {
                                    page_aux = -1;
                                }
                            }
                        });

            }
        }
    }

    /**
     * The decoder is chosen from the fields as they stand when the reply arrives, so they must
     * keep the values used to send the request.
     */
    public void AddUsersFromService(JsonObject result) {

        if(JSONManager.Companion.stateResult(result)) {
            ArrayList<User> list;

            // Both company branches read users under data_advisor, matching the data_advisor flag
            // sent with those requests.
            if(company_id!=null) {
                list = JSONManager.Companion.users(result, "data_advisor", "user");
            }else if(companysubsidiary_id!=null) {
                list = JSONManager.Companion.users(result, "data_advisor", "user");
            }else if(UserId != null)
                list =   JSONManager.Companion.users(result, objectContent);
            else
                list =   JSONManager.Companion.users(result, objectContent,"tock");

            // An empty page sets page_aux to -2; the callback still increments Page, but the -2
            // check in ServicePagination then stops all further requests.
            if (list.size() > 0) {
                ListUsers.addAll(list);
                Update();
            }else {
                page_aux = -2;
            }

        }
    }
}
