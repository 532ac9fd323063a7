/*
 * Tests ActivitiesActivity, the activity feed, against the StandIn service. Each test creates
 * users and their relations with StandIn calls, logs one in with Screens, and opens the screen
 * with Drawn.open. Results are checked both on screen and by asking the service for followers,
 * while waitFor covers the requests the screen makes asynchronously. One test follows back,
 * unfollows and switches to the friends tab; the other accepts and rejects follow requests on a
 * private profile.
 */
package com.renriza.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.renriza.R;
import com.renriza.testing.Drawn;
import com.renriza.testing.Screens;
import com.renriza.testing.StandIn;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivityFeedTest {

    @BeforeClass
    public static void server() throws Exception {
        StandIn.start();
    }

    private static JsonArray followers(String[] user) {
        // Returns the user's followers as the service reports them, read from
        // ws_response.user.data_followers of call 111 with data_followers set.
        return TockTest.ask(111, "uid", user[0], "token", user[1], "user_id", user[0], "data_followers", "1")
                .getAsJsonObject("ws_response").getAsJsonObject("user").getAsJsonArray("data_followers");
    }

    @Test
    public void aFollowShowsInMyFeedToFollowBackOrUnfollowAndTheNewTocksOfThoseIFollowInMyFriendsFeed() throws Exception {
        String[] ana = StandIn.newUser("Ana Activa");
        String[] bea = StandIn.newUser("Bea Atenta");
        // Gives ana a tock of her own, so the friends tab later has a new tock from someone bea
        // follows.
        StandIn.call(5, "uid", ana[0], "token", ana[1], "tock_content_type_id", "1", "tock_type_id", "1",
                "duration_id", "3", "tock_content", StandIn.encode("Mi tock"));
        // Call 15 from bea targeting ana, which ana's feed is then expected to show as a follow
        // ("te sigue").
        StandIn.call(15, "uid", bea[0], "token", bea[1], "vrs", "2", "user_id", ana[0], "type", "1");

        Screens.logIn(ana);
        ActivitiesActivity mine = Drawn.open(ActivitiesActivity.class).get();
        StandIn.waitFor(() -> Screens.shows(mine, "te sigue"));
        View follower = TockTest.row(mine, "Bea Atenta");
        assertTrue(Screens.texts(follower).contains(mine.getString(R.string.follow_back_string)));
        // Each click on the action image flips the row's label. The service's count of bea's
        // followers is then awaited at 1 and later back at 0, which shows the click reaches the
        // service and not only the view.
        follower.findViewById(R.id.action_image).performClick();
        assertTrue(Screens.texts(follower).contains(mine.getString(R.string.unfollow)));
        StandIn.waitFor(() -> followers(bea).size() == 1);
        follower.findViewById(R.id.action_image).performClick();
        assertTrue(Screens.texts(follower).contains(mine.getString(R.string.follow_back_string)));
        StandIn.waitFor(() -> followers(bea).size() == 0);

        Screens.logIn(bea);
        ActivitiesActivity friends = Drawn.open(ActivitiesActivity.class).get();
        // Switches to the other tab, where ana's new tock is expected because bea follows ana.
        friends.findViewById(R.id.other).performClick();
        StandIn.waitFor(() -> Screens.shows(friends, friends.getString(R.string.tiene_un_nuevo_tock)));
        assertTrue(Screens.texts(friends.findViewById(R.id.container)).contains("Ana Activa"));
    }

    @Test
    public void requestsToAPrivateProfileAreAcceptedOrRejectedFromTheRequestsScreen() throws Exception {
        String[] ana = StandIn.newUser("Ana Privada");
        String[] bea = StandIn.newUser("Bea Acepta");
        String[] cris = StandIn.newUser("Cris Rechaza");
        // Sets ana's user_privacity_profile to 1 before the two follows, so they arrive as
        // requests. For this call both the id and the value go through StandIn.encode.
        StandIn.call(61, "uid", ana[0], "token", ana[1], "vrs", "2", "user_id", StandIn.encode(ana[0]),
                "user_privacity_profile", StandIn.encode("1"));
        StandIn.call(15, "uid", bea[0], "token", bea[1], "vrs", "2", "user_id", ana[0], "type", "1");
        StandIn.call(15, "uid", cris[0], "token", cris[1], "vrs", "2", "user_id", ana[0], "type", "1");
        Screens.logIn(ana);

        ActivitiesActivity feed = Drawn.open(ActivitiesActivity.class).get();
        StandIn.waitFor(() -> feed.findViewById(R.id.content_solicitudes).getVisibility() == View.VISIBLE);
        // The counter reads 2, one for each request made above.
        assertEquals("2", ((TextView) feed.findViewById(R.id.solicitudes1)).getText().toString());
        // On this screen the view with id button_back opens the request list. The wait requires
        // both rows to be bound before they are looked up.
        feed.findViewById(R.id.button_back).performClick();
        StandIn.waitFor(() -> feed.findViewById(R.id.list_request_follow) != null
                && ((RecyclerView) feed.findViewById(R.id.list_request_follow)).getChildCount() == 2);
        RecyclerView list = feed.findViewById(R.id.list_request_follow);

        row(list, "Bea Acepta").findViewById(R.id.accept_request).performClick();
        // Each accept or reject removes a row. The counts are awaited one at a time, so the second
        // lookup runs on the updated list.
        StandIn.waitFor(() -> list.getChildCount() == 1);
        row(list, "Cris Rechaza").findViewById(R.id.reject_request).performClick();
        StandIn.waitFor(() -> list.getChildCount() == 0);

        JsonArray followers = followers(ana);
        // Only the accepted request ends up as a follower of ana.
        assertEquals(1, followers.size());
        assertEquals(bea[0], followers.get(0).getAsJsonObject().getAsJsonObject("user").get("user_id").getAsString());
    }

    private static View row(RecyclerView list, String name) {
        // Returns the first bound child whose texts contain the name. Rows not currently laid out
        // are not searched.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Screens.texts(list.getChildAt(i)).contains(name)) return list.getChildAt(i);
        }
        throw new AssertionError(name + " is not listed");
    }
}
