/*
 * Shows places in a one-column RecyclerView and loads further pages from a web service as the user
 * scrolls to the end. init optionally wires pull-to-refresh and calls Print, which binds
 * ListPlaces to a PlacesAdapter and adds a scroll listener that calls ServicePagination once the
 * last item is fully visible. ServicePagination chooses a request from isFind, flag_close,
 * flag_google, verticalIdB64 and placeCategoryidB64. Every response goes through
 * AddPlacesFromService, which appends places or, on an empty page, moves to the next phase:
 * numbered pages, then flag_close pages, then flag_google token pages. Page, page_aux,
 * next_page_token and wait_pagination_google are shared between the listener and the async
 * callbacks, and Location must be set before a scroll triggers a request.
 */
package com.renriza.costumview;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Base64;
import android.view.View;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.renriza.MainActivity;
import com.renriza.adapters.PlacesAdapter;
import com.renriza.decoder.JSONManager;
import com.renriza.kotlin.extensions.StringExtensionsKt;
import com.renriza.model.Place;
import com.renriza.singletons.DataLocation;
import com.renriza.singletons.DataUser;
import com.renriza.decoder.Base64ParseToUrl;
import com.yarolegovich.mp.R;

import java.util.ArrayList;

public class PlacePrint {
    public RecyclerView rv;
    public PlacesAdapter adapter;
    public GridLayoutManager llm;
    public SwipeRefreshLayout swipeRefresh;

    public Boolean init_data = null;
    public View rootView = null;
    /**
     * Backing list handed to the adapter; AddPlacesFromService appends to it in place and Update
     * passes it back to the adapter.
     */
    public ArrayList<Place> ListPlaces = new ArrayList<>();


    /**
     * When false, ServicePagination returns without sending anything.
     */
    public boolean isPagination = true;
    /**
     * Page number sent with numbered requests; it starts at 2 and is incremented only inside
     * success callbacks, so a failed page is requested again.
     */
    public int Page = 2;
    /**
     * Token sent with flag_google requests and replaced from each token response; once it is null
     * the token branch is skipped, and with page_aux at -2 nothing is sent at all.
     */
    public String next_page_token = "0";
    /**
     * Guard for numbered paging: it equals Page while that page is pending, -1 means free, and -2
     * blocks numbered requests after the switch to flag_google. Example: with Page 2 and page_aux
     * -1, a scroll sets page_aux to 2, the next scroll sees 2 == 2 and skips, and a success makes
     * Page 3 so paging resumes.
     */
    public int page_aux = -1;
    public boolean flag_google = false;
    public boolean flag_close = false;
    public Location Location;
    public String verticalIdB64 = null;
    public String placeCategoryidB64 = null;
    public String company_id;
    /**
     * Set before a token request and cleared in its callback, so repeated scroll events send one
     * token request at a time.
     */
    public boolean wait_pagination_google = false;
    /**
     * Switches requests to the Base64-encoded variants and stops AddPlacesFromService from
     * advancing the phase flags.
     */
    public boolean isFind = false;

    public Activity act;
    /**
     * objectContent chooses the request variant and is the JSON key read for places;
     * objectContentFather is passed to JSONManager for both the places and the next-page token.
     */
    String objectContent;
    String objectContentFather;


    public PlacePrint(Activity act, String objectContent, String objectContentFather) {
        this.act = act;
        this.objectContentFather = objectContentFather;
        this.objectContent = objectContent;
    }


    public void init(View v) { init(v, true); }

    /**
     * Must run before Print or Update, since both rely on rootView and the adapter built here.
     */
    public void init(View v, boolean withRefresh) {
        rootView = v;

        if (withRefresh) {
            swipeRefresh = v.findViewById(R.id.swipe_refresh_layout);
            swipeRefresh.setOnRefreshListener(
                    new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            // The spinner is stopped at once, before Refresh runs, so the pull
                            // gesture never leaves it showing.
                            swipeRefresh.setRefreshing(false);
                            Refresh();
                        }
                    }
            );
        }

        Print();

    }
    /**
     * Each call builds a new layout manager and adapter over the same ListPlaces and adds one more
     * scroll listener to the list view.
     */
    public void Print() {
        rv = rootView.findViewById(R.id.list);

        rv.setHasFixedSize(false);
        // A span count of 1 gives a single column.
        llm = new GridLayoutManager(rootView.getContext(),1);

        rv.setLayoutManager(llm);

        adapter = new PlacesAdapter(ListPlaces,act);
        adapter.isList = true;
        rv.setAdapter(adapter);

        // Both branches hide loaderPage and errorPage; only an empty list after the first run also
        // fills the no-data image, title and description with the connection-error content.
        if(ListPlaces.size() == 0 && MainActivity.isNoFirstTime) {
            MainActivity.loaderPage.setVisibility(View.GONE);
            Drawable res = act.getResources().getDrawable(R.drawable.mascota_error);
            MainActivity.imageNoData.setImageDrawable(res);
            MainActivity.titleNoData.setText("¡Upps!");
            MainActivity.descriptionNoData.setText(Html.fromHtml("<font color=#ffffff>¡Parece que hubo un problema de conexión!</font><font color=#BBBBBB>\nVerifica que tienes conexión a internet.</font> "));
            MainActivity.errorPage.setVisibility(View.GONE);
        }
        else{
            MainActivity.loaderPage.setVisibility(View.GONE);
            MainActivity.errorPage.setVisibility(View.GONE);
        }


        //Set on scroll
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                try {
                    // The end is reached when the last fully visible position is the last index,
                    // e.g. position 9 of 10 places. With an empty list both sides are -1
                    // (RecyclerView.NO_POSITION), so any scroll also asks for data. Exceptions
                    // from building the request are printed and ignored so scrolling goes on.
                    if (ListPlaces.size() - 1 == llm.findLastCompletelyVisibleItemPosition()) {
                        ServicePagination();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Scrolling up shows the bottom bar and scrolling down slides it off by its own
                // height; isVisible keeps each animation from restarting on every scroll event.
                if (dy < 0 && !MainActivity.isVisible){
                    MainActivity.homeBottomBar.animate().translationY(0).alpha(1.0f).setDuration(500);
                    MainActivity.isVisible = true;
                }
                else if(dy > 0 && MainActivity.isVisible){
                    MainActivity.homeBottomBar.animate().translationY(MainActivity.homeBottomBar.getHeight()).alpha(0).setDuration(500);
                    MainActivity.isVisible = false;
                }

            }
        });
    }


    /**
     * Hands the whole list back to the adapter after an append.
     */
    public void Update() {
        adapter.Refresh(ListPlaces);
    }

    public void Refresh() {
    }

    /**
     * Token paging takes priority whenever flag_google is set and a token exists; otherwise
     * numbered paging runs if page_aux allows it.
     */
    public void ServicePagination() {

        if(isPagination) {

            if (flag_google && next_page_token != null) {
                if(!wait_pagination_google) {
                    // Set before the request so that scroll events arriving while it is pending do
                    // nothing.
                    wait_pagination_google = true;

                    if(!isFind) {
                        // Call Service
                        Ion.with(this.act)
                                .load("https://ws.example/ws/index.php/service/ws/ws_id/10")

                                .setBodyParameters(DataUser.Companion.getInstance().getParamsServices())
                                .setBodyParameter("vrs", "2")
                                .setBodyParameter("user_latitude", "" + Location.getLatitude())
                                .setBodyParameter("user_longitude", "" + Location.getLongitude())

                                .setBodyParameter("data_place_google", "1")
                                .setBodyParameter("next_page_token", this.next_page_token)
                                .setBodyParameter("tst", StringExtensionsKt.getActualTime(""))

                                .asJsonObject()

                                .setCallback(new FutureCallback<JsonObject>() {
                                    @Override
                                    public void onCompleted(Exception e, JsonObject result) {
                                        // The token is replaced from every response before places
                                        // are added, so the next token request carries the new
                                        // value; the wait flag is cleared only after processing.
                                        next_page_token = JSONManager.Companion.nextPageToken(result,objectContentFather);

                                        AddPlacesFromService(result);
                                        wait_pagination_google = false;
                                    }
                                });
                    }
                    else{
                        // The search variant sends each coordinate as Base64 text, converted by
                        // Base64ParseToUrl, to the other endpoint.
                        String latitudeDt = Base64.encodeToString((""+Location.getLatitude()).getBytes(), Base64.DEFAULT);
                        String longitudeDt = Base64.encodeToString((""+Location.getLongitude()).getBytes(), Base64.DEFAULT);

                        latitudeDt = Base64ParseToUrl.ParseBase64(latitudeDt);
                        longitudeDt = Base64ParseToUrl.ParseBase64(longitudeDt);

                        Ion.with(this.act)
                                .load("https://ws.example/ws/index.php/service/ws/ws_id/142")

                                .setBodyParameters(DataUser.Companion.getInstance().getParamsServices())
                                .setBodyParameter("vrs", "2")
                                .setBodyParameter("data_place_google","1")

                                .setBodyParameter("user_latitude", ""+latitudeDt)
                                .setBodyParameter("user_longitude", ""+longitudeDt)

                                .setBodyParameter("next_page_token", this.next_page_token)
                                .setBodyParameter("tst", StringExtensionsKt.getActualTime(""))
                                .asJsonObject()
                                .setCallback(new FutureCallback<JsonObject>() {
                                    @Override
                                    public void onCompleted(Exception e, JsonObject result) {
                                        next_page_token = JSONManager.Companion.nextPageToken(result,objectContentFather);
                                        AddPlacesFromService(result);
                                        wait_pagination_google = false;
                                    }
                                });
                    }

                }

            } else if (page_aux != Page && page_aux != -2) {
                // Marks Page as pending so later scroll events skip it until the callback moves
                // Page on or resets page_aux.
                page_aux = Page;


                // A plain data_place list without search sends company_id, or "0" when none is
                // set.
                if(!isFind && objectContent.equals("data_place") ) {
                    // Call Service
                    Ion.with(this.act)
                            .load("https://ws.example/ws/index.php/service/ws/ws_id/10")

                            .setBodyParameters(DataUser.Companion.getInstance().getParamsServices())
                            .setBodyParameter("vrs", "2")
                            .setBodyParameter("user_latitude", "" + Location.getLatitude())
                            .setBodyParameter("user_longitude", "" + Location.getLongitude())

                            .setBodyParameter("data_place", "1")
                            .setBodyParameter("company_id", company_id == null ? "0" : company_id)
                            .setBodyParameter("place_page", "" + Page)
                            .asJsonObject()

                            .setCallback(new FutureCallback<JsonObject>() {
                                @Override
                                public void onCompleted(Exception e, JsonObject result) {
                                    // On a transport error page_aux goes back to -1 and Page stays
                                    // put, so the next scroll retries the same page.
                                    if (e != null) {
                                        page_aux = -1;
                                        return;
                                    }
                                    AddPlacesFromService(result);
                                    Page++;
                                }
                            });
                }
                else if(!isFind && !flag_close) {
                    // Call Service
                    Ion.with(this.act)
                            .load("https://ws.example/ws/index.php/service/ws/ws_id/10")

                            .setBodyParameters(DataUser.Companion.getInstance().getParamsServices())
                            .setBodyParameter("vrs", "2")
                            .setBodyParameter("user_latitude", "" + Location.getLatitude())
                            .setBodyParameter("user_longitude", "" + Location.getLongitude())

                            .setBodyParameter("data_company", "0")
                            .setBodyParameter("data_tock", "0")
                            .setBodyParameter("data_tock_zone", "0")
                            .setBodyParameter("data_placetockall", "1")
                            .setBodyParameter("company_id", company_id == null ? "0" : company_id)
                            .setBodyParameter("place_page", "" + Page)
                            .setBodyParameter("tock_id", "0")
                            .setBodyParameter("tst", StringExtensionsKt.getActualTime(""))

                            .asJsonObject()

                            .setCallback(new FutureCallback<JsonObject>() {
                                @Override
                                public void onCompleted(Exception e, JsonObject result) {
                                    if (e != null) {
                                        page_aux = -1;
                                        return;
                                    }
                                    AddPlacesFromService(result);
                                    Page++;
                                }
                            });
                }
                else if(!isFind && flag_close) {
                    // Call Service
                    Ion.with(this.act)
                            .load("https://ws.example/ws/index.php/service/ws/ws_id/10")

                            .setBodyParameters(DataUser.Companion.getInstance().getParamsServices())
                            .setBodyParameter("vrs", "2")
                            .setBodyParameter("user_latitude", "" + Location.getLatitude())
                            .setBodyParameter("user_longitude", "" + Location.getLongitude())

                            .setBodyParameter("data_company", "0")
                            .setBodyParameter("data_tock", "0")
                            .setBodyParameter("data_tock_zone", "0")
                            .setBodyParameter("data_placetockall_close", "1")
                            .setBodyParameter("company_id", company_id == null ? "0" : company_id)
                            .setBodyParameter("place_page", "" + Page)
                            .setBodyParameter("tock_id", "0")
                            .setBodyParameter("tst", StringExtensionsKt.getActualTime(""))

                            .asJsonObject()

                            .setCallback(new FutureCallback<JsonObject>() {
                                @Override
                                public void onCompleted(Exception e, JsonObject result) {
                                    // AddPlacesFromService runs while flag_close is still true, so
                                    // it reads the objectContent + "_close" key. Only afterwards
                                    // are the flags switched to the token phase, and
                                    // ServicePagination is called at once so the first token page
                                    // arrives without waiting for a scroll. page_aux -2 then keeps
                                    // the numbered branch closed.
                                    AddPlacesFromService(result);
                                    Page++;
                                    page_aux = -2;
                                    flag_google = true;
                                    flag_close = false;

                                    ServicePagination();

                                }
                            });
                }
                else {

                    String latitudeDt = Base64.encodeToString((""+Location.getLatitude()).getBytes(), Base64.DEFAULT);
                    String longitudeDt = Base64.encodeToString((""+Location.getLongitude()).getBytes(), Base64.DEFAULT);
                    String pageDt = Base64.encodeToString((""+Page).getBytes(), Base64.DEFAULT);

                    latitudeDt = Base64ParseToUrl.ParseBase64(latitudeDt);
                    longitudeDt = Base64ParseToUrl.ParseBase64(longitudeDt);
                    pageDt = Base64ParseToUrl.ParseBase64(pageDt);




                    // A vertical id takes precedence over a category id.
                    if(this.verticalIdB64 != null) {
                        Ion.with(this.act)
                                .load("https://ws.example/ws/index.php/service/ws/ws_id/142")

                                .setBodyParameters(DataUser.Companion.getInstance().getParamsServices())
                                .setBodyParameter("vrs", "2")
                                .setBodyParameter((objectContent + (flag_google ? "_google" : "")), "1")
                                .setBodyParameter("user_latitude", "" + latitudeDt)
                                .setBodyParameter("user_longitude", "" + longitudeDt)

                                .setBodyParameter("place_vertical_id", this.verticalIdB64)
                                .setBodyParameter("page", "" + pageDt)
                                .asJsonObject()
                                .setCallback(new FutureCallback<JsonObject>() {
                                    @Override
                                    public void onCompleted(Exception e, JsonObject result) {
                                        if (e != null) {
                                            page_aux = -1;
                                            return;
                                        }
                                        AddPlacesFromService(result);
                                        Page++;
                                    }
                                });
                    }
                    else if(this.placeCategoryidB64 != null) {
                        Ion.with(this.act)
                                .load("https://ws.example/ws/index.php/service/ws/ws_id/10")

                                .setBodyParameters(DataUser.Companion.getInstance().getParamsServices())

                                .setBodyParameter("vrs", "2")
                                .setBodyParameter("user_latitude", "" + Location.getLatitude())
                                .setBodyParameter("user_longitude", "" + Location.getLongitude())
                                .setBodyParameter("data_place", "1")
                                .setBodyParameter("company_id", DataLocation.Companion.getInstance().getZone().company_id)

                                .setBodyParameter("place_category_id", this.placeCategoryidB64)
                                .setBodyParameter("place_page", "" + Page)
                                .setBodyParameter("tock_id", "0")
                                .setBodyParameter("tst", StringExtensionsKt.getActualTime(""))


                                .asJsonObject()
                                .setCallback(new FutureCallback<JsonObject>() {
                                    @Override
                                    public void onCompleted(Exception e, JsonObject result) {

                                        // Places are added only when stateResult accepts the
                                        // response. page_aux is reset only when e is non-null, so
                                        // a rejected response without an exception leaves page_aux
                                        // equal to Page and that page is not requested again.
                                        if(JSONManager.Companion.stateResult(result)) {
                                            AddPlacesFromService(result);
                                            Page++;
                                        } else if (e != null) {
                                            page_aux = -1;
                                        }

                                    }
                                });
                    }
                    else {
                        // Without a vertical or category id, only the encoded coordinates and page
                        // are sent.
                        Ion.with(this.act)
                                .load("https://ws.example/ws/index.php/service/ws/ws_id/142")

                                .setBodyParameters(DataUser.Companion.getInstance().getParamsServices())
                                .setBodyParameter("vrs", "2")
                                .setBodyParameter((objectContent + (flag_google ? "_google" : "")), "1")
                                .setBodyParameter("user_latitude", "" + latitudeDt)
                                .setBodyParameter("user_longitude", "" + longitudeDt)


                                .setBodyParameter("page", "" + pageDt)
                                .asJsonObject()
                                .setCallback(new FutureCallback<JsonObject>() {
                                    @Override
                                    public void onCompleted(Exception e, JsonObject result) {
                                        if (e != null) {
                                            page_aux = -1;
                                            return;
                                        }
                                        AddPlacesFromService(result);
                                        Page++;
                                    }
                                });
                    }

                }



            }

        }
    }

    /**
     * Reads places under "data_place_google" in the token phase, under objectContent + "_close" in
     * the close phase, and otherwise under objectContent; responses that stateResult rejects are
     * ignored.
     */
    public void  AddPlacesFromService(JsonObject result){

        if(JSONManager.Companion.stateResult(result)) {
            ArrayList<Place> ListAux =  JSONManager.Companion.places(result,( flag_google ? "data_place_google" : ( flag_close ? objectContent+"_close" : objectContent )),objectContentFather);

            if(ListAux.size() > 0) {
                ListPlaces.addAll(ListAux);
                Update();
            }
            //Fase de pagination
            else{

                // An empty page advances the phase. The nested ServicePagination runs before the
                // caller's Page++. Example: an empty numbered page 3 sets page_aux to -1 and
                // flag_close, the nested call requests page 3 in close mode, and then the caller
                // raises Page to 4.
                if (!flag_close) {
                    page_aux = -1;
                    // With isFind set, the flags stay unchanged and only page_aux is freed, so no
                    // phase change happens.
                    if (!isFind) {
                        flag_close = true;
                        ServicePagination();
                    }
                } else if (!flag_google) {
                    page_aux = -2;
                    if (!isFind) {
                        flag_google = true;
                        ServicePagination();
                    }
                }

            }

        }
    }
}
