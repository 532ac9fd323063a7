/*
 * Drives a paged list of user activity in a RecyclerView. init binds pull-to-refresh and calls
 * Print, which builds the list and a scroll listener; reaching the last item calls
 * ServicePagination, which posts one page request with Ion. The callback passes the reply to
 * AddUsersFromService, which appends users and calls Update to refresh the adapter and the empty
 * placeholder. Page and page_aux together allow one request per page and stop paging after an
 * empty page. init must run before Print or Update, since both read rootView, rv and adapter.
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
import com.renriza.activitys.ActivitiesActivity;
import com.renriza.adapters.ActivitiesAdapter;
import com.renriza.decoder.JSONManager;
import com.renriza.model.DataManager;
import com.renriza.model.User;
import com.yarolegovich.mp.R;

import java.util.ArrayList;
import java.util.Objects;

public class ActivityPrint {
    public Boolean init_data = null;
    public View rootView= null ;
    public ArrayList<User> ListUsers;
    public RecyclerView rv;
    public LinearLayoutManager llm;
    public Activity act;
    public SwipeRefreshLayout swipeRefresh;
    public ActivitiesAdapter adapter;
    public ImageView noListImage;
    /**
     * Next page to request; starts at 2 and goes up by one after each answered request.
     */
    public int Page=2;
    /**
     * Request guard: equal to Page while that page is in flight, -1 lets the next request go (also
     * after a failure), and -2 means an empty page came back and paging is over.
     */
    public int page_aux = -1;
    String objectContent;
    /**
     * When true, Print and Update switch between the list and the nolist placeholder view.
     */
    private boolean contentNolist;

    public ActivityPrint(Activity act,String objectContent, boolean contentNolist){
        this.ListUsers= new ArrayList<>();
        this.act=act;
        this.objectContent =objectContent;
        this.contentNolist = contentNolist;
    }

    public void init(View rootView) {
        this.rootView =rootView ;
        this.swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(com.renriza.R.id.swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Refresh();
            }
        });
        Print();
    }

    public void PrintNoList(){

    }

    public void Print(){
        this.rv = (RecyclerView) rootView.findViewById(R.id.list);
        rv.setHasFixedSize(false);
        llm = new LinearLayoutManager(rootView.getContext());
        rv.setLayoutManager(llm);
        adapter = new ActivitiesAdapter(ListUsers, act);
        rv.setAdapter(adapter);

        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // Scrolling up (dy < 0) slides the shared bottom bar back in and scrolling down
                // slides it out by its own height; the static isVisible flag stops each animation
                // from restarting on every scroll event.
                if (dy < 0 && !ActivitiesActivity.isVisible) {
                    ActivitiesActivity.homeBottomBar.animate().translationY(0).alpha(1.0f).setDuration(500);
                    ActivitiesActivity.isVisible = true;
                } else if (dy > 0 && ActivitiesActivity.isVisible) {
                    ActivitiesActivity.homeBottomBar.animate().translationY(ActivitiesActivity.homeBottomBar.getHeight()).alpha(0.0f).setDuration(500);
                    ActivitiesActivity.isVisible = false;

                }

                // Al llegar al último elemento visible se pide la siguiente página
                try {
                    // Both sides are positions: with 10 users the request fires once item 9 is
                    // fully visible. An empty list gives -1, which equals the no-position value,
                    // so it also fires.
                    if (ListUsers.size() - 1 == llm.findLastCompletelyVisibleItemPosition()) {
                        ServicePagination();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        if(contentNolist){
            noListImage =  (ImageView) rootView.findViewById(com.renriza.R.id.animation_nolist);

            if(ListUsers.size()==0){
                rv.setVisibility(View.GONE);
                rootView.findViewById(com.renriza.R.id.nolist).setVisibility(View.VISIBLE);
                PrintNoList();
            }else{
                rootView.findViewById(com.renriza.R.id.nolist).setVisibility(View.GONE);
                rv.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Called after ListUsers changes; needs Print to have run first, since it uses rv and adapter.
     */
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
        adapter.Refresh(ListUsers);
    }

    public void ServicePagination(){

        // Trace: Page 2 and page_aux -1 sends page 2 and sets page_aux to 2, so later scroll
        // events are ignored; success moves Page to 3, and the next bottom reach sends page 3.
        if( page_aux != Page && page_aux != -2 ) {
            page_aux = Page;

            Ion.with(act)
                    .load("http://tockall.com/ws/index.php/service/ws/ws_id/79")
                    .setBodyParameter("uid", "" + DataManager.getInstance().getUserId())
                    .setBodyParameter("token", "" + DataManager.getInstance().getToken())
                    .setBodyParameter("vrs", "2")
                    .setBodyParameter("page", "" + Page)
                    .setBodyParameter(objectContent, "1")
                    .asJsonObject()
                    .setCallback(new FutureCallback<JsonObject>() {
                        @Override
                        public void onCompleted(Exception e, JsonObject result) {
                            if (e != null) {
                                // Resetting the guard lets the next bottom reach retry the same
                                // page, since Page was not advanced.
                                page_aux = -1;
                                return;
                            }
                            AddUsersFromService(result);
                            // Runs after AddUsersFromService even when the page was empty;
                            // page_aux then stays -2, so no further request goes out.
                            Page++;
                        }
                    });
        }
    }

    private void AddUsersFromService(JsonObject result) {

        if(JSONManager.Companion.stateResult(result)) {
            // objectContent is both the flag name sent in ServicePagination and the key given to
            // the decoder here, so the two stay in step.
            ArrayList<User> list = JSONManager.Companion.users(result, objectContent, "activitylist");


            // A null list throws NullPointerException inside the callback; an empty one marks the
            // end of the data.
            if ( Objects.requireNonNull(list).size() > 0) {


                ListUsers.addAll( list );
                Update();
            } else {
                page_aux = -2;
            }

        }
    }

    public void Refresh(){

    }
}
