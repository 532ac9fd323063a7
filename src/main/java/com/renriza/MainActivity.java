/*
 * Builds the home screen and keeps its feed in step with the user's position. onCreate wires the
 * bottom bar and the pager, starts ServiceBoot, asks for the followings, loads the feed from the
 * last known location and publishes any tock handed over in the launch intent. onNewIntent and
 * onResume come back to the same postTock and loadInfo paths. Each current feed answer goes
 * through showInfo, which refills the two HomeTocksPrint lists, builds new branch and place prints
 * when the answer names a zone, and rebuilds the tab list that HomePagerAdapter reads. The static
 * views and flags are shared with other screens, and the error page doubles as the no-data page.
 */
package com.renriza;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.renriza.activitys.ActivitiesActivity;
import com.renriza.activitys.FIndListActivity;
import com.renriza.activitys.MainNearZonesActivity;
import com.renriza.activitys.MainProfileActivity;
import com.renriza.activitys.PostTockActivity2;
import com.renriza.activitys.SearchEngineActivity;
import com.renriza.costumview.CompanySubsidiaryPrint;
import com.renriza.costumview.PlacePrint;
import com.renriza.costumview.TocksPrint;
import com.renriza.customviews.SoinRomanTabLayout;
import com.renriza.decoder.JSONManager;
import com.renriza.kotlin.chat.ChatActivity;
import com.renriza.kotlin.discover.DiscoverActivity;
import com.renriza.kotlin.extensions.StringExtensionsKt;
import com.renriza.model.Company;
import com.renriza.model.Place;
import com.renriza.model.Tabs;
import com.renriza.model.tock.DataTockInteractive;
import com.renriza.model.tock.DataTockMotivation;
import com.renriza.model.tock.Tock;
import com.renriza.services.ServiceBoot;
import com.renriza.singletons.DataLocation;
import com.renriza.singletons.DataUser;
import com.renriza.decoder.Base64ParseToUrl;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The home screen: the tocks feed of the user's position (and of the zone it stands in), the
 * zone's places and branches, the way to every section, and the publishing of the tocks that the
 * post flow hands over with the post_tock extras.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    // set by the screens and adapters that share the home's state
    public static boolean isVisible = true, isFront = false, reload = false, isNoFirstTime = false, isFakeZone = false,
            onlyText = false, photoTaken = false, videoTaken = false, galeryTaken = false;
    /**
     * Counts loadInfo calls. Every full reload here sets it to 0 just before calling loadInfo, so
     * it reads 1 once such a reload has started.
     */
    public static int contLoadInfo = 0;
    // the newest feed request: an older answer that comes after it is dropped
    private int feedRequest = 0;
    /**
     * Static so that code outside this activity can reach the bottom bar and the loader and error
     * pages; each onCreate rebinds them to the newest layout.
     */
    @SuppressLint("StaticFieldLeak")
    public static LinearLayout homeBottomBar;
    @SuppressLint("StaticFieldLeak")
    public static View loaderPage, errorPage;
    @SuppressLint("StaticFieldLeak")
    public static ImageView imageNoData;
    @SuppressLint("StaticFieldLeak")
    public static TextView titleNoData, descriptionNoData;

    // tab ids as model.Tabs names them: 1 home tocks, 2 the zone's tocks, 3 the zone's branches, 4 its places
    private List<String> tabs = new ArrayList<>(Arrays.asList("1"));
    /**
     * Built once with the activity; showInfo only swaps its ListTocks, so the same print serves
     * the page across reloads.
     */
    private HomeTocksPrint homeTocks = new HomeTocksPrint("1");
    private HomeTocksPrint zoneTocks = new HomeTocksPrint("2");
    /**
     * Made anew by showInfo for each answer that names a zone and null before that. Tabs "3" and
     * "4" only enter the tab list under the same zone check, so the adapter reaches these prints
     * only after they are set.
     */
    private CompanySubsidiaryPrint zoneSubsidiaries;
    private PlacePrint zonePlaces;
    private ViewPager viewPager;
    private SoinRomanTabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        homeBottomBar = findViewById(R.id.home_bottom_bar);
        loaderPage = findViewById(R.id.loader_page);
        errorPage = findViewById(R.id.error_page);
        imageNoData = findViewById(R.id.image_no_data);
        titleNoData = findViewById(R.id.title_no_data);
        descriptionNoData = findViewById(R.id.description_no_data);
        viewPager = findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.tabs);

        Typeface icons = Typeface.createFromAsset(getAssets(), "icomoon.ttf");
        // Each pair is a bottom-bar view id and the character code that is set as its text in the
        // icomoon font.
        int[][] buttons = {{R.id.my_home, 0xe900}, {R.id.my_find, 0xe906}, {R.id.my_activity, 0xe901}, {R.id.my_profile, 0xe903}};
        for (int[] button : buttons) {
            TextView icon = findViewById(button[0]);
            icon.setTypeface(icons);
            icon.setText(String.valueOf((char) button[1]));
        }
        // One listener serves the bottom bar and the header buttons; onClick tells them apart by
        // view id.
        for (int id : new int[]{R.id.container_home, R.id.container_find, R.id.container_activity, R.id.container_profile,
                R.id.post, R.id.button_chat, R.id.button_find_list, R.id.button_near_zones, R.id.button_search}) {
            findViewById(id).setOnClickListener(this);
        }

        viewPager.setAdapter(new HomePagerAdapter());
        // The tab strip takes its titles from HomePagerAdapter.getPageTitle, so it follows the
        // tabs list whenever the adapter is notified.
        tabLayout.setupWithViewPager(viewPager);

        Intent service = new Intent(this, ServiceBoot.class);
        service.putExtra("isInitInMain", true);
        // From Android O an app may not start a plain background service, so
        // startForegroundService is used there; the isInitInMain extra is passed to ServiceBoot
        // either way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(service);
        } else {
            startService(service);
        }
        getFollowings();
        // lastLocation runs first and stores any fresh fix in DataLocation, so the postTock call
        // that follows reads that position.
        loadInfo(lastLocation(), "1", "1", "1");
        postTock(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent on the newest intent; postTock then clears its post_tock flag
        // so the same intent cannot publish twice.
        setIntent(intent);
        postTock(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the home, so the checks below decide whether a reload is needed
        // at all.
        Company fakezone = DataLocation.Companion.getInstance().getFakezone();
        // a zone chosen on the near-zones map, or none to go back to the user's own
        if (isFakeZone && fakezone != DataLocation.Companion.getInstance().getLastfakezoneLoadInMain()) {
            isFakeZone = false;
            DataLocation.Companion.getInstance().setLastfakezoneLoadInMain(fakezone);
            DataLocation.Companion.getInstance().setZone(fakezone);
            Location location = DataLocation.Companion.getInstance().getMLastLocation();
            if (fakezone != null) {
                // A picked zone is loaded at its own coordinates, parsed from its string fields,
                // instead of at the device's position; with no pick the stored device location is
                // kept.
                location = new Location("zone");
                location.setLatitude(Double.parseDouble(fakezone.company_latitude));
                location.setLongitude(Double.parseDouble(fakezone.company_longitude));
            }
            contLoadInfo = 0;
            loadInfo(location, "1", "1", "1");
        } else if (reload) {
            reload = false;
            contLoadInfo = 0;
            loadInfo(DataLocation.Companion.getInstance().getMLastLocation(), "1", "1", "1");
        }
    }

    /**
     * The device's last known position, kept in DataLocation for the lists that page from it.
     */
    private Location lastLocation() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        try {
            // GPS is asked first; the network provider is only tried when GPS has no fix.
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (location == null && manager != null) location = manager.getLastKnownLocation(provider);
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        if (location != null) DataLocation.Companion.getInstance().updateLocation(location);
        return location != null ? location : DataLocation.Companion.getInstance().getMLastLocation();
    }

    /**
     * Loads the feed of the position (ws 10): the home tocks, and when the position stands in a
     * zone, the zone, its tocks and its places. The flags say which lists to ask for.
     */
    public void loadInfo(Location location, String dataTock, String dataTockZone, String dataPlace) {
        // Counted before the null check, so a call that ends on the location error still counts.
        contLoadInfo++;
        // With no position at all nothing is sent and the error page shows the location message.
        if (location == null) {
            showError(getString(R.string.errorlocationout));
            return;
        }
        loaderPage.setVisibility(View.VISIBLE);
        errorPage.setVisibility(View.GONE);
        Company zone = DataLocation.Companion.getInstance().getZone();
        // Stamp this request. After two quick reloads, stamps 1 and 2, the answer to 1 finds
        // feedRequest equal to 2 and is dropped, whichever answer comes first.
        final int request = ++feedRequest;
        Ion.with(this).load("http://feed.example/ws/index.php/service/ws/ws_id/10")
                .setBodyParameters(DataUser.Companion.getInstance().getParamsServices())
                .setBodyParameter("vrs", "2")
                .setBodyParameter("user_latitude", "" + location.getLatitude())
                .setBodyParameter("user_longitude", "" + location.getLongitude())
                .setBodyParameter("data_company", "1")
                .setBodyParameter("data_tock", dataTock)
                .setBodyParameter("data_tock_zone", dataTockZone)
                .setBodyParameter("data_place", dataPlace)
                .setBodyParameter("company_id", zone == null ? "0" : zone.company_id)
                .setBodyParameter("tst", StringExtensionsKt.getActualTime(""))
                .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                if (request != feedRequest) return;
                // Set on the first current answer, even a failed one; noData waits for it, so the
                // empty page never shows before any answer.
                isNoFirstTime = true;
                // An exception, a missing body or a result that stateResult rejects all end on the
                // connection error page.
                if (e != null || result == null || !JSONManager.Companion.stateResult(result)) {
                    showError(getString(R.string.check_internet_connection));
                    return;
                }
                showInfo(result);
            }
        });
    }

    private void showInfo(JsonObject result) {
        // The zone comes from this answer and is stored in DataLocation, so the next loadInfo
        // sends its company_id; an answer without a zone clears it.
        Company zone = JSONManager.Companion.zone(result);
        DataLocation.Companion.getInstance().setZone(zone);
        DataLocation.Companion.getInstance().setZoneTockall(JSONManager.Companion.zoneTockall(result));

        ArrayList<Tock> home = JSONManager.Companion.tocks(result, false, "whisperlist");
        homeTocks.ListTocks = home == null ? new ArrayList<Tock>() : home;
        // Both extra cards get tock_id "0" and go to index 0, so the motivation card ends first: a
        // list [A, B] becomes [I, A, B] with the interactive card, then [M, I, A, B].
        DataTockInteractive interactive = JSONManager.Companion.tockInteractive(result, "whisperlist");
        if (interactive != null) {
            Tock tock = new Tock();
            tock.tock_id = "0";
            tock.data_tock_interactive = interactive;
            tock.addTypeContentFromDataTockInteractive();
            homeTocks.ListTocks.add(0, tock);
        }
        DataTockMotivation motivation = JSONManager.Companion.tockMotivation(result, "whisperlist");
        if (motivation != null) {
            Tock tock = new Tock();
            tock.tock_id = "0";
            tock.tock_content_type_id = "-12";
            tock.data_motivation = motivation;
            homeTocks.ListTocks.add(0, tock);
        }

        // The tab list starts again from the home tab only, so tabs of a former zone vanish when
        // the new answer has no zone.
        List<String> pages = new ArrayList<>(Arrays.asList("1"));
        if (zone != null) {
            // The zone's tocks are only parsed when whisperlist carries data_tock_zone; otherwise
            // the zone tab shows an empty list.
            ArrayList<Tock> zoneList = result.getAsJsonObject("ws_response").getAsJsonObject("whisperlist").has("data_tock_zone")
                    ? JSONManager.Companion.tocks(result, true, "whisperlist") : null;
            zoneTocks.ListTocks = zoneList == null ? new ArrayList<Tock>() : zoneList;
            zoneTocks.companyId = zone.company_id;
            // each list pages on its own once its tab is laid out: the branches from page 1, the
            // places from page 2, as the first page of places comes in this answer
            zoneSubsidiaries = new CompanySubsidiaryPrint(this, "data_companysubsidiaries", "user");
            zoneSubsidiaries.Page = 1;
            zoneSubsidiaries.company_id = zone.company_id;
            zonePlaces = new PlacePrint(this, "data_place", "whisperlist");
            ArrayList<Place> places = JSONManager.Companion.places(result, "data_place", "whisperlist");
            if (places != null) zonePlaces.ListPlaces = places;
            zonePlaces.company_id = zone.company_id;
            // Places page from the stored device location even when the feed was asked at a picked
            // zone's coordinates.
            zonePlaces.Location = DataLocation.Companion.getInstance().getMLastLocation();
            // Ids are split on commas with any spaces around them; only 2, 3 and 4 are kept and
            // each once, in the zone's order. "3, 2,4,2" gives ["1","3","2","4"]; a zone without
            // company_tabs gives ["1","2"].
            for (String tab : (zone.company_tabs == null ? "2" : zone.company_tabs).split("\\s*,\\s*")) {
                if ((tab.equals("2") || tab.equals("3") || tab.equals("4")) && !pages.contains(tab)) pages.add(tab);
            }
        }
        // The list is swapped before notifyDataSetChanged because getCount and instantiateItem
        // read it, and POSITION_NONE makes the adapter rebuild every page from the new prints.
        tabs = pages;
        viewPager.getAdapter().notifyDataSetChanged();
        // A print whose page is not laid out yet returns at once; instantiateItem shows it when
        // the page is built.
        homeTocks.show();
        zoneTocks.show();

        loaderPage.setVisibility(View.GONE);
        // Checked after the loader is hidden, so the no-data page replaces it rather than sitting
        // under it.
        noData();
    }

    /** The no-data page, when the position has no tocks for the user and no zone. */
    private void noData() {
        // The interactive and motivation cards count as items, so an answer with only one of them
        // keeps this page hidden.
        if (isNoFirstTime && homeTocks.ListTocks.isEmpty() && DataLocation.Companion.getInstance().getZone() == null) {
            titleNoData.setText(R.string.no_tocks_box);
            descriptionNoData.setText(R.string.message_need_new_tocks);
            imageNoData.setImageResource(R.drawable.logo_tockall_gris);
            errorPage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The no-data views are reused with the error title, the given message and the warning image.
     */
    private void showError(String message) {
        loaderPage.setVisibility(View.GONE);
        titleNoData.setText(R.string.error_title);
        descriptionNoData.setText(message);
        imageNoData.setImageResource(R.drawable.warning_orange);
        errorPage.setVisibility(View.VISIBLE);
    }

    /**
     * Publishes the tock that the post flow (PostTimeFragment, PostThematicFragment,
     * PostPrivateFragment) hands over in the post_tock extras (ws 5): its text, and its photo or
     * video file, or the URL of its gif or video.
     */
    private void postTock(Intent intent) {
        Bundle extras = intent.getExtras();
        // Only intents flagged with post_tock publish; a plain launch returns here.
        if (extras == null || !extras.getBoolean("post_tock", false)) return;
        // The extras are already read into the local bundle, so the values below stay available
        // once the flag is removed from the intent.
        intent.removeExtra("post_tock");
        Location location = DataLocation.Companion.getInstance().getMLastLocation();
        Company fakezone = DataLocation.Companion.getInstance().getFakezone();
        Company zone = DataLocation.Companion.getInstance().getZone();
        String type = extras.getString("tock_content_type", "text");
        String mediaUrl = extras.getString("tock_media_url", "");
        String users = extras.getString("users", "");

        Builders.Any.B request = Ion.with(this).load("http://api.example/ws/index.php/service/ws/ws_id/5");
        request.setMultipartParameter("uid", DataUser.Companion.getInstance().getUserId())
                .setMultipartParameter("token", DataUser.Companion.getInstance().getToken())
                .setMultipartParameter("vrs", "2")
                .setMultipartParameter("tock_content_type_id", type.equals("video") ? "3" : type.equals("photo") || type.equals("gif") ? "2" : "1")
                .setMultipartParameter("tock_type_id", extras.getString("tock_type_id", "1"))
                .setMultipartParameter("tock_latitude", fakezone != null ? fakezone.company_latitude : location == null ? "0" : "" + location.getLatitude())
                .setMultipartParameter("tock_longitude", fakezone != null ? fakezone.company_longitude : location == null ? "0" : "" + location.getLongitude())
                .setMultipartParameter("duration_id", extras.getString("tock_duration_id", "1"))
                .setMultipartParameter("thematic_id", extras.getString("thematic_id", ""))
                .setMultipartParameter("tock_content", encode(extras.getString("tock_content", "")));
        if (!users.equals("")) {
            // The raw users string is sent Base64 encoded without line breaks, and only when it is
            // not empty.
            request.setMultipartParameter("user_id_followings", Base64.encodeToString(users.getBytes(), Base64.NO_WRAP));
        }
        // Only tock type "2" is tied to a zone, and a picked zone wins over the zone of the
        // position.
        if (extras.getString("tock_type_id", "1").equals("2") && (fakezone != null || zone != null)) {
            request.setMultipartParameter("tock_zonescompany_id", encode(fakezone != null ? fakezone.company_id : zone.company_id));
        }
        File file = mediaUrl.equals("") ? null : new File(Uri.parse(mediaUrl).getPath() == null ? mediaUrl : Uri.parse(mediaUrl).getPath());
        if (file != null && file.exists()) {
            request.setMultipartFile("tock_file", file);
        } else if (!mediaUrl.equals("")) {
            request.setMultipartParameter("tock_content_url", encode(mediaUrl));
        }
        // The composer flags are cleared as soon as the request is built, whatever its answer.
        photoTaken = videoTaken = galeryTaken = onlyText = false;
        request.asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                // A published tock reloads the whole feed so that it shows in the lists; a failure
                // only shows the error page.
                if (e == null && result != null && JSONManager.Companion.stateResult(result)) {
                    contLoadInfo = 0;
                    loadInfo(DataLocation.Companion.getInstance().getMLastLocation(), "1", "1", "1");
                } else {
                    showError(getString(R.string.error_toast));
                }
            }
        });
    }

    private static String encode(String text) {
        // The text is Base64 encoded on one line, then passed through Base64ParseToUrl.ParseBase64
        // before it is sent.
        return Base64ParseToUrl.ParseBase64(Base64.encodeToString(text.getBytes(), Base64.NO_WRAP));
    }

    /**
     * Loads the user and the people the user follows into DataUser, for the private tocks.
     */
    public static void getFollowings() {
        // Static and on the application context, so it can run without this activity; onClick
        // calls it again before opening the composer.
        Ion.with(MyApplication.Companion.getAppContext()).load("https://service.example/ws/index.php/service/ws/ws_id/111")
                .setBodyParameters(DataUser.Companion.getInstance().getParamsServices()).setBodyParameter("vrs", "2")
                .setBodyParameter("user_id", DataUser.Companion.getInstance().getUserId())
                .setBodyParameter("data_user", "1").setBodyParameter("data_following", "1")
                .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            public void onCompleted(Exception e, JsonObject result) {
                if (e == null && result != null && JSONManager.Companion.stateResult(result)) {
                    // The user is read from ws_response.user.data_user; an answer without
                    // followings leaves the stored followings as they were.
                    JsonObject user = result.getAsJsonObject("ws_response").getAsJsonObject("user").getAsJsonObject("data_user");
                    DataUser.Companion.getInstance().setUser(JSONManager.Companion.getUser(user));
                    ArrayList followings = JSONManager.Companion.users(result, "data_following");
                    if (followings != null) DataUser.Companion.getInstance().setUserFollowings(followings);
                }
            }
        });
    }

    /**
     * Loads the thematics and durations a tock is published with (ws 178) into DataLocation: the
     * general ones, and the zone's when the position stands in one. The composer's text page goes
     * to the options without PostTockActivity, which loads them for the media pages.
     */
    public static void getDurations() {
        Company zone = DataLocation.Companion.getInstance().getZone();
        // The general options, company "0", are always asked for; with a zone a second request
        // asks for that zone's. Each callback keeps its own company value, so the two answers fill
        // separate fields in whatever order they arrive.
        for (final String company : zone == null ? new String[]{"0"} : new String[]{"0", zone.company_id}) {
            Ion.with(MyApplication.Companion.getAppContext()).load("https://service.example/ws/index.php/service/ws/ws_id/178")
                    .setBodyParameters(DataUser.Companion.getInstance().getParamsServices()).setBodyParameter("vrs", "2")
                    .setBodyParameter("company_id", company)
                    .setBodyParameter("data_thematic", "1").setBodyParameter("data_duration", "1")
                    .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
                public void onCompleted(Exception e, JsonObject result) {
                    if (e != null || result == null || !JSONManager.Companion.stateResult(result)) return;
                    if (company.equals("0")) {
                        DataLocation.Companion.getInstance().setThematics(JSONManager.Companion.getThematics(result));
                        DataLocation.Companion.getInstance().setDurations(JSONManager.Companion.getDurations(result));
                    } else {
                        DataLocation.Companion.getInstance().setThematicsZone(JSONManager.Companion.getThematics(result));
                        DataLocation.Companion.getInstance().setDurationsZone(JSONManager.Companion.getDurations(result));
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.container_home:
                // Home stays on this screen and only returns the pager to its first tab, the home
                // tocks.
                viewPager.setCurrentItem(0);
                break;
            case R.id.container_find:
                // The onBackFrom value of the screen about to open is cleared before it starts.
                DiscoverActivity.Companion.setOnBackFrom("");
                startActivity(new Intent(this, DiscoverActivity.class));
                break;
            case R.id.container_activity:
                ActivitiesActivity.onBackFrom = "";
                startActivity(new Intent(this, ActivitiesActivity.class));
                break;
            case R.id.container_profile:
                Intent profile = new Intent(this, MainProfileActivity.class);
                profile.putExtra("profileType", 0);
                profile.putExtra("idProfileUser", DataUser.Companion.getInstance().getUserId());
                MainProfileActivity.onBackFrom = "";
                startActivity(profile);
                break;
            case R.id.post:
                // The followings are asked for again as the composer opens.
                getFollowings();
                startActivity(new Intent(this, PostTockActivity2.class));
                break;
            case R.id.button_chat:
                startActivity(new Intent(this, ChatActivity.class));
                break;
            case R.id.button_find_list:
                chooseFind(v);
                break;
            case R.id.button_near_zones:
                startActivity(new Intent(this, MainNearZonesActivity.class));
                break;
            case R.id.button_search:
                startActivity(new Intent(this, SearchEngineActivity.class));
                break;
        }
    }

    /**
     * What FIndListActivity looks for: people (1), places (2), categories of place (3), or the
     * places of the zone the user stands in (4).
     */
    private void chooseFind(View anchor) {
        PopupMenu menu = new PopupMenu(this, anchor);
        menu.getMenu().add(0, 1, 0, R.string.find_people);
        menu.getMenu().add(0, 2, 1, R.string.find_places);
        menu.getMenu().add(0, 3, 2, R.string.menu_find_vertical);
        Company zone = DataLocation.Companion.getInstance().getZone();
        // The fourth choice exists only with a zone and is labelled with its name.
        if (zone != null) menu.getMenu().add(0, 4, 3, zone.company_name);
        menu.setOnMenuItemClickListener(item -> {
            // The menu item id, 1 to 4, is passed as the type extra.
            startActivity(new Intent(this, FIndListActivity.class).putExtra("type", item.getItemId()));
            return true;
        });
        menu.show();
    }

    /**
     * A tocks page of the home: type "1" the tocks near the user, "2" the zone's.
     */
    public class HomeTocksPrint extends TocksPrint {
        HomeTocksPrint(String type) {
            super(MainActivity.this, type, "whisperlist");
        }

        void show() {
            // rootView stays null until the pager has built this print's page; instantiateItem
            // calls show again after init.
            if (rootView == null) return;
            // init_data and intemvisible_aux are reset before Update so that the new list is drawn
            // from the start.
            init_data = false;
            intemvisible_aux = -1;
            Update();
            noData();
        }

        @Override
        public void Print() {
            super.Print();
            // Every redraw rechecks the no-data page, since the list may have changed.
            noData();
        }

        @Override
        public void Refresh() {
            // Refreshing either tocks tab reloads the whole feed, so both lists and the zone come
            // back together.
            contLoadInfo = 0;
            loadInfo(DataLocation.Companion.getInstance().getMLastLocation(), "1", "1", "1");
        }
    }

    private class HomePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page, which is
            // how a new answer reaches the pages.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles come from the tab id through Tabs.getTabTitle.
            return Tabs.getTabTitle(tabs.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page view itself is the key returned by instantiateItem.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
            View page;
            // Ids "1" and "2" fall to the default branch and share the tocks layout; only the
            // print differs.
            switch (tabs.get(position)) {
                case "3":
                    page = inflater.inflate(R.layout.page_companysubsidiaries, container, false);
                    zoneSubsidiaries.init(page);
                    // an empty list reports no scroll, so it asks for its first page here
                    if (zoneSubsidiaries.ListCompanySubsidiaries.isEmpty()) zoneSubsidiaries.ServicePagination();
                    break;
                case "4":
                    page = inflater.inflate(R.layout.page_places, container, false);
                    zonePlaces.init(page);
                    // The places usually come in the feed answer, so a page is only asked for when
                    // that answer had none.
                    if (zonePlaces.ListPlaces.isEmpty()) zonePlaces.ServicePagination();
                    break;
                default:
                    page = inflater.inflate(R.layout.page_tocks, container, false);
                    HomeTocksPrint print = tabs.get(position).equals("2") ? zoneTocks : homeTocks;
                    print.init(page);
                    print.show();
                    break;
            }
            // The page is added to the container and returned as its own key, which destroyItem
            // removes again.
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
