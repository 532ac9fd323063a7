/*
 * Exercises MainActivity's home feed under Robolectric against the StandIn service, which is
 * started once for the whole class. Each test seeds the service with users and tocks through
 * StandIn calls, then logs a user in and fixes a position with Screens. It builds the activity and
 * polls with StandIn.waitFor until the screen reaches the expected state, because the feed loads
 * asynchronously. The tests cover another user's tock in the feed, a tock handed over in launch
 * extras landing at the top, the no-data page for an empty feed, and a zone's branch and place
 * tabs paging to their end and opening the next screens.
 */
package com.renriza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonObject;
import com.renriza.activitys.MainProfileActivity;
import com.renriza.adapters.CompanySubsidiaryAdapter;
import com.renriza.adapters.PlacesAdapter;

import com.renriza.testing.Screens;
import com.renriza.testing.StandIn;
import com.renriza.unity.UnityPlayerActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {

    @BeforeClass
    public static void server() throws Exception {
        // Runs in @BeforeClass, so every test in the class shares one running service and all the
        // data earlier tests added. That is why each test creates fresh users and uses its own
        // positions instead of counting on an empty store.
        StandIn.start();
    }

    private static void publish(String[] author, String text) throws Exception {
        // Publishes with StandIn call 5, using author[0] as uid and author[1] as token, and passes
        // the text through StandIn.encode. The fixed latitude 19.43 and longitude -99.13 equal the
        // position the first two tests set with Screens.at, so the tock falls where the viewer
        // stands.
        StandIn.call(5, "uid", author[0], "token", author[1], "tock_content_type_id", "1", "tock_type_id", "2",
                "tock_latitude", "19.43", "tock_longitude", "-99.13", "duration_id", "3", "tock_content", StandIn.encode(text));
    }

    private static RecyclerView homeList(MainActivity home) {
        // Searches for the list inside the pager, so it returns the first page view that holds
        // R.id.list, which is not necessarily the tab on screen.
        return home.findViewById(R.id.viewpager).findViewById(R.id.list);
    }

    @Test
    public void theHomeFeedShowsWhatAnotherUserPublished() throws Exception {
        // The author is a different user from the one who logs in, so a pass shows that the feed
        // carries other users' tocks and not only one's own.
        String[] other = StandIn.newUser("Marta Ruiz");
        publish(other, "Concierto en la plaza esta noche");
        Screens.logIn(StandIn.newUser("Pablo Soto"));
        Screens.at(19.43, -99.13);

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIn.waitFor(() -> Screens.shows(home, "Concierto en la plaza esta noche"));
        // The loader must already be gone once content shows. loaderPage is read as a static field
        // of MainActivity, not through the home instance.
        assertEquals(View.GONE, MainActivity.loaderPage.getVisibility());
    }

    @Test
    public void aTextTockHandedOverByThePostFlowGoesToTheTopOfTheFeed() throws Exception {
        String[] me = StandIn.newUser("Eva Lima");
        // Stores an earlier tock for the same user so the feed has at least two rows, which makes
        // the check on row 0 a real test of ordering.
        publish(me, "Primero");
        Screens.logIn(me);
        Screens.at(19.43, -99.13);
        Intent post = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // post_tock set to true, together with the tock fields below, asks the home to publish the
        // tock itself. The empty media URL, thematic and users make it a plain text tock.
        post.putExtra("post_tock", true);
        post.putExtra("tock_media_url", "");
        post.putExtra("tock_content", "Recién publicado");
        post.putExtra("tock_content_type", "text");
        post.putExtra("tock_duration_id", "3");
        post.putExtra("tock_type_id", "1");
        post.putExtra("thematic_id", "");
        post.putExtra("users", "");
        MainActivity posting = Robolectric.buildActivity(MainActivity.class, post).setup().get();
        // Requires more than one child so the earlier tock is present too, and the new text must
        // sit in the child at index 0 above it.
        StandIn.waitFor(() -> homeList(posting).getChildCount() > 1
                && Screens.texts(homeList(posting).getChildAt(0)).toString().contains("Recién publicado"));
    }

    @Test
    public void anEmptyFeedShowsTheNoDataPage() throws Exception {
        Screens.logIn(StandIn.newUser("Nadie Sigue"));
        // A position far from every other test's tocks and zones, which share the same service, so
        // this new user's feed comes back empty.
        Screens.at(-33.0, 151.0);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIn.waitFor(() -> MainActivity.errorPage.getVisibility() == View.VISIBLE);
        // Looks the no-data text up by its string resource, so the check follows whatever wording
        // the resources hold.
        assertTrue(Screens.shows(home, home.getString(R.string.no_tocks_box)));
    }

    /** The pager's list whose adapter is of the type, scrolled to its end until it holds count rows and no more come. */
    private static RecyclerView scrolledToItsEnd(ViewPager pager, Class<?> type, int count) throws Exception {
        // Single-element arrays let the waitFor lambda keep state from one poll to the next,
        // because captured locals must be effectively final.
        RecyclerView[] list = {null};
        long[] full = {0};
        StandIn.waitFor(() -> {
            // The pager's children are searched for a list whose adapter is of the given type,
            // since a child's index need not match its tab. The search stops at the first match
            // and is not repeated on later polls.
            for (int i = 0; list[0] == null && i < pager.getChildCount(); i++) {
                RecyclerView each = pager.getChildAt(i).findViewById(R.id.list);
                if (each != null && type.isInstance(each.getAdapter())) list[0] = each;
            }
            if (list[0] == null || list[0].getAdapter().getItemCount() == 0) return false;
            // Each poll scrolls to the last row so the list goes on asking for its next page until
            // no more arrive.
            list[0].scrollToPosition(list[0].getAdapter().getItemCount() - 1);
            // The time count is first reached is stored only once. The wait ends only after 2000
            // ms more have passed, so a late page that pushes the size past count fails the
            // assertEquals below. For example, 12 rows are reached at time t, the poll at t+2100
            // ends the wait, and the size must still be 12.
            if (list[0].getAdapter().getItemCount() >= count && full[0] == 0) full[0] = System.currentTimeMillis();
            return full[0] > 0 && System.currentTimeMillis() - full[0] > 2000;
        });
        assertEquals(count, list[0].getAdapter().getItemCount());
        return list[0];
    }

    @Test
    public void aZonesBranchesAndPlacesTabsPageToTheirEndAndOpenABranchAPlaceAndItsARView() throws Exception {
        // A zone company with rad 30000 and company_tabs "2,3,4" at the user's position. The home
        // is then expected to show a pager of 4 pages.
        String zone = StandIn.add("companies", "company_id", StandIn.row("company_name", "Parque Industrial", "company_latitude", "25.67",
                "company_longitude", "-100.31", "rad", "30000", "company_tabs", "2,3,4", "company_augmented_reallity", "1")).get("company_id").getAsString();
        String last = null;
        // Twelve branches, each with one place, so both lists must page beyond their first load to
        // reach position 11. last keeps the id of the final branch for the profile check.
        for (int i = 1; i <= 12; i++) {
            JsonObject branch = StandIn.add("companysubsidiaries", "companysubsidiary_id", StandIn.row("companysubsidiary_company_id", zone,
                    "companysubsidiary_name", "Nave " + i, "companysubsidiary_image_url", "", "companysubsidiary_image_cover_url", "",
                    "companysubsidiary_latitude", "25.80", "companysubsidiary_longitude", "-100.31"));
            last = branch.get("companysubsidiary_id").getAsString();
            StandIn.add("places", "place_id", StandIn.row("place_companysubsidiary_id", last, "place_company_id", zone));
        }
        Screens.logIn(StandIn.newUser("Iris Mora"));
        Screens.at(25.67, -100.31);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = home.findViewById(R.id.viewpager);
        StandIn.waitFor(() -> pager.getAdapter().getCount() == 4);

        // Switches without animation. Page 2 is expected to hold the branch list and page 3 the
        // places list.
        pager.setCurrentItem(2, false);
        RecyclerView branches = scrolledToItsEnd(pager, CompanySubsidiaryAdapter.class, 12);
        branches.findViewHolderForAdapterPosition(11).itemView.performClick();
        // Clicking position 11 must start MainProfileActivity with the last branch's id in the
        // idProfileCompany extra.
        Intent profile = shadowOf(home).getNextStartedActivity();
        assertEquals(MainProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(last, profile.getStringExtra("idProfileCompany"));

        pager.setCurrentItem(3, false);
        RecyclerView places = scrolledToItsEnd(pager, PlacesAdapter.class, 12);
        places.findViewHolderForAdapterPosition(11).itemView.performClick();
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(DetailSimpleMdActivity.class.getName(), detail.getComponent().getClassName());
        // Builds the detail screen from the captured intent, as the system would start it, so its
        // go_place button can be clicked.
        DetailSimpleMdActivity place = Robolectric.buildActivity(DetailSimpleMdActivity.class, detail).setup().get();
        place.findViewById(R.id.go_place).performClick();
        Intent ar = shadowOf(place).getNextStartedActivity();
        assertEquals(UnityPlayerActivity.class.getName(), ar.getComponent().getClassName());
        // The AR screen must receive the place under place_id, with the same value the detail
        // screen got as lid.
        assertEquals(detail.getStringExtra("lid"), ar.getStringExtra("place_id"));
    }
}
