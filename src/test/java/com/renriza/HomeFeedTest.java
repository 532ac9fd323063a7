package com.renriza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renriza.testing.Screens;
import com.renriza.testing.StandIn;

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
        StandIn.start();
    }

    private static void publish(String[] author, String text) throws Exception {
        StandIn.call(5, "uid", author[0], "token", author[1], "tock_content_type_id", "1", "tock_type_id", "2",
                "tock_latitude", "19.43", "tock_longitude", "-99.13", "duration_id", "3", "tock_content", StandIn.encode(text));
    }

    private static RecyclerView homeList(MainActivity home) {
        return home.findViewById(R.id.viewpager).findViewById(R.id.list);
    }

    @Test
    public void theHomeFeedShowsWhatAnotherUserPublished() throws Exception {
        String[] other = StandIn.newUser("Marta Ruiz");
        publish(other, "Concierto en la plaza esta noche");
        Screens.logIn(StandIn.newUser("Pablo Soto"));
        Screens.at(19.43, -99.13);

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIn.waitFor(() -> Screens.shows(home, "Concierto en la plaza esta noche"));
        assertEquals(View.GONE, MainActivity.loaderPage.getVisibility());
    }

    @Test
    public void aTextTockHandedOverByThePostFlowGoesToTheTopOfTheFeed() throws Exception {
        String[] me = StandIn.newUser("Eva Lima");
        publish(me, "Primero");
        Screens.logIn(me);
        Screens.at(19.43, -99.13);
        Intent post = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        post.putExtra("post_tock", true);
        post.putExtra("tock_media_url", "");
        post.putExtra("tock_content", "Recién publicado");
        post.putExtra("tock_content_type", "text");
        post.putExtra("tock_duration_id", "3");
        post.putExtra("tock_type_id", "1");
        post.putExtra("thematic_id", "");
        post.putExtra("users", "");
        MainActivity posting = Robolectric.buildActivity(MainActivity.class, post).setup().get();
        StandIn.waitFor(() -> homeList(posting).getChildCount() > 1
                && Screens.texts(homeList(posting).getChildAt(0)).toString().contains("Recién publicado"));
    }

    @Test
    public void anEmptyFeedShowsTheNoDataPage() throws Exception {
        Screens.logIn(StandIn.newUser("Nadie Sigue"));
        Screens.at(-33.0, 151.0);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIn.waitFor(() -> MainActivity.errorPage.getVisibility() == View.VISIBLE);
        assertTrue(Screens.shows(home, home.getString(R.string.no_tocks_box)));
    }
}
