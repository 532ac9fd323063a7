/*
 * Robolectric tests of the tock feed and the screens it opens. Each test first creates users,
 * tocks and rows of service data through StandIn, as another device would. It then logs one user
 * in at a position, opens a screen, finds list rows by their text and clicks them, following each
 * started Intent with next. Outcomes on the service side are read back through ask, held and
 * relation, mostly inside StandIn.waitFor, because the app's requests finish asynchronously. Most
 * tests first wait for a row they expect to see before asserting that another row is absent, so a
 * feed that has not loaded yet cannot pass the check.
 */
package com.renriza.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.youtube.player.YouTubePlayerView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.koushikdutta.ion.Ion;
import com.renriza.MainActivity;
import com.renriza.MyApplication;
import com.renriza.R;
import com.renriza.costumview.VideoList;
import com.renriza.testing.Screens;
import com.renriza.testing.StandIn;
import com.renriza.unity.UnityPlayerActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TockTest {

    @BeforeClass
    public static void server() throws Exception {
        StandIn.start();
    }

    /** A tock published by another device at (lat, 10), in the zone when one is given; its id. */
    static String publish(String[] author, double lat, String type, String url, String text, String... more) throws Exception {
        // Each publish call fixes tock_type_id "2", longitude "10" and duration "3". Text and url
        // go through StandIn.encode, except that an empty url is sent as an empty string. List.of
        // gives an immutable list, so it is copied into an ArrayList before the extra pairs are
        // appended.
        List<String> fields = new ArrayList<>(List.of("uid", author[0], "token", author[1], "tock_content_type_id", type, "tock_type_id", "2",
                "tock_latitude", "" + lat, "tock_longitude", "10", "duration_id", "3", "tock_content", StandIn.encode(text),
                "tock_content_url", url.isEmpty() ? "" : StandIn.encode(url)));
        // Extra pairs go after the defaults without replacing them. A repeated key, such as
        // tock_type_id "1" in the thematic-chip test, is sent twice, and the service decides which
        // value holds.
        fields.addAll(List.of(more));
        // The new tock's id is read from ws_response.tock_id in the service's reply.
        return StandIn.call(5, fields.toArray(new String[0])).getAsJsonObject("ws_response").get("tock_id").getAsString();
    }

    /** The home of the user standing at (lat, 10). */
    static MainActivity home(String[] user, double lat) {
        // Session and position must both be set before setup, because setup runs the activity's
        // creation.
        Screens.logIn(user);
        Screens.at(lat, 10);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The row of one of the screen's lists that shows the text, once it is there. */
    static View row(Activity screen, String text) throws Exception {
        return row(screen.getWindow().getDecorView(), text);
    }

    static View row(View within, String text) throws Exception {
        // A one-element array lets the lambda store its result, since a local variable captured by
        // a lambda must be effectively final.
        View[] found = new View[1];
        StandIn.waitFor(() -> {
            // Each retry of the wait rescans all children of within and stops at the first match.
            // If within is not a ViewGroup, the loop never runs and the wait never succeeds.
            for (int i = 0; found[0] == null && within instanceof ViewGroup && i < ((ViewGroup) within).getChildCount(); i++) {
                found[0] = find(((ViewGroup) within).getChildAt(i), text);
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static View find(View view, String text) {
        // A match is a view whose parent is a RecyclerView and whose collected texts contain the
        // text, so a deeper TextView returns its whole row. The search goes depth-first in child
        // order, so rows of a list nested inside a row can be found by passing that row as within.
        if (view.getParent() instanceof RecyclerView && Screens.texts(view).toString().contains(text)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** The screen the user's action started. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from) throws Exception {
        // The Intent is consumed here, and its class is loaded by name. The unchecked cast means
        // the caller's declared type must match the started activity, or a ClassCastException
        // follows.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    static TockActivity tock(String[] user, String id) {
        Screens.logIn(user);
        // The Intent carries only tock_id; its component is set by class name because the Intent
        // is built without a Context.
        Intent intent = new Intent().putExtra("tock_id", id);
        return Robolectric.buildActivity(TockActivity.class, intent.setClassName("com.renriza", TockActivity.class.getName())).setup().get();
    }

    /** How many users the service lists as likers (data_tocklike) or viewers (data_tockview) of a tock. */
    static int held(String[] user, String tock, String list) {
        // The list name is sent with "1" as a request flag, and the answer is the size of the
        // array under that same name in the reply's tock. For example, one liker gives 1.
        return ask(105, "uid", user[0], "token", user[1], "tock_id", tock, list, "1")
                .getAsJsonObject("ws_response").getAsJsonObject("tock").getAsJsonArray(list).size();
    }

    /** A call to the service as another device makes it, within a wait. */
    static JsonObject ask(int ws, String... fields) {
        try {
            // Any failure is rethrown as an AssertionError, which fails the test and spares
            // callers such as held and relation a throws clause.
            return StandIn.call(ws, fields);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A row of the service's own data, from pairs of fields. */
    static String add(String table, String idKey, String... fields) throws Exception {
        JsonObject row = new JsonObject();
        // Fields are read as key and value pairs while i + 1 is in range, so a trailing key
        // without a value is dropped; ("a", "1", "b") adds only a=1.
        for (int i = 0; i + 1 < fields.length; i += 2) row.addProperty(fields[i], fields[i + 1]);
        // The returned id is the value under idKey in the row that StandIn.add gives back.
        return StandIn.add(table, idKey, row).get(idKey).getAsString();
    }

    /** How the service relates me to the other user (is_following, is_alert, is_locked...). */
    private static JsonObject relation(String[] me, String[] other) {
        return ask(111, "uid", me[0], "token", me[1], "user_id", other[0], "data_user", "1")
                .getAsJsonObject("ws_response").getAsJsonObject("user").getAsJsonObject("data_user").getAsJsonObject("relation");
    }

    /** The colour a feed row gives its thematic's chip. */
    private static int chip(View row) {
        // The chip background is a LayerDrawable; its layer with id R.id.text is a
        // GradientDrawable, and the default colour of that layer's ColorStateList is returned.
        LayerDrawable layers = (LayerDrawable) row.findViewById(R.id.content_thematic).getBackground();
        return ((GradientDrawable) layers.findDrawableByLayerId(R.id.text)).getColor().getDefaultColor();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void aTockOpenedFromTheFeedIsLikedAndItsAuthorSeesTheLiker() throws Exception {
        String[] author = StandIn.newUser("Rosa Vidal");
        String[] fan = StandIn.newUser("Tomás Gil");
        String id = publish(author, 1, "2", "http://media.example/media/plaza.jpg", "La plaza al atardecer");

        MainActivity feed = home(fan, 1);
        row(feed, "La plaza al atardecer").findViewById(R.id.image_tock).performClick();
        MediaFullScreenActivity media = next(feed);
        // The count goes from "0" to "1" on screen right after the click, before the service is
        // asked; the next wait then checks the service.
        assertEquals("0", text(media, R.id.tock_media_like_text));
        media.findViewById(R.id.tock_media_like_icon).performClick();
        assertEquals("1", text(media, R.id.tock_media_like_text));
        StandIn.waitFor(() -> held(author, id, "data_tocklike") == 1);

        MainActivity mine = home(author, 1);
        View own = row(mine, "La plaza al atardecer");
        // The author's own feed row shows the like count joined to the likes label, here "1 " plus
        // that string.
        assertTrue(Screens.texts(own).contains("1 " + mine.getString(R.string.simple_tock_likes)));
        own.findViewById(R.id.like).performClick();
        ViewAndLikeActivity likes = next(mine);
        StandIn.waitFor(() -> Screens.shows(likes, "Tomás Gil"));
    }

    @Test
    public void aTockViewedByAnotherUserListsThemAsViewer() throws Exception {
        String[] author = StandIn.newUser("Inés Prado");
        String[] reader = StandIn.newUser("Julián Mora");
        String id = publish(author, 2, "1", "", "Se busca gato naranja");

        // Opening the tock as the reader is what counts as a view; the row wait makes sure the
        // tock has loaded.
        TockActivity seen = tock(reader, id);
        row(seen, "Se busca gato naranja");
        StandIn.waitFor(() -> held(author, id, "data_tockview") == 1);

        TockActivity own = tock(author, id);
        row(own, "Se busca gato naranja").findViewById(R.id.view).performClick();
        ViewAndLikeActivity viewers = next(own);
        StandIn.waitFor(() -> Screens.shows(viewers, "Julián Mora"));
    }

    @Test
    public void aTockDeletedFromItsMenuLeavesTheFeeds() throws Exception {
        String[] author = StandIn.newUser("Olga Ríos");
        String[] other = StandIn.newUser("Pedro Sanz");
        publish(author, 3, "1", "", "Vendo bicicleta");
        publish(author, 3, "1", "", "Cambio de planes");

        MainActivity feed = home(author, 3);
        row(feed, "Vendo bicicleta").findViewById(R.id.menu).performClick();
        MenuTockActivity menu = next(feed);
        menu.findViewById(R.id.delete).performClick();
        // The wait needs the menu finishing and the row gone from the feed it was opened from,
        // without rebuilding that feed.
        StandIn.waitFor(() -> menu.isFinishing() && !Screens.shows(feed, "Vendo bicicleta"));

        MainActivity theirs = home(other, 3);
        // Waiting for the other tock first shows that this feed has loaded, so the absence check
        // below is meaningful.
        row(theirs, "Cambio de planes");
        assertFalse(Screens.shows(theirs, "Vendo bicicleta"));
    }

    @Test
    public void likingAVideoTwiceFromTwoScreensCountsOnce() throws Exception {
        String[] author = StandIn.newUser("Leo Campos");
        String[] fan = StandIn.newUser("Nora Blanco");
        String id = publish(author, 4, "3", "https://youtu.be/a1B2c3D4e5F", "Mi primer gol");

        MainActivity feed = home(fan, 4);
        View row = row(feed, "Mi primer gol");
        row.findViewById(R.id.image_tock).performClick();
        MediaVideoActivity video = next(feed);
        // The player's video id has to match the path of the youtu.be link once the screen has
        // loaded it.
        StandIn.waitFor(() -> "a1B2c3D4e5F".equals(((YouTubePlayerView) video.findViewById(R.id.youtube_view)).getVideoId()));
        video.findViewById(R.id.tock_media_like_icon).performClick();
        assertEquals("1", text(video, R.id.tock_media_like_text));
        StandIn.waitFor(() -> held(author, id, "data_tocklike") == 1);

        // The second like comes from the feed row after the full-screen like; the row shows "1",
        // not "2".
        row.findViewById(R.id.like).performClick();
        assertEquals("1", ((TextView) row.findViewById(R.id.like_text)).getText().toString());
        // Waiting until Ion has no pending requests makes sure any request from the row click has
        // finished before the service count is read; otherwise 1 could be read too early.
        StandIn.waitFor(() -> Ion.getDefault(feed).getPendingRequestCount(MyApplication.appContext) == 0);
        assertEquals(1, held(author, id, "data_tocklike"));
        TockActivity again = tock(fan, id);
        // A freshly opened TockActivity also shows a count of one.
        assertTrue(Screens.texts(row(again, "Mi primer gol")).contains("1"));
    }

    @Test
    public void aVideoGivenByItsThumbnailCuesItsOwnId() throws Exception {
        String[] author = StandIn.newUser("Leo Campos");
        publish(author, 4.5, "3", "https://img.youtube.com/vi/f6G7h8I9j0K/0.jpg", "Golazo de tiro libre");

        MainActivity feed = home(StandIn.newUser("Nora Blanco"), 4.5);
        row(feed, "Golazo de tiro libre").findViewById(R.id.image_tock).performClick();
        MediaVideoActivity video = next(feed);
        StandIn.waitFor(() -> ((YouTubePlayerView) video.findViewById(R.id.youtube_view)).getVideoId() != null);
        // For a thumbnail URL, the expected id is the path segment after vi, here f6G7h8I9j0K.
        assertEquals("f6G7h8I9j0K", ((YouTubePlayerView) video.findViewById(R.id.youtube_view)).getVideoId());
    }

    @Test
    public void anUploadedVideoPlaysMutedInItsRowAndOpensFullScreen() throws Exception {
        // Every media source reports an 8000 ms duration with no preparation delay. The provider
        // has to be set before any player in the feed is prepared.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(8000, 0));
        String url = "http://media.example/media/concierto.mp4";
        publish(StandIn.newUser("Luz Marín"), 10, "3", url, "Así sonó el concierto");

        MainActivity feed = home(StandIn.newUser("Gael Ortiz"), 10);
        View row = row(feed, "Así sonó el concierto");
        VideoList clip = row.findViewById(R.id.video_tock);
        // The row's player exists and the clip is visible before playback is checked; rows start
        // muted, and the volume control turns mute off.
        StandIn.waitFor(() -> clip.mMediaPlayerAux != null && clip.getVisibility() == View.VISIBLE);
        assertTrue(shadowOf(clip.mMediaPlayerAux).isReallyPlaying());
        assertTrue(clip.mute);
        row.findViewById(R.id.tock_video_volume).performClick();
        assertFalse(clip.mute);

        row.findViewById(R.id.image_tock).performClick();
        MediaVideoActivity full = next(feed);
        // The full-screen VideoView receives the same URL that was published.
        assertEquals(url, shadowOf((VideoView) full.findViewById(R.id.video_full_screen)).getVideoURIString());
    }

    @Test
    @Config(qualifiers = "h1200dp")
    public void anUploadedVideoAboveAnotherVideoHidesItsOwnLoaderOnceReady() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(8000, 0));
        String[] author = StandIn.newUser("Nico Sáez");
        publish(author, 16, "3", "https://youtu.be/q1W2e3R4t5Y", "El ensayo");
        publish(author, 16, "3", "http://media.example/media/estreno.mp4", "El estreno");

        MainActivity feed = home(StandIn.newUser("Abril Toro"), 16);
        View row = row(feed, "El estreno");
        // Waiting for the YouTube row as well ensures both video rows are bound before the loader
        // of the uploaded clip is checked.
        row(feed, "El ensayo");
        VideoList clip = row.findViewById(R.id.video_tock);
        StandIn.waitFor(() -> clip.mMediaPlayerAux != null && clip.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, row.findViewById(R.id.loader).getVisibility());
    }

    @Test
    public void aVideoReportedFromItsFullScreenMenuLeavesTheReportersFeed() throws Exception {
        String[] author = StandIn.newUser("Raúl Peña");
        String[] reporter = StandIn.newUser("Sara Luna");
        String id = publish(author, 5, "3", "https://youtu.be/z9Y8x7W6v5U", "Pelea en el parque");
        publish(author, 5, "1", "", "Buenos días");

        MainActivity feed = home(reporter, 5);
        row(feed, "Pelea en el parque").findViewById(R.id.image_tock).performClick();
        MediaVideoActivity video = next(feed);
        video.findViewById(R.id.tock_media_options).performClick();
        MenuTockActivity menu = next(video);
        menu.findViewById(R.id.report).performClick();
        menu.findViewById(R.id.violence).performClick();
        // The report is made from the menu opened on the full-screen video, yet the feed built
        // earlier has to lose the row.
        StandIn.waitFor(() -> menu.isFinishing() && !Screens.shows(feed, "Pelea en el parque"));

        MainActivity again = home(reporter, 5);
        row(again, "Buenos días");
        assertFalse(Screens.shows(again, "Pelea en el parque"));
        // When asked by its author, the tock still has one entry in its data_tock list, so
        // reporting hid it from the reporter without deleting it.
        assertEquals(1, held(author, id, "data_tock"));
    }

    @Test
    public void theTockMenuFollowsTheAuthorTurnsOnTheirNotificationsAndBlocksThem() throws Exception {
        String[] author = StandIn.newUser("Hugo Nieto");
        String[] me = StandIn.newUser("Alba Cruz");
        publish(author, 6, "1", "", "Hoy hay mercadillo");

        MainActivity feed = home(me, 6);
        row(feed, "Hoy hay mercadillo").findViewById(R.id.menu).performClick();
        MenuTockActivity menu = next(feed);
        menu.findViewById(R.id.share).performClick();
        // In this menu, clicking the R.id.share item is what sets is_following to "1" for the
        // author.
        StandIn.waitFor(() -> relation(me, author).get("is_following").getAsString().equals("1"));
        // The menu stays open after this action, so the test finishes it before going on.
        menu.finish(); // the follow leaves the menu open; the user goes back

        MainActivity following = home(me, 6);
        row(following, "Hoy hay mercadillo").findViewById(R.id.menu).performClick();
        MenuTockActivity again = next(following);
        again.findViewById(R.id.notification).performClick();
        StandIn.waitFor(again::isFinishing);
        // The R.id.notification item sets is_alert, and the menu closes itself.
        assertEquals("1", relation(me, author).get("is_alert").getAsString());

        row(following, "Hoy hay mercadillo").findViewById(R.id.menu).performClick();
        MenuTockActivity last = next(following);
        last.findViewById(R.id.delete).performClick();
        StandIn.waitFor(last::isFinishing);
        // The R.id.delete item, used on another user's tock, sets is_locked rather than removing
        // the tock.
        assertEquals("1", relation(me, author).get("is_locked").getAsString());
        MainActivity blocked = home(me, 6);
        // errorPage is a static view of MainActivity, and it has to show once the author is
        // blocked.
        StandIn.waitFor(() -> MainActivity.errorPage.getVisibility() == View.VISIBLE);
        assertFalse(Screens.shows(blocked, "Hoy hay mercadillo"));
    }

    @Test
    public void aThematicOfTheZoneOpensAFeedOfItsTocksAlone() throws Exception {
        // A zone at latitude 7 with rad 800 and two thematics; fruit receives eleven tocks and
        // fish receives one.
        String zone = add("companies", "company_id", "company_name", "Mercado de Abastos", "company_user_id", "0", "company_latitude", "7",
                "company_longitude", "10", "rad", "800", "company_tabs", "2", "company_permission_post", "1", "company_color", "",
                "company_picture_url", "", "company_logo_url", "", "company_cover_url", "");
        String fruit = add("thematics", "thematic_id", "thematic_name", "Fruta", "thematic_type_id", "0", "thematic_iconography_id", "1",
                "thematic_color", "C0392B", "thematic_company_id", zone);
        String fish = add("thematics", "thematic_id", "thematic_name", "Pescado", "thematic_type_id", "0", "thematic_iconography_id", "2",
                "thematic_color", "2980B9", "thematic_company_id", zone);
        String[] seller = StandIn.newUser("Marina Soler");
        // Passed as the varargs of publish, so every fruit tock carries the thematic id and the
        // encoded zone id.
        String[] inZone = {"thematic_id", fruit, "tock_zonescompany_id", StandIn.encode(zone)};
        publish(seller, 7, "1", "", "Fresas a dos euros", inZone);
        for (int day = 1; day <= 10; day++) publish(seller, 7, "1", "", "Fruta del día " + day, inZone);
        publish(seller, 7, "1", "", "Merluza recién llegada", "thematic_id", fish, "tock_zonescompany_id", StandIn.encode(zone));

        MainActivity feed = home(StandIn.newUser("Dario Ferrer"), 7);
        View fruitRow = row(feed, "Fruta del día 10");
        View fishRow = row(feed, "Merluza recién llegada");
        // The expected colour is the high byte 0xB9 followed by thematic_color, so C0392B becomes
        // 0xB9C0392B and 2980B9 becomes 0xB92980B9.
        assertEquals(0xB9C0392B, chip(fruitRow));
        assertEquals(0xB92980B9, chip(fishRow));
        fruitRow.findViewById(R.id.content_thematic).performClick();
        FilterThematicTocksActivity thematic = next(feed);
        row(thematic, "Fruta del día 10");
        assertTrue(Screens.shows(thematic, "#Fruta"));
        RecyclerView list = thematic.findViewById(R.id.list);
        // Each retry scrolls to the last item, until the first-published tock comes into view.
        StandIn.waitFor(() -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return Screens.shows(thematic, "Fresas a dos euros");
        });
        // Eleven items means 1 + 10 fruit tocks, with the fish tock left out.
        assertEquals(11, list.getAdapter().getItemCount());
    }

    @Test
    public void aThematicChipOpensItsFeedFromItsOwnRowsCompany() throws Exception {
        String shop = add("companies", "company_id", "company_name", "Librería Faro", "company_user_id", "0");
        String books = add("thematics", "thematic_id", "thematic_name", "Libros", "thematic_type_id", "0", "thematic_iconography_id", "1",
                "thematic_color", "8E44AD", "thematic_company_id", shop);
        String[] me = StandIn.newUser("Elsa Mora");
        publish(me, 15, "1", "", "Novedades en la librería", "thematic_id", books, "tock_type_id", "1", "tock_zonescompany_id", StandIn.encode(shop));
        publish(me, 15, "1", "", "Mi libro del mes", "thematic_id", books, "tock_type_id", "1");

        MainActivity feed = home(me, 15);
        View mine = row(feed, "Mi libro del mes");
        // Both rows are on screen, and the Intent carries company_id "0" rather than the shop's
        // id, so the id comes from the clicked row, which has no tock_zonescompany_id.
        row(feed, "Novedades en la librería");
        mine.findViewById(R.id.content_thematic).performClick();
        Intent thematic = shadowOf(feed).getNextStartedActivity();
        assertEquals("0", thematic.getStringExtra("company_id"));
        assertEquals("home", thematic.getStringExtra("userFrom"));
    }

    @Test
    public void aTockOfAPlaceInTheZoneOpensItsARViewAndGoesToThePlace() throws Exception {
        String zone = add("companies", "company_id", "company_name", "Parque del Río", "company_user_id", "0", "company_latitude", "11",
                "company_longitude", "10", "rad", "800", "company_tabs", "2");
        String branch = add("companysubsidiaries", "companysubsidiary_id", "companysubsidiary_company_id", zone, "companysubsidiary_name", "Kiosko");
        String place = add("places", "place_id", "place_companysubsidiary_id", branch, "place_company_id", zone);
        // The tock goes straight into the tocks table with a place and tock_ra "1"; its creation
        // time is the current time in seconds.
        add("tocks", "tock_id", "tock_user_id", StandIn.newUser("Tere Ruiz")[0], "tock_date_created", "" + System.currentTimeMillis() / 1000,
                "duration_id", "3", "tock_type_id", "2", "company_id", zone, "tock_content_type_id", "2", "tock_content", StandIn.encode("Busca el tesoro"),
                "tock_content_url", StandIn.encode("http://media.example/media/tesoro.jpg"), "tock_place_id", place, "tock_ra", "1");

        MainActivity feed = home(StandIn.newUser("Iker Sanz"), 11);
        View row = row(feed, "Busca el tesoro");
        row.findViewById(R.id.image_tock).performClick();
        // Consuming the AR Intent here means the wait below can only be met by the Intent from
        // go_to.
        Intent ar = shadowOf(feed).getNextStartedActivity();
        assertEquals(UnityPlayerActivity.class.getName(), ar.getComponent().getClassName());
        assertEquals("2", ar.getStringExtra("serv_type"));
        row.findViewById(R.id.go_to).performClick();
        StandIn.waitFor(() -> shadowOf(feed).peekNextStartedActivity() != null);
        assertEquals(place, shadowOf(feed).getNextStartedActivity().getStringExtra("place_id"));
    }

    @Test
    public void aTockOfAZonePlaceWhoseBranchHasNoCompanyStillGoesToThePlace() throws Exception {
        String zone = add("companies", "company_id", "company_name", "Feria del Mar", "company_user_id", "0", "company_latitude", "17",
                "company_longitude", "10", "rad", "800", "company_tabs", "2");
        // This branch gets no companysubsidiary_company_id, unlike the one in the test above.
        String branch = add("companysubsidiaries", "companysubsidiary_id", "companysubsidiary_name", "Caseta 4");
        String place = add("places", "place_id", "place_companysubsidiary_id", branch, "place_company_id", zone);
        add("tocks", "tock_id", "tock_user_id", StandIn.newUser("Olga Paz")[0], "tock_date_created", "" + System.currentTimeMillis() / 1000,
                "duration_id", "3", "tock_type_id", "2", "company_id", zone, "tock_content_type_id", "1", "tock_content", StandIn.encode("Sorteo a las seis"),
                "tock_place_id", place);

        MainActivity feed = home(StandIn.newUser("Pablo Gil"), 17);
        row(feed, "Sorteo a las seis").findViewById(R.id.go_to).performClick();
        StandIn.waitFor(() -> shadowOf(feed).peekNextStartedActivity() != null);
        assertEquals(place, shadowOf(feed).getNextStartedActivity().getStringExtra("place_id"));
    }

    @Test
    public void aTockOfAPlaceOutsideAnyZoneShowsItsBranchAndGoesToItsPosition() throws Exception {
        // The branch sits at 13.01, 10.02, slightly away from the tock's own 13, 10.
        String branch = add("companysubsidiaries", "companysubsidiary_id", "companysubsidiary_name", "Panadería Sol",
                "companysubsidiary_latitude", "13.01", "companysubsidiary_longitude", "10.02");
        String place = add("places", "place_id", "place_companysubsidiary_id", branch, "place_company_id", "");
        add("tocks", "tock_id", "tock_user_id", StandIn.newUser("Rosa Gil")[0], "tock_date_created", "" + System.currentTimeMillis() / 1000,
                "duration_id", "3", "tock_type_id", "2", "tock_content_type_id", "1", "tock_content", StandIn.encode("Pan recién hecho"),
                "tock_latitude", "13", "tock_longitude", "10", "tock_place_id", place);

        MainActivity feed = home(StandIn.newUser("Luis Paz"), 13);
        View row = row(feed, "Pan recién hecho");
        assertTrue(Screens.texts(row).toString().contains("Panadería Sol"));
        row.findViewById(R.id.go_to).performClick();
        Intent directions = shadowOf(feed).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        // The directions use the branch's coordinates, not the tock's, so daddr reads 13.01,10.02.
        assertTrue(directions.getDataString().contains("daddr=13.01,10.02"));
    }

    @Test
    public void theInteractiveQuestionsOfTheFeedAreAnsweredOneAfterTheOther() throws Exception {
        String[] me = StandIn.newUser("Elena Vega");
        publish(me, 8, "1", "", "Hola vecinos");
        add("questions", "question_id", "user_id", me[0], "tock_interactive_type", "2", "tock_interactive_question", "¿Cuál es tu teléfono?",
                "tock_interactive_question_type", "3", "tock_interactive_background", "2");
        JsonObject choice = new JsonObject();
        choice.addProperty("user_id", me[0]);
        choice.addProperty("tock_interactive_type", "1");
        choice.addProperty("tock_interactive_question", "¿Vienes a la feria?");
        choice.addProperty("tock_interactive_question_type", "7");
        choice.addProperty("tock_interactive_background", "1");
        // The choice question's answers are a JSON array, so they are added as a parsed element
        // rather than as a string property.
        choice.add("tock_interactive_answers", JsonParser.parseString(
                "[{\"answer_id\":\"1\",\"answer_name\":\"Sí\"},{\"answer_id\":\"2\",\"answer_name\":\"No\"}]"));
        StandIn.add("questions", "question_id", choice);

        MainActivity feed = home(me, 8);
        row(feed, "¿Cuál es tu teléfono?");
        ((EditText) feed.findViewById(R.id.answer)).setText("600123456");
        feed.findViewById(R.id.send).performClick();
        // The inner row search runs within the choice question's row, so "No" is matched among
        // that question's answer rows.
        row(row(feed, "¿Vienes a la feria?"), "No").findViewById(R.id.text).performClick();
        // Both questions are gone after the two answers, while the ordinary tock is still shown.
        StandIn.waitFor(() -> Screens.shows(feed, "Hola vecinos") && !Screens.shows(feed, "¿Vienes a la feria?"));
        assertFalse(Screens.shows(feed, "¿Cuál es tu teléfono?"));
    }

    @Test
    public void anAwardTockShowsAmongTheFeedUntilItIsDismissed() throws Exception {
        String[] company = StandIn.newUser("Cafetería Sol");
        String[] me = StandIn.newUser("Iván Rey");
        // The award tock is published at latitude 50, not the user's 9; the awards row added below
        // links it to this user.
        String award = publish(company, 50, "2", "http://media.example/media/cafe.jpg", "Un café gratis para ti");
        publish(company, 9, "1", "", "Abrimos a las ocho");
        add("awards", "award_id", "user_id", me[0], "tock_id", award);

        MainActivity feed = home(me, 9);
        row(feed, "Abrimos a las ocho");
        row(feed, "Un café gratis para ti").findViewById(R.id.award_option).performClick();
        // Dismissing the award removes its row from the open feed; a rebuilt feed must not show it
        // either.
        StandIn.waitFor(() -> !Screens.shows(feed, "Un café gratis para ti"));

        MainActivity again = home(me, 9);
        row(again, "Abrimos a las ocho");
        assertFalse(Screens.shows(again, "Un café gratis para ti"));
    }
}
