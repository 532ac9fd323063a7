/*
 * Tests the home's find menu, the search engine and the near zones map against the StandIn
 * service. Helpers add positions, branches with their places, and zone companies straight into
 * StandIn tables; home() logs a fresh user in at a position and builds MainActivity. open and find
 * follow the intents the screens start and build the next activity from the captured intent. The
 * distance tests place two items close and one far away and check their order and the far one's
 * absence, while the zone test drives the map, the carousel and the change-zone dialogs, idling
 * the main looper where the screens act after a delay.
 */
package com.renriza.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.PopupMenu;
import android.widget.SearchView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;
import com.renriza.MainActivity;
import com.renriza.R;
import com.renriza.fragments.NearZonesFragment;
import com.renriza.testing.Screens;
import com.renriza.testing.StandIn;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Finding what is near: people and places, the search engine, the near zones on a map. */
@RunWith(RobolectricTestRunner.class)
public class FindNearTest {

    @BeforeClass
    public static void server() throws Exception {
        StandIn.start();
    }


    /** A user of the service whose last reported position is this one. */
    private static void userAt(String name, double latitude, double longitude) throws Exception {
        // Adds a row to the positions table for a new user. The coordinates are turned into
        // strings because every row value is a string.
        StandIn.add("positions", "position_id", StandIn.row("user_id", StandIn.newUser(name)[0], "latitude", "" + latitude, "longitude", "" + longitude));
    }

    /** A place of the service, of a branch of that name, at a position, of a vertical ("" for none). */
    private static void placeAt(String name, double latitude, double longitude, String vertical) throws Exception {
        // Adds the branch first, then a place that refers to it by the id the service assigned, so
        // a branch always exists before its place. Both carry the same position.
        JsonObject branch = StandIn.add("companysubsidiaries", "companysubsidiary_id", StandIn.row("companysubsidiary_name", name, "companysubsidiary_image_url", "",
                "companysubsidiary_image_cover_url", "", "companysubsidiary_latitude", "" + latitude, "companysubsidiary_longitude", "" + longitude, "companysubsidiary_company_id", "2"));
        StandIn.add("places", "place_id", StandIn.row("place_companysubsidiary_id", branch.get("companysubsidiary_id").getAsString(),
                "place_latitude", "" + latitude, "place_longitude", "" + longitude, "place_name_id", "0", "place_vertical_id", vertical));
    }

    private static JsonObject zoneAt(String name, double latitude, double longitude, String radius) throws Exception {
        // Zone companies each carry a radius and a single tab. The test below passes "80" for the
        // small zones and "1000" for the zone the user stands in.
        return StandIn.add("companies", "company_id", StandIn.row("company_name", name, "company_latitude", "" + latitude, "company_longitude", "" + longitude,
                "rad", radius, "company_about", "", "company_cover_url", "", "company_logo_url", "", "company_picture_color", "2A6F97", "company_tabs", "2"));
    }

    private static ActivityController<MainActivity> home(double latitude, double longitude) throws Exception {
        Screens.logIn(StandIn.newUser("Quien Busca"));
        Screens.at(latitude, longitude);
        // setup() runs create, start and resume, so the home starts loading at once for the
        // position set just before.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Clicks a button of a screen and starts the screen it opens. */
    private static <T extends Activity> T open(Activity from, int button, Class<T> type) {
        from.findViewById(button).performClick();
        return open(from, type);
    }

    private static <T extends Activity> T open(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so each call uses up one started
        // screen. The target class is checked before the screen is built.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    /** Chooses what to find in the home's find menu and starts the find list it opens. */
    private static ActivityController<FIndListActivity> find(Activity home, int type) {
        home.findViewById(R.id.button_find_list).performClick();
        // The find button is expected to open a PopupMenu. Its item-click listener is then called
        // directly with the item whose id is type.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(type));
        // type is a menu item id. The tests pass 1 for people, 2 for places and 3 for verticals.
        return Robolectric.buildActivity(FIndListActivity.class, shadowOf(home).getNextStartedActivity()).setup();
    }

    private static boolean before(Activity screen, String first, String second) {
        List<String> texts = Screens.texts(screen.getWindow().getDecorView());
        // True only if first is shown and appears earlier in the view tree's text order than
        // second. If second is missing, its indexOf is -1 and the result is false.
        return texts.contains(first) && texts.indexOf(first) < texts.indexOf(second);
    }

    @Test
    public void theFindListShowsThePeopleNearNearestFirstAndNotThoseFarAway() throws Exception {
        // Seen from the home point, the second user is about 14 m away and the first about 190 m
        // away, so the second must be listed first. The third is in another city and must not
        // appear.
        userAt("Ana Cerca", -34.6050, -58.3830);
        userAt("Beto Junto", -34.6038, -58.3817);
        userAt("Carla Lejos", -31.4201, -64.1888);
        FIndListActivity find = find(home(-34.6037, -58.3816).get(), 1).get();
        StandIn.waitFor(() -> Screens.shows(find, "Ana Cerca"));
        assertTrue(before(find, "Beto Junto", "Ana Cerca"));
        assertFalse(Screens.shows(find, "Carla Lejos"));
    }

    @Test
    public void theFindListOfPlacesShowsThePlacesNearNearestFirstAndNotThoseFarAway() throws Exception {
        // Seen from the home point, the second place is about 30 m away and the first about 140 m
        // away, so the second must come first. The third is hundreds of kilometres off and must
        // not be listed.
        placeAt("Librería Sur", -33.4500, -70.6700, "");
        placeAt("Panadería Norte", -33.4490, -70.6690, "");
        placeAt("Hotel Lejano", -23.6500, -70.4000, "");
        FIndListActivity find = find(home(-33.4489, -70.6693).get(), 2).get();
        StandIn.waitFor(() -> Screens.shows(find, "Librería Sur"));
        assertTrue(before(find, "Panadería Norte", "Librería Sur"));
        assertFalse(Screens.shows(find, "Hotel Lejano"));
    }

    @Test
    public void comingBackToTheFindListOfVerticalsShowsEachVerticalOnce() throws Exception {
        JsonObject vertical = StandIn.add("verticals", "vertical_id", StandIn.row("vertical_name", "Gastronomía", "vertical_iconography_id", "1"));
        placeAt("Cevichería Lima", -12.0465, -77.0428, vertical.get("vertical_id").getAsString());
        ActivityController<FIndListActivity> find = find(home(-12.0464, -77.0428).get(), 3);
        RecyclerView list = find.get().findViewById(R.id.list_header);
        StandIn.waitFor(() -> Screens.shows(find.get(), "Gastronomía"));
        // the list's first snap, half a second on, cancels the screen's requests
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView.Adapter<?> first = list.getAdapter();
        int rows = first.getItemCount();
        // Pausing and resuming makes the screen reload. A new adapter is awaited and must have as
        // many rows as the first one, so coming back does not add the verticals again.
        find.pause().resume();
        StandIn.waitFor(() -> list.getAdapter() != first);
        assertEquals(rows, list.getAdapter().getItemCount());
    }

    @Test
    public void theSearchEngineFindsAUserByNameAndACompanyGroupAsSuch() throws Exception {
        StandIn.newUser("Dora Quintana");
        String[] owner = StandIn.newUser("Grupo Quintana");
        // A company owned by the second user with the same name, so one query matches both users
        // and the company.
        StandIn.add("companies", "company_id", StandIn.row("company_user_id", owner[0], "company_name", "Grupo Quintana", "company_type_id", "3",
                "company_picture_url", "", "company_cover_url", "", "company_tabs", "1"));
        SearchEngineActivity search = open(home(10.0, 10.0).get(), R.id.button_search, SearchEngineActivity.class);
        ((SearchView) search.findViewById(2131297243)).setQuery("Quintana", true);
        StandIn.waitFor(() -> Screens.shows(search, "Dora Quintana") && Screens.shows(search, "Grupo Quintana"));
        // The company's row must carry the company description text, so it is shown as a company
        // and not as a plain user.
        assertTrue(Screens.shows(search, search.getString(R.string.description_company_2_tickers)));
    }

    private static Set<LatLng> positions(SupportMapFragment map) {
        // Collects the positions into a set, so the comparison ignores marker order. LatLng values
        // compare by their coordinates.
        Set<LatLng> positions = new HashSet<>();
        for (Marker marker : map.getMap().getMarkers()) positions.add(marker.getPosition());
        return positions;
    }

    @Test
    public void theZonesMapGetsAMarkerForEachNearZoneAndChangingZoneAndBackLoadsItAtHome() throws Exception {
        // Three zones of radius 80, two near and one about a degree north, plus a wider zone the
        // user stands in. Tocks go to one near zone and to that own zone, so each home load shows
        // only one of them.
        JsonObject near = zoneAt("Zona Mercado", 12.001, 12.0, "80");
        zoneAt("Zona Puerto", 12.005, 12.0, "80");
        zoneAt("Zona Lejana", 13.0, 12.0, "80");
        JsonObject own = zoneAt("Zona Centro", 11.994, 12.0, "1000"); // the zone the user stands in
        String[] seller = StandIn.newUser("Vendedora");
        for (String[] tock : new String[][]{{near.get("company_id").getAsString(), "Ofertas del mercado"}, {own.get("company_id").getAsString(), "Menú del centro"}}) {
            // tock_zonescompany_id ties each tock to its zone and is encoded the same way as the
            // content.
            StandIn.call(5, "uid", seller[0], "token", seller[1], "tock_content_type_id", "1", "tock_type_id", "2", "tock_latitude", "12.001",
                    "tock_longitude", "12.0", "duration_id", "3", "tock_zonescompany_id", StandIn.encode(tock[0]), "tock_content", StandIn.encode(tock[1]));
        }
        ActivityController<MainActivity> home = home(12.0, 12.0);
        MainNearZonesActivity zones = open(home.get(), R.id.button_near_zones, MainNearZonesActivity.class);
        NearZonesFragment fragment = (NearZonesFragment) zones.getSupportFragmentManager().findFragmentById(R.id.a1_near_zones_fragment);
        SupportMapFragment map = (SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(R.id.near_map);
        // Waits for the map and its first markers. The expected set leaves out the distant zone at
        // latitude 13.0.
        StandIn.waitFor(() -> map.getMap() != null && !map.getMap().getMarkers().isEmpty());
        assertEquals(new HashSet<>(Arrays.asList(new LatLng(12.001, 12.0), new LatLng(12.005, 12.0), new LatLng(11.994, 12.0))), positions(map));

        // once the map has stopped fetching zones (each answer gives the carousel a new adapter), the
        // carousel is swiped to the nearest zone and "Cambiar zona" confirmed
        RecyclerView carousel = zones.findViewById(R.id.list_bottom);
        Object[] adapter = {null};
        long[] since = {0};
        // Each time the carousel's adapter changes, the time is recorded. The wait ends only once
        // at least one child is shown and 3000 ms have passed with no new adapter.
        StandIn.waitFor(() -> {
            if (carousel.getAdapter() != adapter[0]) {
                adapter[0] = carousel.getAdapter();
                since[0] = System.currentTimeMillis();
            }
            return carousel.getChildCount() > 0 && System.currentTimeMillis() - since[0] > 3000;
        });
        // Idles the main looper for 5 simulated seconds, so delayed work on the carousel runs
        // before the fling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        carousel.fling(3000, 0);
        zones.findViewById(R.id.change_zone).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the dialog's positive action, which is expected to finish the zones screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(zones.isFinishing());
        // Pausing and resuming reloads the home for the chosen zone. Its tock must show and the
        // own zone's tock must not.
        home.pause().resume();
        StandIn.waitFor(() -> Screens.shows(home.get(), "Ofertas del mercado") && !Screens.shows(home.get(), "Menú del centro"));

        // "Ir a mi zona" brings the home back to the zone the user stands in
        MainNearZonesActivity again = open(home.get(), R.id.button_near_zones, MainNearZonesActivity.class);
        // NearZonesFragment.isClick is static. The test waits for it before pressing
        // go_to_my_zone.
        StandIn.waitFor(() -> NearZonesFragment.isClick);
        again.findViewById(R.id.go_to_my_zone).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the second confirmation, the reload shows the tock of the zone the user stands in.
        home.pause().resume();
        StandIn.waitFor(() -> Screens.shows(home.get(), "Menú del centro"));
    }
}
