/*
 * Runs a location-based "find" screen in one of four modes taken from the launching intent's
 * "type" extra: nearby people, nearby places, place groupings called verticals, or a zone's
 * categories. Each mode posts the session parameters from DataUser, plus the last location held by
 * DataLocation, to a web service through Ion. The JSONManager result goes to a print method that
 * fills the horizontal header RecyclerView (list_header) and hands the rest to a PeoplePrint or
 * FindPlacesPrint helper for the main list. In the vertical and category modes, each settled
 * header scroll cancels pending requests and fetches the places for the item now in focus. The
 * methods share mutable scroll state, so they must run on the UI thread.
 */
package com.renriza.activitys;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.renriza.MyApplication;
import com.renriza.R;
import com.renriza.adapters.CategoriesAdapter;
import com.renriza.adapters.PlacesAdapter;
import com.renriza.adapters.UsersAdapter;
import com.renriza.adapters.VerticalAdapter;
import com.renriza.costumview.PlacePrint;
import com.renriza.costumview.UsersPrint;
import com.renriza.customviews.SoinMediumTextView;
import com.renriza.customviews.SoinRomanTextView;
import com.renriza.decoder.JSONManager;
import com.renriza.kotlin.extensions.StringExtensionsKt;
import com.renriza.model.Category;
import com.renriza.model.Place;
import com.renriza.model.User;
import com.renriza.model.Vertical;
import com.renriza.singletons.DataLocation;
import com.renriza.singletons.DataUser;
import com.renriza.decoder.Base64ParseToUrl;

import java.util.ArrayList;
import java.util.Objects;
import java.util.Random;

public class FIndListActivity extends Activity implements View.OnClickListener {
    SoinRomanTextView title;
    ImageView zoneLogo;
    LinearLayoutManager horizontalLayoutManagaer;
    /**
     * Created only for type 1; it stays null in the other modes, so getPeople and printPeople must
     * run after onResume has built it.
     */
    PeoplePrint users;
    /**
     * Created only for types 2 to 4; getPlaces, getVerticals and the place print methods write
     * into it, so onResume must build it before they run.
     */
    FindPlacesPrint places;
    /**
     * onResume also handles a fourth value, 4, which shows the current zone's categories; the
     * default 1 stays in effect when the intent has no extras.
     */
    int type = 1; //1 es busca persona, 2.busca sede, 3.busca categoria
    /**
     * Padded copy of the fetched verticals that backs the VerticalAdapter; printVerticals adds one
     * empty Vertical before the real ones and one after.
     */
    ArrayList<Vertical> listVerticalInfinite = new ArrayList<>();
    /**
     * Padded copy of the zone categories that backs the CategoriesAdapter; printCategories keeps
     * two empty Category objects at each end, so real categories start at index 2.
     */
    ArrayList<Category> listCategoriesView = new ArrayList<>();
    /**
     * Null until printCategories first runs; clickCategory dereferences it, so category clicks are
     * only valid after the categories have been printed.
     */
    public RecyclerView rv;
    /**
     * Horizontal scroll offset recorded at the previous settled category scroll; if it is larger
     * than the current offset, the user moved toward the start.
     */
    int scrollPos = 0;
    /**
     * Set after a backward snap so that the next idle event, which the snap's own smooth scroll
     * produces, is skipped unless a click caused it.
     */
    boolean stopnext = false;
    /**
     * Anchor adapter position in the padded category list; the focused category is
     * listCategoriesView[pos - 2], e.g. pos 4 selects index 2, the first real category.
     */
    public int pos = 0;
    public int horPos = 0;
    /**
     * When true, a backward settle uses the last visible position minus one as the anchor;
     * clickCategory clears it for far jumps so the landing position is taken as is.
     */
    boolean isCorrectionScroll = true;
    /**
     * Marks that the coming scroll settle was started by clickCategory, which lets
     * scrollCategories act even while stopnext is set.
     */
    boolean click = false;
    /**
     * Adapter position of the most recently clicked category; a value of 2 makes scrollCategories
     * reset its anchor state to the start of the list.
     */
    int mPosition = 0;
    /**
     * Screen size in pixels, filled by printVerticals to widen and shift the vertical header.
     */
    Point size;
    /**
     * First visible header position after the last snap; the next snap compares against it to
     * decide whether to move forward or back.
     */
    int itemVisible = 0;

    /**
     * Sends the last location Base64-encoded (then passed through Base64ParseToUrl) and keeps the
     * encoded values on the users helper, presumably for its later page loads; any request error
     * still calls printPeople with an empty list, so the empty-state view appears.
     */
    public void getPeople(Location location) {

        // Base64.DEFAULT output ends with a line break; the encoded text is passed through
        // ParseBase64 before it is sent.
        String lat = Base64.encodeToString(("" + location.getLatitude()).getBytes(), Base64.DEFAULT);
        lat = Base64ParseToUrl.ParseBase64(lat);
        String lon = Base64.encodeToString(("" + location.getLongitude()).getBytes(), Base64.DEFAULT);
        lon = Base64ParseToUrl.ParseBase64(lon);
        this.users.lat = lat;
        this.users.lon = lon;

        Ion.with(this)
                .load("https://appserver.example/ws/index.php/service/ws/ws_id/142")
                .setBodyParameters(DataUser.Companion.getInstance().getParamsServices())
                .setBodyParameter("vrs", "2")
                .setBodyParameter("data_close_users", "1")
                .setBodyParameter("user_latitude", "" + lat)
                .setBodyParameter("user_longitude", "" + lon)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if (e == null) {
                            printPeople(JSONManager.Companion.users(result, "data_close_users", "makerlist"));
                        } else {
                            printPeople(new ArrayList<User>());
                        }
                    }
                });


    }

    /**
     * Unlike getPeople, a failed request prints nothing, so the list stays as it was; the result
     * also carries a next-page token that printPlaces stores.
     */
    public void getPlaces(Location location) {
        this.places.Location = location;
        String lat = Base64.encodeToString(("" + location.getLatitude()).getBytes(), Base64.DEFAULT);
        lat = Base64ParseToUrl.ParseBase64(lat);
        String lon = Base64.encodeToString(("" + location.getLongitude()).getBytes(), Base64.DEFAULT);
        lon = Base64ParseToUrl.ParseBase64(lon);
        Ion.with(this)
                .load("https://appserver.example/ws/index.php/service/ws/ws_id/142")
                .setBodyParameters(DataUser.Companion.getInstance().getParamsServices())
                .setBodyParameter("vrs", "2")
                .setBodyParameter("data_place_google", "1")
                .setBodyParameter("user_latitude", "" + lat)
                .setBodyParameter("user_longitude", "" + lon)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if (e == null) {
                            printPlaces(JSONManager.Companion.places(result, "data_place_google", "makerlist"),
                                    JSONManager.Companion.nextPageToken(result, "makerlist"));
                        }
                    }
                });
    }

    /**
     * Loads the verticals near the user into the header carousel; errors are ignored and leave the
     * screen unchanged.
     */
    public void getVerticals(Location location) {
        this.places.Location = location;
        String lat = Base64.encodeToString(("" + location.getLatitude()).getBytes(), Base64.DEFAULT);
        lat = Base64ParseToUrl.ParseBase64(lat);
        String lon = Base64.encodeToString(("" + location.getLongitude()).getBytes(), Base64.DEFAULT);
        lon = Base64ParseToUrl.ParseBase64(lon);
        Ion.with(this)
                .load("https://appserver.example/ws/index.php/service/ws/ws_id/142")
                .setBodyParameters(DataUser.Companion.getInstance().getParamsServices())
                .setBodyParameter("vrs", "2")
                .setBodyParameter("data_vertical", "1")
                .setBodyParameter("user_latitude", "" + lat)
                .setBodyParameter("user_longitude", "" + lon)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if (e == null) {
                            printVerticals(JSONManager.Companion.verticals(result, "data_vertical", "makerlist"));
                        }
                    }
                });
    }

    /**
     * Needs a current zone from DataLocation, because requireNonNull throws NullPointerException
     * if getZone returns null.
     */
    public void getCategoriesZone() {
        Ion.with(this)
                .load("https://appserver.example/ws/index.php/service/ws/ws_id/143")
                .setBodyParameters(DataUser.Companion.getInstance().getParamsServices())
                .setBodyParameter("vrs", "2")
                .setBodyParameter("companycategory_type_id", "2")
                .setBodyParameter("company_id", Objects.requireNonNull(DataLocation.Companion.getInstance().getZone()).company_id)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if (e == null) {
                            Log.d("JSON", result.getAsJsonObject("ws_response").get("categorieslist").toString());
                            // A JSON null for categorieslist prints as the text "null"; in that
                            // case the category header is hidden and the zone's places are loaded
                            // directly.
                            if (!result.getAsJsonObject("ws_response").get("categorieslist").toString().equals("null")) {
                                printCategories(JSONManager.Companion.categories(result));
                            } else {
                                // Hides the category header because there are no categories to
                                // show above the list.
                                findViewById(R.id.collapsing_toolbar).setVisibility(View.GONE);

                                // Passes the zone's company_id as the category id, so
                                // getPlacesZone takes its filtered branch with that value.
                                getPlacesZone(DataLocation.Companion.getInstance().getMLastLocation(), DataLocation.Companion.getInstance().getZone().company_id);
                            }
                        }
                    }
                });
    }

    /**
     * Cancels every Ion request tied to this activity, then clears the list at once, so results
     * from an earlier category cannot arrive after this one starts; a null id requests the zone's
     * places without a category filter.
     */
    public void getPlacesZone(Location location, String id) {
        this.places.Location = location;
        Ion.getDefault(this).cancelAll(FIndListActivity.this);
        // Printing an empty list first clears the previous category's places while the new request
        // is in flight.
        printPlacesZone(new ArrayList<Place>());
        if (id == null) {
            // Cleared so the helper's later page loads are not filtered by a category from an
            // earlier call.
            places.placeCategoryidB64 = null;
            Ion.with(this)
                    .load("https://appserver.example/ws/index.php/service/ws/ws_id/10")
                    .setBodyParameters(DataUser.Companion.getInstance().getParamsServices())
                    .setBodyParameter("vrs", "2")
                    .setBodyParameter("user_latitude", "" + location.getLatitude())
                    .setBodyParameter("user_longitude", "" + location.getLongitude())
                    .setBodyParameter("data_place", "1")
                    .setBodyParameter("company_id", Objects.requireNonNull(DataLocation.Companion.getInstance().getZone()).company_id)
                    .setBodyParameter("place_page", "0")
                    .setBodyParameter("tock_id", "0")
                    .setBodyParameter("tst", StringExtensionsKt.getActualTime(""))
                    .asJsonObject()
                    .setCallback(new FutureCallback<JsonObject>() {
                        @Override
                        public void onCompleted(Exception e, JsonObject result) {
                            if (e == null) {
                                // Places are only printed when JSONManager reports a successful
                                // state; otherwise the list stays empty from the clear above.
                                if (JSONManager.Companion.stateResult(result)) {
                                    printPlacesZone(JSONManager.Companion.places(result, "data_place", "whisperlist"));
                                }
                            }
                        }
                    });
        } else {
            // The category id is sent Base64-encoded and converted by ParseBase64; the same value
            // is kept on the helper for its later page loads.
            String idCat = Base64.encodeToString(id.getBytes(), Base64.DEFAULT);
            idCat = Base64ParseToUrl.ParseBase64(idCat);
            String idCat2 = idCat;
            places.placeCategoryidB64 = idCat2;
            Ion.with(this)
                    .load("https://appserver.example/ws/index.php/service/ws/ws_id/10")
                    .setBodyParameters(DataUser.Companion.getInstance().getParamsServices())
                    .setBodyParameter("vrs", "2")
                    .setBodyParameter("user_latitude", "" + location.getLatitude())
                    .setBodyParameter("user_longitude", "" + location.getLongitude())
                    .setBodyParameter("data_place", "1")
                    .setBodyParameter("company_id", Objects.requireNonNull(DataLocation.Companion.getInstance().getZone()).company_id)
                    .setBodyParameter("place_page", "0")
                    .setBodyParameter("tock_id", "0")
                    .setBodyParameter("place_category_id", idCat)
                    .setBodyParameter("tst", StringExtensionsKt.getActualTime(""))
                    .asJsonObject()
                    .setCallback(new FutureCallback<JsonObject>() {
                        @Override
                        public void onCompleted(Exception e, JsonObject result) {
                            if (e == null) {
                                if (JSONManager.Companion.stateResult(result)) {
                                    Log.d("URL", "https://appserver.example/ws/index.php/service/ws/ws_id/10" + "/" + DataUser.Companion.getInstance().getParamsServices() + "/vrs/2/user_latitude/" + location.getLatitude() + "/user_longitude/" + location.getLongitude() + "/data_place/1/company_id/" + DataLocation.Companion.getInstance().getZone().company_id + "/place_page/" + "0" + "/tock_id/0/place_category_id/" + idCat2);
                                    printPlacesZone(JSONManager.Companion.places(result, "data_place", "whisperlist"));
                                }

                            }
                        }
                    });
        }

    }

    /**
     * Shows the places near the user for one vertical: it encodes the coordinates and vertical id,
     * cancels pending requests, empties the list, then fills it when the response arrives.
     */
    public void getPlacesRecomend(Location location, String idCat) {
        this.places.Location = location;
        String lat = Base64.encodeToString(("" + location.getLatitude()).getBytes(), Base64.DEFAULT);
        lat = Base64ParseToUrl.ParseBase64(lat);
        String lon = Base64.encodeToString(("" + location.getLongitude()).getBytes(), Base64.DEFAULT);
        lon = Base64ParseToUrl.ParseBase64(lon);
        String idCat2 = Base64.encodeToString(idCat.getBytes(), Base64.DEFAULT);
        idCat2 = Base64ParseToUrl.ParseBase64(idCat2);
        final String idCat3 = idCat2;
        Ion.getDefault(this).cancelAll(FIndListActivity.this);
        // Clears the list and records the new vertical id before the request, so the screen never
        // shows another vertical's places under this one.
        printPlacesRecomend(new ArrayList<Place>(), idCat3);
        Ion.with(this)
                .load("https://appserver.example/ws/index.php/service/ws/ws_id/142")
                .setBodyParameters(DataUser.Companion.getInstance().getParamsServices())
                .setBodyParameter("vrs", "2")
                .setBodyParameter("data_close_places", "1")
                .setBodyParameter("user_latitude", "" + lat)
                .setBodyParameter("user_longitude", "" + lon)
                .setBodyParameter("place_vertical_id", idCat3)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if (e == null) {
                            printPlacesRecomend(JSONManager.Companion.places(result, "data_close_places", "makerlist"), idCat3);
                        }
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.activity_slide_up_in, R.anim.activity_slide_up_down);
        setContentView(R.layout.find_list_activity);

        title = (SoinRomanTextView) findViewById(R.id.title);
        zoneLogo = (ImageView) findViewById(R.id.find_list_logo);

        findViewById(R.id.button_back).setOnClickListener(this);
        findViewById(R.id.button_search).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // getInt returns 0 when the extras lack "type", and 0 matches no case, so nothing is
            // loaded.
            type = extras.getInt("type");
        }
        switch (type) {
            case 1:
                title.setText(getString(R.string.find_people));
                users = new PeoplePrint(this, "data_close_users");
                users.init(findViewById(R.id.main_content), false);
                ((ImageView) this.findViewById(R.id.find_title_image)).getDrawable().setColorFilter(0xFF0FB5B6, PorterDuff.Mode.MULTIPLY);
                ((ImageView) this.findViewById(R.id.image_search)).getDrawable().setColorFilter(0xFF0FB5B6, PorterDuff.Mode.MULTIPLY);
                getPeople(DataLocation.Companion.getInstance().getMLastLocation());
                break;
            case 2:
                title.setText(getString(R.string.find_places));
                places = new FindPlacesPrint(this, "data_place", "makerlist");
                places.init(findViewById(R.id.main_content), false);
                // Marks the place helper as showing Google place results, which matches the
                // data_place_google request made by getPlaces.
                places.flag_google = true;
                places.isFind = true;
                ((ImageView) this.findViewById(R.id.find_title_image)).getDrawable().setColorFilter(0xFFFFAE3C, PorterDuff.Mode.MULTIPLY);
                ((ImageView) this.findViewById(R.id.image_search)).getDrawable().setColorFilter(0xFFFFAE3C, PorterDuff.Mode.MULTIPLY);
                getPlaces(DataLocation.Companion.getInstance().getMLastLocation());
                break;
            case 3:
                title.setText(getString(R.string.menu_find_vertical));
                places = new FindPlacesPrint(this, "data_close_places", "makerlist");
                places.init(findViewById(R.id.main_content), false);
                places.isFind = true;
                // Hides content_p, the layout holding the p0 to p3 page dots, because the vertical
                // and zone headers do not use them.
                findViewById(R.id.content_p).setVisibility(View.GONE);
                ((ImageView) this.findViewById(R.id.find_title_image)).getDrawable().setColorFilter(0xFF77A627, PorterDuff.Mode.MULTIPLY);
                ((ImageView) this.findViewById(R.id.image_search)).getDrawable().setColorFilter(0xFF77A627, PorterDuff.Mode.MULTIPLY);
                getVerticals(DataLocation.Companion.getInstance().getMLastLocation());
                break;
            case 4:
                // Shows the zone name in the title; if the zone has a logo URL, the logo replaces
                // the title.
                title.setText(Objects.requireNonNull(DataLocation.Companion.getInstance().getZone()).company_name);
                if (DataLocation.Companion.getInstance().getZone().company_logo_url != null) {
                    title.setVisibility(View.GONE);
                    zoneLogo.setVisibility(View.VISIBLE);

                    // String.replace swaps every "https" in the URL for "http", not only the
                    // scheme.
                    Ion.with(this)
                            .load(DataLocation.Companion.getInstance().getZone().company_logo_url.replace("https", "http"))
                            .withBitmap()
                            .smartSize(false)
                            .intoImageView(zoneLogo);
                }
                places = new FindPlacesPrint(this, "data_place", "whisperlist");
                places.init(findViewById(R.id.main_content), false);
                places.isFind = true;
                findViewById(R.id.content_p).setVisibility(View.GONE);
                ((ImageView) this.findViewById(R.id.find_title_image)).getDrawable().setColorFilter(0xFF77A627, PorterDuff.Mode.MULTIPLY);
                ((ImageView) this.findViewById(R.id.image_search)).getDrawable().setColorFilter(0xFF77A627, PorterDuff.Mode.MULTIPLY);


                getCategoriesZone();


                break;
        }
    }

    /**
     * Shows up to the first four places in the header carousel and the rest in the main list; the
     * list passed in is changed, because the header items are removed from it.
     */
    public void printPlaces(ArrayList<Place> list, String next) {


        horizontalLayoutManagaer = new LinearLayoutManager(FIndListActivity.this, LinearLayoutManager.HORIZONTAL, false);
        ArrayList<Place> Aux = new ArrayList<>();
        // Copies at most four items; with 2 places only indices 0 and 1 pass the size check, so
        // Aux holds 2.
        for (int i = 0; i < 4; i++) {

            if (list.size() - 1 >= i) {
                Aux.add(list.get(i));

            }
        }
        RecyclerView lista = (RecyclerView) findViewById(R.id.list_header);

        lista.setHasFixedSize(false);
        lista.setLayoutManager(horizontalLayoutManagaer);
        // Removes the listener from any earlier print so only one snap handler acts on the header.
        lista.clearOnScrollListeners();
        lista.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                super.onScrollStateChanged(recyclerView, newState);

                // 0 is SCROLL_STATE_IDLE; the header snaps to the last visible item if it lies
                // past the previously noted first item, otherwise back to the first visible one.
                if (newState == 0) {
                    recyclerView.smoothScrollToPosition(horizontalLayoutManagaer.findLastVisibleItemPosition() > itemVisible ? horizontalLayoutManagaer.findLastVisibleItemPosition() : horizontalLayoutManagaer.findFirstVisibleItemPosition());
                    itemVisible = horizontalLayoutManagaer.findFirstVisibleItemPosition();
                    // Dims all four page dots, then brings the one for the first visible item to
                    // full opacity; positions above 3 leave every dot dimmed.
                    findViewById(R.id.p0).setAlpha(0.5f);
                    findViewById(R.id.p1).setAlpha(0.5f);
                    findViewById(R.id.p2).setAlpha(0.5f);
                    findViewById(R.id.p3).setAlpha(0.5f);
                    switch (itemVisible) {
                        case 0:
                            findViewById(R.id.p0).setAlpha(1f);
                            break;
                        case 1:
                            findViewById(R.id.p1).setAlpha(1f);
                            break;
                        case 2:
                            findViewById(R.id.p2).setAlpha(1f);
                            break;
                        case 3:
                            findViewById(R.id.p3).setAlpha(1f);
                            break;
                    }

                }
            }
        });


        PlacesAdapter adapter = new PlacesAdapter(Aux, FIndListActivity.this);
        adapter.isList = true;
        adapter.isHorisontal = true;
        lista.setAdapter(adapter);


        if (Aux.size() > 0) {
            // Removes the header items from the caller's list, e.g. 10 places leave 6 for the main
            // list.
            list.subList(0, Aux.size()).clear();
        }
        places.ListPlaces = list;
        places.next_page_token = next;
        places.init_data = true;
        // These helper fields are set together before every Print call in this class.
        places.Page = 2;
        places.page_aux = -1;
        places.Print();
    }

    /**
     * Builds the vertical carousel with one empty item at each end, widens it past the screen,
     * then selects the initial item after a short delay.
     */
    public void printVerticals(ArrayList<Vertical> list) {

        horizontalLayoutManagaer = new LinearLayoutManager(FIndListActivity.this, LinearLayoutManager.HORIZONTAL, false);
        // Turns off smooth scrollbar calculation for the header's layout manager.
        horizontalLayoutManagaer.setSmoothScrollbarEnabled(false);
        Display display = getWindowManager().getDefaultDisplay();
        size = new Point();
        display.getSize(size);


        RecyclerView lista = (RecyclerView) findViewById(R.id.list_header);

        // With a 1080 px wide screen, the list becomes 1350 px wide and moves 270 px right, while
        // its container is also 1350 px wide and moves 270 px left.
        lista.getLayoutParams().width = (int) (1.250 * (double) size.x);
        lista.setTranslationX((int) (.250 * (double) size.x));
        // Paging touch slop means a longer drag is needed before the header starts to scroll.
        lista.setScrollingTouchSlop(RecyclerView.TOUCH_SLOP_PAGING);
        findViewById(R.id.content_list_header).getLayoutParams().width = (int) (1.250 * (double) size.x);
        findViewById(R.id.content_list_header).setTranslationX(-(int) (.250 * (double) size.x));
        lista.setHasFixedSize(true);
        lista.setLayoutManager(horizontalLayoutManagaer);


        // Lets the toolbar collapse to its layout height divided by 2.2, e.g. 440 px down to 200
        // px.
        findViewById(R.id.collapsing_toolbar).setMinimumHeight((int) (findViewById(R.id.collapsing_toolbar).getLayoutParams().height / 2.2));

        lista.clearOnScrollListeners();
        lista.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (newState == 0) {
                    scrollVertical(recyclerView);
                }
            }
        });
        listVerticalInfinite.clear();
        listVerticalInfinite.add(0, new Vertical());
        listVerticalInfinite.add(0, new Vertical());
        // After two empty items are added at index 0, inserting at 1 leaves one empty Vertical
        // before the real ones and one after, e.g. 3 verticals give a list of 5.
        listVerticalInfinite.addAll(1, list);

        lista.setAdapter(
                new VerticalAdapter(
                        listVerticalInfinite, FIndListActivity.this));
        // Starts at position 1, the first real vertical, before the delayed scrollVertical call
        // selects it and loads its places.
        lista.scrollToPosition(1);
        // The 500 ms delay gives the RecyclerView time to lay out, so the visible-position lookups
        // in scrollVertical return real positions.
        lista.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollVertical((RecyclerView) findViewById(R.id.list_header));
            }
        }, 500);

    }

    /**
     * Shows the zone's cover image and a category carousel with two empty items at each end, then
     * selects the initial category after a 500 ms delay.
     */
    public void printCategories(ArrayList<Category> list) {
        horizontalLayoutManagaer = new LinearLayoutManager(FIndListActivity.this, LinearLayoutManager.HORIZONTAL, false);

        // On the first call, while rv is still null, the toolbar is set to half its measured
        // height, e.g. 400 px becomes 200; later calls keep the height already set instead of
        // halving it again.
        int height = rv == null ? (findViewById(R.id.collapsing_toolbar).getHeight() / 2) : findViewById(R.id.collapsing_toolbar).getLayoutParams().height;
        findViewById(R.id.collapsing_toolbar).getLayoutParams().height = height;
        findViewById(R.id.collapsing_toolbar).setMinimumHeight(height);

        String img = Objects.requireNonNull(DataLocation.Companion.getInstance().getZone()).company_cover_url;

        Ion.with(MyApplication.Companion.getAppContext())
                .load(img.contains("appserver") ? img.replace("https", "http") : img)
                .intoImageView((ImageView) findViewById(R.id.image_header));

        rv = (RecyclerView) findViewById(R.id.list_header);
        rv.setHasFixedSize(true);
        rv.setLayoutManager(horizontalLayoutManagaer);

        rv.clearOnScrollListeners();
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (newState == 0) {
                    scrollCategories(recyclerView);
                }
            }

        });

        listCategoriesView.clear();
        listCategoriesView.add(0, new Category());
        listCategoriesView.add(0, new Category());
        listCategoriesView.add(0, new Category());
        listCategoriesView.add(0, new Category());
        // Four empty items are added first, then the real list is inserted at index 2, e.g. 3
        // categories give [empty, empty, c1, c2, c3, empty, empty].
        listCategoriesView.addAll(2, list);

        CategoriesAdapter categories = new CategoriesAdapter(listCategoriesView, FIndListActivity.this);
        rv.setAdapter(categories);
        rv.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollCategories((RecyclerView) findViewById(R.id.list_header));
            }
        }, 500);
    }

    /**
     * Works out a scroll target from how far the tapped position is from the current anchor pos;
     * the idle event at the end of that scroll runs scrollCategories.
     */
    public void clickCategory(int position) {
        int index = position;
        int nearer = pos - index;
        mPosition = index;
        // With pos 6, tapping position 2 gives a distance of 4, so the target is 0 and correction
        // is turned off; tapping position 6 gives distance 0 and target 8; other distances scroll
        // straight to the tapped position.
        switch (Math.abs(nearer)) {
            case 0: {
                index = index + 2;
                break;
            }
            case 1: {
                index = index + 2;
                break;
            }
            case 3: {
                index = index - 2;
                isCorrectionScroll = false;
                break;
            }
            case 4: {
                index = index - 2;
                isCorrectionScroll = false;
                break;
            }
            default: {
            }
        }
        click = true;
        rv.smoothScrollToPosition(index);

    }

    /**
     * Runs when the category carousel settles: it works out the anchor pos from the scroll
     * direction, snaps to it, highlights category pos - 2 and loads that category's places; with
     * no categories it loads the zone's places unfiltered.
     */
    public void scrollCategories(RecyclerView recyclerView) {

        if (listCategoriesView.size() > 0) {
            if (!stopnext) {
                // The offset is compared with scrollPos to find the direction: a smaller offset
                // than before means the user scrolled back toward the start.
                int currentPos = recyclerView.computeHorizontalScrollOffset();
                horPos = horizontalLayoutManagaer.findLastVisibleItemPosition();
                if (isCorrectionScroll) {
                    this.pos = (scrollPos > currentPos) ? (horizontalLayoutManagaer.findLastVisibleItemPosition() - 1) : (horizontalLayoutManagaer.findLastVisibleItemPosition());
                } else {
                    this.pos = horizontalLayoutManagaer.findLastVisibleItemPosition();
                    isCorrectionScroll = true;
                }
                // Moving back, e.g. last visible 6, gives pos 5 and a target of 1 (pos - 4, never
                // below 0); moving forward scrolls to pos itself.
                recyclerView.smoothScrollToPosition((scrollPos > currentPos) ? (pos - 4 > 0 ? pos - 4 : 0) : pos);
                // A backward snap starts another scroll whose idle event would re-enter here; the
                // flag skips that event.
                stopnext = (scrollPos > currentPos);
                scrollPos = currentPos;
                ((CategoriesAdapter) Objects.requireNonNull(recyclerView.getAdapter())).visible_category = pos - 2;
                recyclerView.getAdapter().notifyDataSetChanged();

                itemVisible = horizontalLayoutManagaer.findFirstVisibleItemPosition();


                // Requires pos of at least 3 before fetching, so index pos - 2 is at least 1.
                if (pos - 2 > 0) {
                    Ion.getDefault(FIndListActivity.this).cancelAll(FIndListActivity.this);
                    getPlacesZone(DataLocation.Companion.getInstance().getMLastLocation(), listCategoriesView.get(pos - 2).companycategory_id);
                }
            } else {
                // This branch handles the idle event after a backward snap; it only recomputes
                // when a click started the scroll, and it flips isCorrectionScroll instead of
                // always setting it.
                stopnext = false;
                if (click) {
                    int currentPos = recyclerView.computeHorizontalScrollOffset();
                    if (isCorrectionScroll) {
                        this.pos = (scrollPos > currentPos) ? (horizontalLayoutManagaer.findLastVisibleItemPosition() - 1) : (horizontalLayoutManagaer.findLastVisibleItemPosition());
                        isCorrectionScroll = false;
                    } else {
                        this.pos = horizontalLayoutManagaer.findLastVisibleItemPosition();
                        isCorrectionScroll = true;
                    }
                    recyclerView.smoothScrollToPosition((scrollPos > currentPos) ? (pos - 4 > 0 ? pos - 4 : 0) : pos);
                    ((CategoriesAdapter) Objects.requireNonNull(recyclerView.getAdapter())).visible_category = pos - 2;
                    recyclerView.getAdapter().notifyDataSetChanged();

                    itemVisible = horizontalLayoutManagaer.findFirstVisibleItemPosition();

                    if (pos - 2 > 0) {
                        Ion.getDefault(FIndListActivity.this).cancelAll(FIndListActivity.this);
                        getPlacesZone(DataLocation.Companion.getInstance().getMLastLocation(), listCategoriesView.get(pos - 2).companycategory_id);
                    }
                }
            }
        } else {
            getPlacesZone(DataLocation.Companion.getInstance().getMLastLocation(), null);

        }
        // Both flags return to their defaults after every settle, so a click's correction setting
        // lasts for one settle only.
        isCorrectionScroll = true;
        click = false;
        // A click on position 2, the first real category, resets the anchor to pos 4, which is the
        // value that maps back to index 2.
        if (mPosition == 2) {
            scrollPos = 0;
            pos = 4;
            horPos = 0;
        }
    }

    /**
     * Snaps the vertical carousel forward or back as the header snap does, highlights description
     * Position - 1, and loads recommended places for the vertical at that index.
     */
    public void scrollVertical(RecyclerView recyclerView) {

        int Position = (horizontalLayoutManagaer.findLastVisibleItemPosition() > itemVisible ? horizontalLayoutManagaer.findLastVisibleItemPosition() : horizontalLayoutManagaer.findFirstVisibleItemPosition());
        recyclerView.smoothScrollToPosition(Position);
        ((VerticalAdapter) Objects.requireNonNull(recyclerView.getAdapter())).visible_description = Position - 1;
        recyclerView.getAdapter().notifyDataSetChanged();
        itemVisible = horizontalLayoutManagaer.findFirstVisibleItemPosition();
        // Cancels in-flight requests before choosing the next vertical, so a slow reply for an
        // earlier vertical does not fill the list.
        Ion.getDefault(this).cancelAll(this);
        // The check clamps the index to 0, but the call below reads index Position - 1 directly;
        // e.g. Position 2 reads index 1, the first real vertical.
        if (listVerticalInfinite.get(((Position - 1) > 0 ? (Position - 1) : 0)).getVertical_id() != null) {
            getPlacesRecomend(DataLocation.Companion.getInstance().getMLastLocation(), listVerticalInfinite.get(Position - 1).getVertical_id());
        }
    }

    /**
     * Shows the header image of a randomly chosen place from the list; an empty list leaves the
     * header image unchanged.
     */
    public void printPlacesRecomend(ArrayList<Place> list, String idCat) {
        places.verticalIdB64 = idCat;
        places.ListPlaces = list;
        if (list.size() > 0) {
            Place p = list.get(new Random().nextInt(list.size()));
            // Uses the subsidiary's cover image when the place has no place_companysubsidiary_id,
            // and its plain image otherwise.
            String img = p.place_companysubsidiary_id == null ? p.companysubsidiary.companysubsidiary_image_cover_url : p.companysubsidiary.companysubsidiary_image_url;
            Ion.with(MyApplication.Companion.getAppContext())
                    .load(img.contains("appserver") ? img.replace("https", "http") : img)
                    .intoImageView((ImageView) findViewById(R.id.image_header));


        }


        places.init_data = true;
        places.Page = 2;
        places.page_aux = -1;
        places.Print();
    }

    /**
     * Replaces the main list with these places and redraws it; an empty list clears it.
     */
    public void printPlacesZone(ArrayList<Place> list) {

        places.ListPlaces = list;
        places.init_data = true;
        places.Page = 2;
        places.page_aux = -1;
        places.Print();
    }

    /**
     * Splits the users like printPlaces: up to four go to the header carousel, the rest go to the
     * main list, and an error layout is shown when there are none at all.
     */
    public void printPeople(ArrayList<User> list) {
        horizontalLayoutManagaer = new LinearLayoutManager(FIndListActivity.this, LinearLayoutManager.HORIZONTAL, false);
        horizontalLayoutManagaer.setSmoothScrollbarEnabled(false);
        ArrayList<User> Aux = new ArrayList<>();
        for (int i = 0; i < 4; i++) {

            if (list.size() - 1 >= i) {
                Aux.add(list.get(i));

            }
        }
        RecyclerView lista = (RecyclerView) findViewById(R.id.list_header);

        lista.setHasFixedSize(true);
        lista.setLayoutManager(horizontalLayoutManagaer);

        if (Aux.size() > 0) {
            // The cases fall through, so 1 user hides dots p1 to p3, 2 users hide p2 and p3, 3
            // users hide p3, and 4 users hide none.
            switch (Aux.size()) {
                case 1: {
                    findViewById(R.id.p1).setVisibility(View.GONE);
                }
                case 2: {
                    findViewById(R.id.p2).setVisibility(View.GONE);
                }
                case 3: {
                    findViewById(R.id.p3).setVisibility(View.GONE);
                }
                break;


            }

            lista.clearOnScrollListeners();
            lista.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                    // On idle, snaps the people header and updates the dots in the same way as the
                    // place header in printPlaces.
                    if (newState == 0) {
                        recyclerView.smoothScrollToPosition(horizontalLayoutManagaer.findLastVisibleItemPosition() > itemVisible ? horizontalLayoutManagaer.findLastVisibleItemPosition() : horizontalLayoutManagaer.findFirstVisibleItemPosition());
                        itemVisible = horizontalLayoutManagaer.findFirstVisibleItemPosition();
                        findViewById(R.id.p0).setAlpha(0.5f);
                        findViewById(R.id.p1).setAlpha(0.5f);
                        findViewById(R.id.p2).setAlpha(0.5f);
                        findViewById(R.id.p3).setAlpha(0.5f);
                        switch (itemVisible) {
                            case 0:
                                findViewById(R.id.p0).setAlpha(1f);
                                break;
                            case 1:
                                findViewById(R.id.p1).setAlpha(1f);
                                break;
                            case 2:
                                findViewById(R.id.p2).setAlpha(1f);
                                break;
                            case 3:
                                findViewById(R.id.p3).setAlpha(1f);
                                break;
                        }

                    }
                }
            });
            UsersAdapter adapter = new UsersAdapter(Aux, FIndListActivity.this, false);
            adapter.isHorizontal = true;
            lista.setAdapter(adapter);

        }
        if (Aux.size() > 0) {
            // Removes the header users from the caller's list, so the main list does not repeat
            // them.
            list.subList(0, Aux.size()).clear();
        }
        users.isFindList = true;
        users.ListUsers = list;
        // The error view only appears when both the header and the main list are empty, e.g. after
        // a failed request.
        if (!(users.ListUsers.size() > 0 || Aux.size() > 0)) {
            findViewById(R.id.error_layout).setVisibility(View.VISIBLE);
            ImageView image = (ImageView) findViewById(R.id.error_image);
            SoinRomanTextView text = (SoinRomanTextView) findViewById(R.id.error_text);
            SoinMediumTextView title = (SoinMediumTextView) findViewById(R.id.error_title);
            image.setImageDrawable(getResources().getDrawable(R.drawable.warning_orange));
            text.setText(getString(R.string.find_user_empty));
            title.setText(getString(R.string.no_available_list));
        }
        // Sets the same helper fields as the place prints before drawing the list.
        users.Page = 2;
        users.page_aux = -1;
        users.init_data = true;
        users.Print();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.button_back: {
                finish();
                break;
            }
            case R.id.button_search: {
                Intent intent = new Intent(FIndListActivity.this, FindSearchActivity.class);
                // Passes the current mode on, so the search screen searches the same kind of
                // result.
                intent.putExtra("type", type);
                startActivity(intent);
                break;
            }
        }
    }

    /**
     * Refresh is overridden with an empty body, so calls to it on this helper do nothing.
     */
    public class PeoplePrint extends UsersPrint {
        PeoplePrint(Activity activity, String print_data) {
            super(activity, print_data);
        }

        @Override
        public void Refresh() {
        }
    }

    /**
     * Refresh is overridden with an empty body, so calls to it on this place helper do nothing.
     */
    public class FindPlacesPrint extends PlacePrint {
        FindPlacesPrint(Activity activity, String print_data, String list_data) {
            super(activity, print_data, list_data);
        }

        @Override
        public void Refresh() {
        }
    }
}
