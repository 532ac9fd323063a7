/*
 * End-to-end Robolectric tests of a company's profile screen. Each test seeds rows into the
 * StandIn server through add and company, then opens MainProfileActivity through profile or
 * openProfile with the extras a list would put. It then drives the views and checks what is shown,
 * or what the service holds afterwards. profile logs the user in, sets the position and builds
 * MainActivity before the profile. build holds the app's network thread until the activity is set
 * up, so the first layout comes before any answer. tap finds a list row by its text, next builds
 * the activity the last click started, and relation reads a flag back from the service.
 */
package com.renriza.fragments.profiles.company;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.JsonObject;
import com.koushikdutta.ion.Ion;
import com.renriza.MainActivity;
import com.renriza.R;
import com.renriza.SelectProductActivity;
import com.renriza.activitys.MainProfileActivity;
import com.renriza.activitys.ProductActivity;
import com.renriza.activitys.RoutesActivity;
import com.renriza.activitys.ServiceActivity;
import com.renriza.testing.Screens;
import com.renriza.testing.StandIn;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Each test makes its own users and company through newUser and company rather than sharing rows
 * with other tests.
 */
@RunWith(RobolectricTestRunner.class)
public class CompanyProfileTest {

    @BeforeClass
    public static void server() throws Exception {
        // Runs once before the tests of the class, because every helper below talks to the server
        // that start sets up.
        StandIn.start();
    }


    /**
     * Builds one row from alternating column, value pairs and inserts it into table. It returns
     * the idKey column of the row StandIn.add gives back, as a string. For example, a categories
     * row returns its companycategory_id, which the next row uses as product_category_id.
     */
    static String add(String table, String idKey, String... pairs) throws Exception {
        return StandIn.add(table, idKey, StandIn.row(pairs)).get(idKey).getAsString();
    }

    /** A company of the service with its account; returns {company id, owner user id}. */
    static String[] company(String name, String tabs) throws Exception {
        // newUser's result is used as {user id, token} throughout (me[0] is sent as uid, me[1] as
        // token); only the id is kept here, as the owner.
        String[] owner = StandIn.newUser(name);
        // Every company gets company_real "1" and a logo URL. tabs is stored as passed, a
        // comma-separated list such as "2,3,6,7", and the tests pass the same list to openProfile
        // as companyTabs.
        String id = add("companies", "company_id", "company_user_id", owner[0], "company_name", name, "company_tabs", tabs,
                "company_real", "1", "company_logo_url", "http://media.example/media/default.png");
        return new String[]{id, owner[0]};
    }

    /** The user, logged in at home, opens the company's profile as the lists of companies open it. */
    static MainProfileActivity openProfile(String[] me, String companyId, String tabs) throws Exception {
        // Opens at the fixed position 20.67, -103.35 with profileType 1, idProfileCompany and
        // companyTabs; the first test also places its branch at this position.
        MainProfileActivity profile = profile(me, 20.67, -103.35, "profileType", 1, "idProfileCompany", companyId, "companyTabs", tabs);
        // Returns only once the loader container is GONE, so the tests' later clicks and lookups
        // act on the filled-in profile rather than on the loading state.
        StandIn.waitFor(() -> profile.findViewById(R.id.loader_container_profile).getVisibility() == View.GONE);
        return profile;
    }

    /** The user, logged in at home at a position, opens a profile with the extras a list puts (key, value pairs). */
    static MainProfileActivity profile(String[] me, double latitude, double longitude, Object... extras) throws Exception {
        // Login and position are set before MainActivity is built, and its loaderPage is waited
        // out before the profile opens, as when a user reaches a profile from home; home also
        // serves as the Intent's context.
        Screens.logIn(me);
        Screens.at(latitude, longitude);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIn.waitFor(() -> MainActivity.loaderPage.getVisibility() == View.GONE);
        Intent intent = new Intent(home, MainProfileActivity.class);
        // Walks extras two at a time as key, value; the i + 1 < length test drops a trailing key
        // that has no value. Integer values go in as int extras and any other value is cast to
        // String, so another type throws ClassCastException. For example, ("profileType", 1,
        // "idPlace", "9") gives one int extra and one String extra.
        for (int i = 0; i + 1 < extras.length; i += 2) {
            if (extras[i + 1] instanceof Integer) intent.putExtra((String) extras[i], (int) (Integer) extras[i + 1]);
            else intent.putExtra((String) extras[i], (String) extras[i + 1]);
        }
        // Uses build rather than a plain buildActivity, so the profile's first layout comes before
        // any answer from the service.
        return build(MainProfileActivity.class, intent);
    }

    /**
     * Builds and shows an activity as on a device, where its first layout comes before the
     * service's answers: the app's network thread waits until the activity is shown (the stand-in
     * answers at once).
     */
    static <T extends Activity> T build(Class<T> type, Intent intent) {
        CountDownLatch shown = new CountDownLatch(1);
        // Posts a task to Ion's server thread that blocks there until the latch opens. Requests
        // the activity starts during setup queue behind it, and their answers cannot arrive before
        // setup returns.
        Ion.getDefault(RuntimeEnvironment.getApplication()).getServer().post(() -> {
            try {
                // Capped at 10 seconds, so the network thread is not held indefinitely; an
                // interrupt also ends the wait, and the exception is dropped.
                shown.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
        });
        try {
            return Robolectric.buildActivity(type, intent).setup().get();
        } finally {
            // In finally, so the network thread is released even when setup throws.
            shown.countDown();
        }
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity takes the Intent off the shadow's list, so a second call sees the
        // activity started after it. The class built is the one passed as type, whatever the
        // Intent names.
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** Taps the row of a list (a RecyclerView or a grid) under root that shows a text. */
    static void tap(View root, String text) {
        View row = rowShowing(root, text);
        // Fails with an AssertionError naming the text instead of a NullPointerException on the
        // click.
        if (row == null) throw new AssertionError("no row shows " + text);
        row.performClick();
    }

    private static View rowShowing(View view, String text) {
        // Prunes non-groups and any view not VISIBLE, so rows inside INVISIBLE or GONE containers,
        // such as other pager pages, are never matched.
        if (!(view instanceof ViewGroup) || view.getVisibility() != View.VISIBLE) return null;
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // A child counts as a row only when its direct parent is a RecyclerView or AdapterView
            // and one of its texts equals text as a whole string. The child is checked before its
            // subtree is searched, so the outermost and first matching row in child order wins.
            if ((group instanceof RecyclerView || group instanceof AdapterView) && Screens.texts(child).contains(text)) return child;
            View found = rowShowing(child, text);
            if (found != null) return found;
        }
        return null;
    }

    /** A flag of the caller's relation to the company, as the service holds it. */
    static String relation(String[] me, String companyId, String flag) {
        // Asks the service for the caller's user data with data_company "1" for this company. It
        // walks ws_response.user.data_company.relation and returns the flag as a string, for
        // example "1" or "0" for is_favorite.
        try {
            return StandIn.call(111, "uid", me[0], "token", me[1], "data_company", "1", "company_id", companyId)
                    .getAsJsonObject("ws_response").getAsJsonObject("user").getAsJsonObject("data_company")
                    .getAsJsonObject("relation").get(flag).getAsString();
        } catch (Exception e) {
            // Any failure becomes an AssertionError, including a missing key, which surfaces as a
            // NullPointerException from the chained lookups; callers such as the waitFor
            // conditions need no throws clause.
            throw new AssertionError(e);
        }
    }

    @Test
    public void aCompanyProfileShowsItsBranchesProductsServicesAndRoutes() throws Exception {
        String[] company = company("Café Aroma", "2,3,6,7");
        add("companysubsidiaries", "companysubsidiary_id", "companysubsidiary_company_id", company[0],
                "companysubsidiary_name", "Aroma Centro", "companysubsidiary_latitude", "20.67", "companysubsidiary_longitude", "-103.35");
        String drinks = add("categories", "companycategory_id", "companycategory_company_id", company[0], "companycategory_name", "Bebidas");
        add("products", "product_id", "product_category_id", drinks, "product_name", "Café de olla", "product_price", "$35");
        // This category differs from the first only by companycategory_type_id "3". The test
        // expects it on page 3, and tapping it opens ServiceActivity rather than
        // SelectProductActivity.
        String workshops = add("categories", "companycategory_id", "companycategory_company_id", company[0],
                "companycategory_name", "Talleres", "companycategory_type_id", "3");
        add("services", "service_id", "service_category_id", workshops, "service_name", "Cata de café");
        // A route is a routes row keyed by company_id, with its name in company_name and its owner
        // in route_company_id.
        add("routes", "company_id", "route_company_id", company[0], "company_name", "Ruta del grano");

        MainProfileActivity profile = openProfile(StandIn.newUser("Rosa Díaz"), company[0], "2,3,6,7");
        ViewPager pages = profile.findViewById(R.id.viewpager);
        // Page order expected for tabs "2,3,6,7": page 0 the products category, 1 the branch, 2
        // the route, 3 the services category.
        String[] shown = {"Bebidas", "Aroma Centro", "Ruta del grano", "Talleres"};
        for (int tab = 0; tab < shown.length; tab++) {
            // Each page's text is awaited after selecting it, since a page's list may fill only
            // after the switch.
            pages.setCurrentItem(tab);
            String text = shown[tab];
            StandIn.waitFor(() -> Screens.shows(profile, text));
        }

        // Returns to page 0 and waits again before tapping, because tap searches only VISIBLE
        // containers and needs the row to exist.
        pages.setCurrentItem(0);
        StandIn.waitFor(() -> Screens.shows(profile, "Bebidas"));
        tap(profile.getWindow().getDecorView(), "Bebidas");
        SelectProductActivity products = next(profile, SelectProductActivity.class);
        // Both the name and the price of the seeded product must appear on the products screen.
        StandIn.waitFor(() -> Screens.shows(products, "Café de olla") && Screens.shows(products, "$35"));

        pages.setCurrentItem(3);
        StandIn.waitFor(() -> Screens.shows(profile, "Talleres"));
        tap(profile.getWindow().getDecorView(), "Talleres");
        ServiceActivity service = next(profile, ServiceActivity.class);
        StandIn.waitFor(() -> Screens.shows(service, "Cata de café"));
    }

    @Test
    public void openingAProductShowsItsPhotos() throws Exception {
        String[] company = company("Panadería Lupita", "2");
        String bread = add("categories", "companycategory_id", "companycategory_company_id", company[0], "companycategory_name", "Pan dulce");
        String concha = add("products", "product_id", "product_category_id", bread, "product_name", "Concha",
                "product_description", "Pan de vainilla recién horneado");
        for (int i = 1; i <= 3; i++) {
            add("productphotos", "productphoto_id", "productphoto_product_id", concha, "productphoto_image_url", "http://media.example/media/concha" + i + ".jpg");
        }
        Screens.logIn(StandIn.newUser("Elena Ríos"));
        // Opens the category screen directly with coid, catid, name and fromCompany set by hand,
        // skipping the profile; companysubsidiary_id receives the company's id.
        Intent category = new Intent(RuntimeEnvironment.getApplication(), SelectProductActivity.class);
        category.putExtra("coid", company[0]);
        category.putExtra("companysubsidiary_id", company[0]);
        category.putExtra("catid", bread);
        category.putExtra("name", "Pan dulce");
        category.putExtra("fromCompany", true);
        SelectProductActivity products = Robolectric.buildActivity(SelectProductActivity.class, category).setup().get();
        StandIn.waitFor(() -> Screens.shows(products, "Concha"));

        tap(products.getWindow().getDecorView(), "Concha");
        ProductActivity product = next(products, ProductActivity.class);
        StandIn.waitFor(() -> Screens.shows(product, "Pan de vainilla recién horneado"));
        RecyclerView photos = product.findViewById(R.id.list_photos);
        // The three seeded photos must give three adapter items and three indicator children, one
        // for each photo.
        assertEquals(3, photos.getAdapter().getItemCount());
        assertEquals(3, ((ViewGroup) product.findViewById(R.id.indicator)).getChildCount());
    }

    @Test
    public void addingTheCompanyToFavouritesAndRemovingItIsStored() throws Exception {
        String[] company = company("Librería Sol", "2");
        String[] me = StandIn.newUser("Tomás Vega");
        MainProfileActivity profile = openProfile(me, company[0], "2");
        // The same button toggles: the first click must store is_favorite "1" and the second "0";
        // the waits check the service, not the button's look.
        profile.findViewById(R.id.button_favorite).performClick();
        StandIn.waitFor(() -> relation(me, company[0], "is_favorite").equals("1"));
        profile.findViewById(R.id.button_favorite).performClick();
        StandIn.waitFor(() -> relation(me, company[0], "is_favorite").equals("0"));
    }

    @Test
    public void aRouteShowsItsStations() throws Exception {
        String[] company = company("Transportes Luna", "6");
        String route = add("routes", "company_id", "route_company_id", company[0], "company_name", "Ruta 5");
        // road_color is hex without '#', and road_available is "1".
        String road = add("roads", "road_id", "road_route_id", route, "road_name", "Centro - Norte", "road_color", "FF8800",
                "road_available", "1", "road_horario", "6:00 - 22:00");
        // Each station is a branch of the company, linked to the road by a stops row; they are
        // inserted in the order Plaza Mayor, Mercado, Terminal Norte.
        for (String station : new String[]{"Plaza Mayor", "Mercado", "Terminal Norte"}) {
            String id = add("companysubsidiaries", "companysubsidiary_id", "companysubsidiary_company_id", company[0], "companysubsidiary_name", station);
            add("stops", "stop_id", "stop_road_id", road, "stop_companysubsidiary_id", id);
        }
        MainProfileActivity profile = openProfile(StandIn.newUser("Sara Gil"), company[0], "6");
        StandIn.waitFor(() -> Screens.shows(profile, "Ruta 5"));
        tap(profile.getWindow().getDecorView(), "Ruta 5");
        RoutesActivity routes = next(profile, RoutesActivity.class);
        StandIn.waitFor(() -> Screens.shows(routes, "Centro - Norte"));
        tap(routes.getWindow().getDecorView(), "Centro - Norte");
        StandIn.waitFor(() -> Screens.shows(routes, "Terminal Norte"));
        String shown = String.join("|", Screens.texts(routes.getWindow().getDecorView()));
        // Joins every shown text with "|" and compares indexOf positions, so the stations must
        // appear in insertion order; the joined text is the failure message.
        assertTrue(shown, shown.indexOf("Plaza Mayor") < shown.indexOf("Mercado") && shown.indexOf("Mercado") < shown.indexOf("Terminal Norte"));
    }

    @Test
    public void aStationsProfileListsTheRoutesThatStopThere() throws Exception {
        String[] company = company("Metro Sur", "6");
        String route = add("routes", "company_id", "route_company_id", company[0], "company_name", "Línea 3");
        String road = add("roads", "road_id", "road_route_id", route, "road_name", "Sur - Centro", "road_color", "0088FF",
                "road_available", "1", "road_horario", "5:00 - 23:00");
        String station = add("companysubsidiaries", "companysubsidiary_id", "companysubsidiary_company_id", company[0], "companysubsidiary_name", "Estación Sur");
        add("stops", "stop_id", "stop_road_id", road, "stop_companysubsidiary_id", station);
        // CompanyRoutes is static and outlives a test within one JVM, so without this reset the
        // outcome could depend on which tests ran before.
        PlacesProfileFragment.CompanyRoutes = null; // as in a process that has opened no branch with a routes tab
        // as a company's branch list opens one of its branches
        MainProfileActivity profile = profile(StandIn.newUser("Olga Ruiz"), 19.43, -99.13, "profileType", 3, "idProfileCompany", station,
                "idPlace", station, "companySubsidiaryTabs", "8", "placeImage360", "", "placeId", "");
        // The station's id serves as both idProfileCompany and idPlace, with companySubsidiaryTabs
        // "8"; the route must be reached through the stop row alone.
        StandIn.waitFor(() -> Screens.shows(profile, "Línea 3"));
    }

    @Test
    public void theActionButtonUnfollowsAndUnblocksTheCompanysAccount() throws Exception {
        String[] me = StandIn.newUser("Iván Mora");
        String[] company = company("Gimnasio Fuerza", "2");
        MainProfileActivity profile = openProfile(me, company[0], "2");
        profile.findViewById(R.id.action_profile).performClick();
        // action_profile toggles following: the first click must store is_following "1" and the
        // second "0".
        StandIn.waitFor(() -> relation(me, company[0], "is_following").equals("1"));
        profile.findViewById(R.id.action_profile).performClick();
        StandIn.waitFor(() -> relation(me, company[0], "is_following").equals("0"));

        // Passes foreign_id as the owner's user id (company[1], not the company id) before a fresh
        // profile is opened. On that profile, action_profile is then expected to bring is_locked
        // to "0".
        StandIn.call(130, "uid", me[0], "token", me[1], "foreign_id", company[1], "type_id", "0");
        MainProfileActivity blocked = openProfile(me, company[0], "2");
        blocked.findViewById(R.id.action_profile).performClick();
        StandIn.waitFor(() -> relation(me, company[0], "is_locked").equals("0"));
    }
}
