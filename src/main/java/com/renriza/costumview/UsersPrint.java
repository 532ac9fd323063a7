/*
 * Loads users page by page from a web service and shows them in a RecyclerView inside a view the
 * caller supplies. init stores the root view, optionally wires pull-to-refresh, and calls Print,
 * which builds the adapter over the shared ListUsers list and adds a scroll listener; reaching the
 * last item calls ServicePagination. The request sent depends on which of companysubsidiary_id,
 * UserId and tockId is non-null, checked in that order, otherwise a nearby-users request with lat
 * and lon. Each successful response goes through AddUsersFromService, which appends the parsed
 * users and calls Update to refresh the adapter and the empty-list placeholder. Page and page_aux
 * together keep a page from being requested twice and stop requests once a page comes back empty.
 */
package com.renriza.costumview;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.renriza.activitys.MainProfileActivity;
import com.renriza.adapters.UsersAdapter;
import com.renriza.customviews.SoinRomanTextView;
import com.renriza.decoder.JSONManager;
import com.renriza.kotlin.extensions.StringExtensionsKt;
import com.renriza.model.User;
import com.renriza.singletons.DataUser;
import com.renriza.decoder.Base64ParseToUrl;
import com.yarolegovich.mp.R;

import java.util.ArrayList;

/**
 * Shows a paginated list of users inside a given view.
 */


public class UsersPrint {

    public LinearLayoutManager llm;      //Layout manager
    public UsersAdapter adapter;         //Adapter
    public RecyclerView rv;              //Recycler view

    public Boolean init_data = null;
    /**
     * When true, Print and Update switch between the list and the nolist placeholder views, so the
     * root view must then contain them.
     */
    private boolean contentNolist = false;           //Show a placeholder when the list is empty


    public View rootView = null;           //Saber la view que lo contiene

    /**
     * The adapter is built over this same list in Print; new pages are appended here and then
     * pushed to the adapter with Update.
     */
    public ArrayList<User> ListUsers = new ArrayList<User>(); //All users loaded so far
    /**
     * When set and companysubsidiary_id is null, both the request and the parsing are keyed to
     * this user and objectContent.
     */
    private String UserId = null;
    public ImageView noListImage;
    protected SoinRomanTextView noListTextTitle, noListText;
    /**
     * Used both as a request parameter name sent with the value 1 and as the key JSONManager reads
     * the users from.
     */
    String objectContent;
    String tockId = null;
    /**
     * Passed unchanged to UsersAdapter.
     */
    boolean blockUnFollow = false;
    public SwipeRefreshLayout swipeRefresh;

    /**
     * Starts at 2, so the first request made here asks for page 2; it grows by one after each
     * successful response.
     */
    public int Page = 2;    //Next page to request
    /**
     * Guard for ServicePagination: -1 means no request is pending and a page may be fetched, a
     * value equal to Page means that page is already requested, and -2 means an empty page arrived
     * and paging stops.
     */
    public int page_aux = -1;
    /**
     * Sent as the user's coordinates, and only in the nearby-users request.
     */
    public String lat, lon;
    public String companysubsidiary_id = null;
    /**
     * Selects the makerlist parsing in AddUsersFromService and Base64-encodes the page number in
     * the nearby-users request.
     */
    public boolean isFindList = false;
    public Activity act;
    private boolean likeView;

    public UsersPrint(Activity act) {
        this.act = act;
    }

    public UsersPrint(Activity act, String objectContent) {
        this.act = act;
        this.objectContent = objectContent;
    }

    public UsersPrint(Activity act, String objectContent, String UserId) {
        this.act = act;
        this.UserId = UserId;
        this.objectContent = objectContent;
    }

    public UsersPrint(Activity act, String objectContent, String tock_id, boolean blockUnFollow, boolean contentNoList, boolean likeView) {
        this.act = act;
        this.tockId = tock_id;
        this.blockUnFollow = blockUnFollow;
        this.objectContent = objectContent;
        this.contentNolist = contentNoList;
        this.likeView = likeView;
    }


    public void init(View view) {
        init(view, true);
    }

    /**
     * With swipe true the view must contain the swiperefresh layout, and a pull then calls
     * Refresh. Print runs last, so every field it reads must be set on this object before init is
     * called.
     */
    public void init(View _view, boolean swipe) {
        rootView = _view;
        if (swipe) {
            swipeRefresh = (SwipeRefreshLayout) _view.findViewById(com.renriza.R.id.swiperefresh);    //View for refresh list

            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    Refresh();
                }
            });
        }
        Print();
    }


    /**
     * Does nothing in this class; since it is public and the swipe listener calls it, a subclass
     * decides what a pull-to-refresh does by overriding it.
     */
    public void Refresh() {

    }


    public void Print() {
        //Aparatos encargados de enlistar los usuarios en el recycler view
        rv = (RecyclerView) rootView.findViewById(R.id.list);
        rv.setHasFixedSize(false);
        llm = new LinearLayoutManager(rootView.getContext());
        rv.setLayoutManager(llm);

        //Llamada al adapter que llena la lista
        adapter = new UsersAdapter(ListUsers, act, blockUnFollow);
        // isLikeView is a static field of UsersAdapter, so this value applies to every
        // UsersAdapter, not only to this one.
        UsersAdapter.isLikeView = likeView;
        rv.setAdapter(adapter);

        //Evento al hacer scroll
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                //Mostrar u ocultar la barra inferior segun el scroll
                if (act instanceof MainProfileActivity) {
                    // Scrolling up (dy < 0) slides the bottom bar back in; scrolling down slides
                    // it off by its own height and fades it. The static isVisible flag keeps each
                    // animation from restarting on every scroll event.
                    if (dy < 0 && !MainProfileActivity.isVisible) {
                        MainProfileActivity.homeBottomBar.animate().translationY(0).alpha(1).setDuration(500);
                        MainProfileActivity.isVisible = true;
                    } else if (dy > 0 && MainProfileActivity.isVisible) {
                        MainProfileActivity.homeBottomBar.animate().translationY(MainProfileActivity.homeBottomBar.getHeight()).alpha(0).setDuration(500);
                        MainProfileActivity.isVisible = false;
                    }
                }


                //Llamada a services
                try {
                    // Fires when the last completely visible row is the last user, for example
                    // position 19 with 20 users; ServicePagination then ignores repeats while that
                    // page is pending. Any exception here is swallowed so scrolling goes on.
                    if (ListUsers.size() - 1 == llm.findLastCompletelyVisibleItemPosition()) {
                        //tareas a ejecutar
                        ServicePagination();
                    }
                } catch (Exception e) {

                }
            }
        });
        // The placeholder replaces the list while there are no users yet, and PrintNoList is
        // called to fill it.
        if(contentNolist){
            noListImage = rootView.findViewById(com.renriza.R.id.animation_nolist);
            noListTextTitle = rootView.findViewById(com.renriza.R.id.text_nolist_title);
            noListText = rootView.findViewById(com.renriza.R.id.text_nolist);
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

    /**
     * Empty here; it is called whenever the placeholder is shown, so an override can fill
     * noListImage, noListTextTitle and noListText.
     */
    public void PrintNoList() {

    }

    /**
     * Needs Print to have run first, because it uses rv and adapter. It checks the empty-state
     * views the same way Print does, then hands the grown list to the adapter.
     */
    public void Update() {
        if(contentNolist){
            noListImage = rootView.findViewById(com.renriza.R.id.animation_nolist);
            noListTextTitle = rootView.findViewById(com.renriza.R.id.text_nolist_title);
            noListText = rootView.findViewById(com.renriza.R.id.text_nolist);
            if (ListUsers.size() == 0) {
                rv.setVisibility(View.GONE);
                rootView.findViewById(com.renriza.R.id.nolist).setVisibility(View.VISIBLE);
                PrintNoList();
            } else {
                rootView.findViewById(com.renriza.R.id.nolist).setVisibility(View.GONE);
                rv.setVisibility(View.VISIBLE);
            }
        }
        adapter.Refresh(ListUsers);
    }

    public void ServicePagination() {
        //Skip if this page was already requested or there are no more pages (-2)
        if (page_aux != Page && page_aux != -2) {
            page_aux = Page;


            // Order matters: the first non-null of companysubsidiary_id, UserId and tockId picks
            // the endpoint and parameters, and AddUsersFromService must pick the matching parser.
            if (companysubsidiary_id != null) {
                Ion.with(act).load("https://service.example/ws/index.php/service/ws/ws_id/111")
                        .setBodyParameters(DataUser.Companion.getInstance().getParamsServices())
                        .setBodyParameter("vrs", "2")
                        .setBodyParameter("companysubsidiary_id", companysubsidiary_id)
                        .setBodyParameter("data_advisor", "1")
                        .setBodyParameter("page", "" + Page)
                        .setBodyParameter("tst", StringExtensionsKt.getActualTime(""))
                        .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if (e == null) {
                            AddUsersFromService(result);
                            // Page grows even when AddUsersFromService has just set page_aux to
                            // -2, and -2 still blocks any further request.
                            Page++;
                        } else {
                            // Resetting to -1 lets the next end-of-list scroll retry the same
                            // page, since Page was not incremented.
                            page_aux = -1;
                        }
                    }
                });

            } else if (UserId != null) {
                Ion.with(act).load("https://service.example/ws/index.php/service/ws/ws_id/111")
                        .setBodyParameters(DataUser.Companion.getInstance().getParamsServices())
                        .setBodyParameter("vrs", "2")
                        .setBodyParameter("page", "" + Page)
                        .setBodyParameter("user_id", UserId)
                        .setBodyParameter(objectContent, "1")
                        .setBodyParameter("tst", StringExtensionsKt.getActualTime(""))
                        .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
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
            } else if (tockId != null) {
                Ion.with(act).load("https://service.example/ws/index.php/service/ws/ws_id/105")
                            .setBodyParameters(DataUser.Companion.getInstance().getParamsServices())
                            .setBodyParameter("vrs", "2")
                            .setBodyParameter("page", "" + Page)
                            .setBodyParameter("tock_id", tockId)
                            .setBodyParameter(objectContent, "1")
                            .setBodyParameter("tst", StringExtensionsKt.getActualTime(""))
                            .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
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

            } else {

                String pageCall = "" + Page;
                if(isFindList){
                    // The page number is Base64-encoded; Base64.DEFAULT output ends with a
                    // newline. The result then goes through ParseBase64 before it is sent as the
                    // page.
                    pageCall = Base64ParseToUrl.ParseBase64(Base64.encodeToString(("" + Page).getBytes(), Base64.DEFAULT));
                };

                // Nearby-users request, used when none of the id fields is set; lat and lon should
                // be assigned before this point.
                Ion.with(act).load("https://service.example/ws/index.php/service/ws/ws_id/142")
                        .setBodyParameters(DataUser.Companion.getInstance().getParamsServices())
                        .setBodyParameter("vrs", "2")
                        .setBodyParameter("data_close_users", "1")
                        .setBodyParameter("user_latitude", "" + lat)
                        .setBodyParameter("user_longitude", "" + lon)
                        .setBodyParameter("page", pageCall)
                        .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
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
     * Does nothing when stateResult rejects the response. The parser is chosen by the same fields
     * as the request, except that both the tockId request and the default request are parsed with
     * the tock key unless isFindList is set.
     */
    private void AddUsersFromService(JsonObject result) {

        if (JSONManager.Companion.stateResult(result)) {
            ArrayList<User> tmp;


            if (companysubsidiary_id != null) {
                tmp = JSONManager.Companion.users(result, "data_advisor", "user");
            } else if (UserId != null) {
                tmp = JSONManager.Companion.users(result, objectContent);
            } else if (isFindList){
                tmp = JSONManager.Companion.users(result, objectContent, "makerlist");
            } else {
                tmp = JSONManager.Companion.users(result, objectContent, "tock");
            }

            // An empty page marks the end with -2; no users are added and Update is not called.
            if (tmp.size() > 0) {
                //añadir los usuarios nuevos a la lista
                ListUsers.addAll(tmp);

                //Hacemos un refresh de la lista
                Update();
            } else {
                //No more pages
                page_aux = -2;
            }
        }
    }

}
