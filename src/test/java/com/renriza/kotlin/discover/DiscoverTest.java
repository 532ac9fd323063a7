/*
 * Tests of the Discover screen and of the profile pages reached from it, run under Robolectric
 * against StandIn, which is started once for the class. Each test seeds rows with StandIn.newUser
 * and StandIn.add, then logs a user in and sets their position through Screens. It opens the home
 * and clicks a bottom-bar button, then builds the target activity from the Intent that click
 * started. Results arrive asynchronously, so checks poll with StandIn.waitFor, either until a
 * screen shows a text or until a StandIn.call response reflects the action. market builds the
 * company with categorized places that the last two tests share.
 */
package com.renriza.kotlin.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.SearchView;

import com.google.gson.JsonObject;
import com.renriza.MainActivity;
import com.renriza.R;
import com.renriza.activitys.MainProfileActivity;
import com.renriza.kotlin.activities.finder.SearchActivity;
import com.renriza.kotlin.fragment.discover.InterestFragment;
import com.renriza.kotlin.fragment.discover.SearchingFragment;
import com.renriza.testing.Drawn;
import com.renriza.testing.Screens;
import com.renriza.testing.StandIn;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Discover: search and follow, interests, a found company's places by category. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {

    /**
     * Runs once before any test of the class, so rows one test adds are still there for the next;
     * every test here makes its own users.
     */
    @BeforeClass
    public static void server() throws Exception {
        StandIn.start();
    }


    /**
     * Reads a column of a row returned by StandIn.add as a string, such as the key the row was
     * stored under; Gson's get returns null for an absent key, so a missing column fails here with
     * a NullPointerException.
     */
    private static String id(JsonObject row, String key) {
        return row.get(key).getAsString();
    }

    /** What a button of the home's bottom bar starts, for a user standing at a position. */
    private static Intent fromHome(String[] me, double latitude, double longitude, int button) throws Exception {
        // Login and position are set before the home is built, so its setup already sees them.
        Screens.logIn(me);
        Screens.at(latitude, longitude);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(button).performClick();
        // Returns the Intent the click started, or null if the click started nothing.
        return shadowOf(home).getNextStartedActivity();
    }

    /** Discover, opened from the home's bottom bar by a user standing at a position. */
    private static DiscoverActivity discover(String[] me, double latitude, double longitude) throws Exception {
        // Discover is built from the Intent the home's own button started, so it gets whatever
        // extras the home puts on it rather than a bare Intent.
        return Robolectric.buildActivity(DiscoverActivity.class, fromHome(me, latitude, longitude, R.id.container_find)).setup().get();
    }

    /** Types a text in Discover's search; the list its results show in. */
    private static RecyclerView search(DiscoverActivity discover, String text) throws Exception {
        // The search view only exists after the search button is pressed, hence the wait before it
        // is looked up.
        discover.findViewById(R.id.search).performClick();
        StandIn.waitFor(() -> discover.findViewById(R.id.search_view) != null);
        ((SearchView) discover.findViewById(R.id.search_view)).setQuery(text, false);
        // The fragment is found by the tag of its class name, and the results are read from its
        // popular page's user list; the list is returned at once, so callers must still wait for
        // rows to appear.
        SearchingFragment searching = (SearchingFragment) discover.getSupportFragmentManager().findFragmentByTag(SearchingFragment.class.getName());
        return searching.getPopularPage().getView().findViewById(R.id.list_users);
    }

    /** The row of a list that shows a text. */
    private static View rowWith(RecyclerView list, String text) {
        // Only attached children are checked, so a row scrolled out of the RecyclerView's layout
        // is not found; the first matching row wins, and null means none matched.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Screens.texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        return null;
    }

    /**
     * Asks as me for data about another user and walks ws_response, then user, data_user and
     * relation; a missing level makes getAsJsonObject return null and the chain throw.
     */
    private static JsonObject relation(String[] me, String other) throws Exception {
        return StandIn.call(111, "uid", me[0], "token", me[1], "data_user", "1", "user_id", other)
                .getAsJsonObject("ws_response").getAsJsonObject("user").getAsJsonObject("data_user").getAsJsonObject("relation");
    }

    /**
     * Checked exceptions are rethrown unchecked so this can be used inside a waitFor lambda; the
     * check is a substring of the whole response text, so the name anywhere in the answer counts.
     */
    private static boolean mine(String[] me, String interest) {
        try {
            return StandIn.call(52, "uid", me[0], "token", me[1], "data_interest_me", "1").toString().contains(interest);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void searchingANameFindsThatUserAndACompanyAndFollowingFromTheResultIsStored() throws Exception {
        // A person and a company are seeded with names that share the searched word, so a single
        // query should list both kinds of result.
        String[] person = StandIn.newUser("Elena Bastida");
        String[] owner = StandIn.newUser("Café Bastida");
        StandIn.add("companies", "company_id", StandIn.row("company_user_id", owner[0], "company_name", "Café Bastida",
                "company_type_id", "1", "company_picture_url", "", "company_cover_url", "", "company_tabs", "1"));
        String[] me = StandIn.newUser("Quien Descubre");
        DiscoverActivity discover = discover(me, 20.0, 20.0);
        RecyclerView results = search(discover, "Bastida");
        // Both rows must be present before clicking, because rowWith returns null for a row that
        // has not yet been laid out.
        StandIn.waitFor(() -> rowWith(results, "Elena Bastida") != null && rowWith(results, "Café Bastida") != null);

        rowWith(results, "Elena Bastida").findViewById(R.id.follow).performClick();
        // The lambda wraps relation's checked exception; the poll succeeds once the stored
        // relation's is_following reads "1".
        StandIn.waitFor(() -> {
            try {
                return relation(me, person[0]).get("is_following").getAsString().equals("1");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    @Test
    public void theFavoriteCompaniesBringTheirNextPageWhenTheLastOneShows() throws Exception {
        String[] me = StandIn.newUser("Fiel Cliente");
        // Eleven favorite companies make a first page of ten plus one left over.
        for (int i = 0; i < 11; i++) {
            String[] owner = StandIn.newUser("Tienda " + i);
            StandIn.add("companies", "company_id", StandIn.row("company_user_id", owner[0], "company_name", "Tienda " + i, "company_real", "1"));
            StandIn.add("favorites", "favorite_id", StandIn.row("user_id", me[0], "foreign_id", owner[0]));
        }
        DiscoverActivity discover = discover(me, 20.0, 20.0);
        RecyclerView favorites = discover.findViewById(R.id.list_favorites);
        // The first page brings ten: the adapter must exist and hold exactly ten before scrolling.
        StandIn.waitFor(() -> favorites.getAdapter() != null && favorites.getAdapter().getItemCount() == 10);
        // Scrolling to position 9 shows the tenth, last loaded row, which should fetch the next
        // page and bring the count to 11.
        favorites.scrollToPosition(9);
        StandIn.waitFor(() -> favorites.getAdapter().getItemCount() == 11);
    }

    @Test
    public void leavingTheSearchAtOnceKeepsDiscoverShowing() throws Exception {
        DiscoverActivity discover = discover(StandIn.newUser("Quien Vuelve"), 20.0, 20.0);
        discover.findViewById(R.id.search).performClick();
        // Idling lets the click's fragment change run before back is pressed, so back acts on an
        // opened search.
        shadowOf(Looper.getMainLooper()).idle();
        discover.onBackPressed();
        // Three hundred milliseconds of looper time let delayed work queued by the back press
        // finish before the search button's visibility is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(discover.findViewById(R.id.search).isShown());
    }

    @Test
    public void aNewUserChoosesFirstInterestsFromTheProfilesAddItemDiscoverListsThemAndOneIsTakenAway() throws Exception {
        // Two interests are seeded so that one can be removed later while the other stays.
        StandIn.add("interests", "interest_id", StandIn.row("interest_name", "Senderismo", "interest_color", "3A7D44",
                "interest_iconography_id", "1", "interest_category_id", "1"));
        StandIn.add("interests", "interest_id", StandIn.row("interest_name", "Escalada", "interest_color", "E94F37",
                "interest_iconography_id", "1", "interest_category_id", "1"));
        String[] me = StandIn.newUser("Quien Elige");
        // Drawn.open lets the profile draw its first frame before any network answer arrives, so
        // its tabs exist when the data comes.
        MainProfileActivity profile = Drawn.open(MainProfileActivity.class, fromHome(me, 21.0, 21.0, R.id.container_profile)).get();
        StandIn.waitFor(() -> Screens.shows(profile, "Quien Elige"));
        ((TabLayout) profile.findViewById(R.id.tabs)).getTabAt(1).select();
        StandIn.waitFor(() -> Screens.shows(profile, "Añadir interés"));
        rowWith(profile.findViewById(R.id.list_), "Añadir interés").performClick();
        StandIn.waitFor(() -> Screens.shows(profile, "Escalada"));
        // The interest list is read from InterestFragment's view, looked up by its class-name tag;
        // this same list is reused at the end of the test.
        RecyclerView interests = profile.getSupportFragmentManager().findFragmentByTag(InterestFragment.class.getName()).getView().findViewById(R.id.list);

        // Each choice is confirmed through the server before the next click.
        rowWith(interests, "Senderismo").performClick();
        StandIn.waitFor(() -> mine(me, "Senderismo"));
        rowWith(interests, "Escalada").performClick();
        StandIn.waitFor(() -> mine(me, "Escalada"));
        // Discover opens at the same position as the profile while the profile activity is still
        // alive.
        DiscoverActivity discover = discover(me, 21.0, 21.0);
        StandIn.waitFor(() -> Screens.shows(discover, "Senderismo") && Screens.shows(discover, "Escalada"));
        // Clicking an already chosen interest again in the profile's list should remove it, and
        // the poll waits until the server's list no longer contains it.
        rowWith(interests, "Escalada").performClick();
        StandIn.waitFor(() -> !mine(me, "Escalada"));
    }

    /**
     * A company with two categories of places, each with one place, the second at the branch of another company,
     * opened from Discover's search: its profile.
     */
    private static MainProfileActivity market(String name) throws Exception {
        String[] owner = StandIn.newUser(name);
        // The company sits at the buyer's position, 22.0 by 22.0.
        String company = id(StandIn.add("companies", "company_id", StandIn.row("company_user_id", owner[0], "company_name", name, "company_color", "",
                "company_latitude", "22.0", "company_longitude", "22.0", "company_tabs", "5")), "company_id");
        String food = id(StandIn.add("categories", "companycategory_id", StandIn.row("companycategory_company_id", company, "companycategory_name", "Comida",
                "companycategory_type_id", "2", "companycategory_color", "")), "companycategory_id");
        String clothes = id(StandIn.add("categories", "companycategory_id", StandIn.row("companycategory_company_id", company, "companycategory_name", "Ropa",
                "companycategory_type_id", "2", "companycategory_color", "")), "companycategory_id");
        // A second company owns the branch of the second place, while that place still points at
        // the market through place_company_id.
        String shop = id(StandIn.add("companies", "company_id", StandIn.row("company_user_id", StandIn.newUser("Boutique Ana")[0], "company_name", "Boutique Ana")), "company_id");
        // Each entry gives a place name, its category key and the company whose branch it is.
        String[][] places = {{"Tacos Pepe", food, company}, {"Moda Ana", clothes, shop}};
        for (String[] place : places) {
            // Branches and places sit 0.001 degrees of latitude north of the company, roughly 111
            // meters.
            String branch = id(StandIn.add("companysubsidiaries", "companysubsidiary_id", StandIn.row("companysubsidiary_name", place[0], "companysubsidiary_image_url", "",
                    "companysubsidiary_image_cover_url", "", "companysubsidiary_latitude", "22.001", "companysubsidiary_longitude", "22.0",
                    "companysubsidiary_company_id", place[2])), "companysubsidiary_id");
            StandIn.add("places", "place_id", StandIn.row("place_companysubsidiary_id", branch, "place_company_id", company, "place_category_id", place[1],
                    "place_category_name", "", "place_latitude", "22.001", "place_longitude", "22.0", "place_name_id", "0"));
        }
        DiscoverActivity discover = discover(StandIn.newUser("Quien Compra"), 22.0, 22.0);
        RecyclerView results = search(discover, name);
        StandIn.waitFor(() -> rowWith(results, name) != null);
        rowWith(results, name).performClick();
        // The profile is built from the Intent that clicking the search result started.
        MainProfileActivity profile = Robolectric.buildActivity(MainProfileActivity.class, shadowOf(discover).getNextStartedActivity()).setup().get();
        // Waiting for both place names and the second category's chip means the places tab has
        // loaded before the profile is returned.
        StandIn.waitFor(() -> Screens.shows(profile, "Tacos Pepe") && Screens.shows(profile, "Moda Ana") && Screens.shows(profile, "Ropa"));
        return profile;
    }

    @Test
    public void aCategoryChipOfACompanysPlacesTabListsOnlyThatCategorysPlaces() throws Exception {
        MainProfileActivity profile = market("Mercado Sol");
        // The chip is found by its category name in the category list.
        rowWith(profile.findViewById(R.id.placeCategoriesRecyclerView), "Ropa").performClick();
        // After filtering, the place of the other category must be gone and the chosen category's
        // place shown.
        StandIn.waitFor(() -> !Screens.shows(profile, "Tacos Pepe") && Screens.shows(profile, "Moda Ana"));
    }

    @Test
    public void thePlaceSearchListsThePlacesItsQueryAndACompanyChipFind() throws Exception {
        MainProfileActivity profile = market("Mercado Luna");
        profile.findViewById(R.id.searchButton).performClick();
        // The search screen is built from the Intent the profile's search button started.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        // the first list, and the outside places its last row asks for, have come before the query is typed
        long opened = System.currentTimeMillis();
        // Besides the first place appearing, two seconds must pass so that later answers do not
        // overwrite the typed query's results.
        StandIn.waitFor(() -> Screens.shows(search, "Tacos Pepe") && System.currentTimeMillis() - opened > 2000);
        ((EditText) search.findViewById(R.id.searchEditText)).setText("Moda");
        // Typing keeps only the place whose name matches the text.
        StandIn.waitFor(() -> Screens.shows(search, "Moda Ana") && !Screens.shows(search, "Tacos Pepe"));

        // the chip's places replace the list; the outside places near, which a search outside a zone
        // adds after them, may follow
        rowWith(search.findViewById(R.id.placeCategoriesRecyclerView), "Mercado Luna").performClick();
        // Only adapter position 0 is checked, since places found outside the zone may be appended
        // after the chip's places.
        RecyclerView results = search.findViewById(R.id.searchRecyclerView);
        StandIn.waitFor(() -> results.findViewHolderForAdapterPosition(0) != null
                && Screens.texts(results.findViewHolderForAdapterPosition(0).itemView).contains("Tacos Pepe"));
    }
}
