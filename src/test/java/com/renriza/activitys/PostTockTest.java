/*
 * Drives the post flow from the home's post button through PostTockActivity2, PostTockActivity,
 * EditPostImageActivity and PostOptionsActivity back to MainActivity. Each screen is built with
 * next() from the intent the previous one started. Results are checked on screen and against what
 * the StandIn service stored, which tocksOf and media fetch. The DataLocation and DataUser
 * singletons must be loaded before the composer is used, and composer() waits for that. Tests
 * cover text, photo and gallery video tocks, private tocks to chosen followings, a shared YouTube
 * link, going back, and the refusal of tocks with no text or no media.
 */
package com.renriza.activitys;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.renriza.MainActivity;
import com.renriza.R;
import com.renriza.singletons.DataLocation;
import com.renriza.singletons.DataUser;
import com.renriza.testing.Gallery;
import com.renriza.testing.Screens;
import com.renriza.testing.StandIn;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

/** Composing a tock in the post flow and publishing it (ws 5). */
@RunWith(RobolectricTestRunner.class)
public class PostTockTest {

    @BeforeClass
    public static void server() throws Exception {
        StandIn.start();
    }

    /** Logs the user in at a place of no zone, opens the home and taps its post button. */
    private static PostTockActivity2 composer(String[] user) throws Exception {
        Screens.logIn(user);
        // A position the tests treat as outside any zone.
        Screens.at(64.14, -21.94);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for the home's first load to finish before tapping post.
        StandIn.waitFor(() -> MainActivity.loaderPage.getVisibility() == View.GONE);
        home.findViewById(R.id.post).performClick();
        PostTockActivity2 composer = next(home);
        RecyclerView kinds = composer.findViewById(R.id.post_scroll_layout);
        // The composer counts as ready only when its list of kinds has rows and the singletons
        // hold durations and a user. The user id must also match, because the singletons outlive a
        // single activity and can still hold the previous test's user.
        StandIn.waitFor(() -> kinds.getChildCount() > 0 && DataLocation.Companion.getInstance().getDurations() != null
                && DataUser.Companion.getInstance().getUser() != null && user[0].equals(DataUser.Companion.getInstance().getUser().user_id));
        return composer;
    }

    /** The screen the activity started last, started as the system starts it. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T next(Activity from) throws Exception {
        // Screens may start the next screen only after a request returns, so this waits. peek
        // leaves the intent in place, and get then removes it.
        StandIn.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The class comes from the intent's component, so T is cast unchecked. A wrong T shows up
        // as a ClassCastException where the result is assigned.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void click(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Screens.texts(list.getChildAt(i)).contains(text)) {
                // Clicks the first bound row whose texts include the text. Rows not yet laid out
                // are not seen, which is why callers wait for the list first.
                list.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError(text + " is not in " + Screens.texts(list));
    }

    private static RecyclerView homeList(MainActivity home) {
        return home.findViewById(R.id.viewpager).findViewById(R.id.list);
    }

    /** The tocks the service holds of the user, newest first (ws 111 data_tock). */
    private static JsonArray tocksOf(String[] user) throws Exception {
        // Reads ws_response.user.data_tock from call 111 with data_tock set.
        return StandIn.call(111, "uid", user[0], "token", user[1], "user_id", user[0], "data_tock", "1")
                .getAsJsonObject("ws_response").getAsJsonObject("user").getAsJsonArray("data_tock");
    }

    /** What the service serves at a tock's media URL. */
    private static byte[] media(JsonObject tock) throws Exception {
        // The stored URL is Base64 with ',' in place of '/' and '.' in place of '+'. Both are
        // restored before the value is decoded as UTF-8.
        String url = new String(Base64.getDecoder().decode(tock.get("tock_content_url").getAsString()
                .replace(',', '/').replace('.', '+')), StandardCharsets.UTF_8);
        try (InputStream in = new URL(url).openStream()) {
            // Reads the whole body, so it can be compared byte for byte with the file that was
            // sent.
            return in.readAllBytes();
        }
    }

    private static String size(String path) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Reads only the image dimensions without loading the pixels and returns them as
        // "widthxheight", for example "320x240".
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        return bounds.outWidth + "x" + bounds.outHeight;
    }

    @Test
    public void aTextTockWithADurationAndAThematicIsStoredAndShownInTheHomeFeed() throws Exception {
        String[] me = StandIn.newUser("Lucía Paz");
        PostTockActivity2 composer = composer(me);
        // TEXTO is the label of the text kind in the composer's list of kinds.
        click(composer.findViewById(R.id.post_scroll_layout), "TEXTO");
        StandIn.waitFor(() -> composer.findViewById(R.id.tock_post_text) != null);
        ((EditText) composer.findViewById(R.id.tock_post_text)).setText("Feria del libro en el parque");
        composer.findViewById(R.id.button_zone).performClick();

        PostOptionsActivity options = next(composer);
        // The days button sets the duration that is later expected to be stored as 86400 seconds,
        // one day. button_post_time then leads on to the thematic list.
        options.findViewById(R.id.button_days).performClick();
        options.findViewById(R.id.button_post_time).performClick();
        StandIn.waitFor(() -> options.findViewById(R.id.thematic_list) != null);
        RecyclerView thematics = options.findViewById(R.id.thematic_list);
        StandIn.waitFor(() -> thematics.getChildCount() > 1);
        click(thematics, "Eventos");

        MainActivity home = next(options);
        StandIn.waitFor(() -> homeList(home) != null && homeList(home).getChildCount() > 0
                && Screens.texts(homeList(home).getChildAt(0)).contains("Feria del libro en el parque"));
        assertTrue(Screens.texts(homeList(home).getChildAt(0)).contains("Eventos"));
        JsonObject stored = tocksOf(me).get(0).getAsJsonObject();
        assertEquals("86400", stored.getAsJsonObject("duration").get("duration_seconds").getAsString());
        // The stored tock_type_id is expected to be "2" after the zone button was used.
        assertEquals("2", stored.getAsJsonObject("tock").get("tock_type_id").getAsString());
    }

    @Test
    public void aPhotoTockGoesThroughTheEditorAndItsImageIsServedBack() throws Exception {
        String[] me = StandIn.newUser("Tomás Vega");
        PostTockActivity2 composer = composer(me);
        composer.findViewById(R.id.take_photo).performClick();

        PostTockActivity preview = next(composer);
        String photo = Uri.parse(preview.getIntent().getStringExtra("url")).getPath();
        // The photo the camera step hands to the preview under Robolectric is expected to be
        // 320x240.
        assertEquals("320x240", size(photo));
        StandIn.waitFor(() -> preview.findViewById(R.id.button_edit) != null);
        preview.findViewById(R.id.button_edit).performClick();

        EditPostImageActivity editor = next(preview);
        // Waits until no thread named CropIwaView-load is running, so the editor has finished
        // loading the image before its controls are used.
        StandIn.waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("CropIwaView-load")));
        StandIn.waitFor(() -> true);
        RecyclerView ratios = editor.findViewById(R.id.fixed_ratio_list);
        ratios.getChildAt(0).findViewById(R.id.aspect_ratio_preview).performClick(); // 3:2
        editor.findViewById(R.id.edit_image_rotate).performClick();
        editor.findViewById(R.id.edit_image_button_rotate).performClick(); // 90°
        editor.findViewById(R.id.button_save).performClick();
        StandIn.waitFor(editor::isFinishing);
        // 240x160 is the rotated 240x320 image cut to 3:2, with the width of 240 kept and the
        // height 240*2/3 = 160. The edited image overwrites the same file.
        assertEquals("240x160", size(photo));

        preview.findViewById(R.id.button_post).performClick();
        preview.findViewById(R.id.button_following).performClick();
        PostOptionsActivity options = next(preview);
        options.findViewById(R.id.button_post_time).performClick();
        MainActivity home = next(options);
        StandIn.waitFor(() -> homeList(home) != null && homeList(home).getChildCount() > 0);
        StandIn.waitFor(() -> {
            try {
                // tocksOf throws checked exceptions, so inside the lambda they are rethrown as
                // AssertionError and fail the test at once.
                return tocksOf(me).size() == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        JsonObject stored = tocksOf(me).get(0).getAsJsonObject().getAsJsonObject("tock");
        assertEquals("2", stored.get("tock_content_type_id").getAsString());
        // The stored media must equal the edited file byte for byte, which shows the edit was
        // saved before the upload.
        assertArrayEquals(Files.readAllBytes(new File(photo).toPath()), media(stored));
    }

    @Test
    public void aVideoPickedFromTheGalleryIsPublishedWithItsFile() throws Exception {
        // Writes a small file into DCIM and registers it with Gallery. The media info gives it a
        // 1000 ms duration and no preparation delay, so the player accepts it without real
        // decoding.
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dcim.mkdirs();
        File video = new File(dcim, "VID_20240101.mp4");
        Files.write(video.toPath(), "un video de la galería".getBytes(StandardCharsets.UTF_8));
        Gallery.holds(video);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        String[] me = StandIn.newUser("Gala Ríos");
        PostTockActivity2 composer = composer(me);
        click(composer.findViewById(R.id.post_scroll_layout), "GALERÍA");
        StandIn.waitFor(() -> composer.findViewById(R.id.viewpager) != null);
        ((ViewPager) composer.findViewById(R.id.viewpager)).setCurrentItem(1);
        StandIn.waitFor(() -> composer.findViewById(R.id.list_video_gallery) != null
                && ((GridView) composer.findViewById(R.id.list_video_gallery)).getChildCount() > 0);
        GridView videos = composer.findViewById(R.id.list_video_gallery);
        // Clicking the first cell of the video grid picks the video.
        videos.performItemClick(videos.getChildAt(0), 0, 0);

        PostTockActivity preview = next(composer);
        preview.findViewById(R.id.post_text_layout).performClick();
        ((EditText) preview.findViewById(R.id.tock_post_text)).setText("Atardecer");
        preview.findViewById(R.id.button_following).performClick();
        PostOptionsActivity options = next(preview);
        options.findViewById(R.id.button_post_time).performClick();
        next(options);
        StandIn.waitFor(() -> {
            try {
                return tocksOf(me).size() == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        JsonObject stored = tocksOf(me).get(0).getAsJsonObject().getAsJsonObject("tock");
        assertEquals("3", stored.get("tock_content_type_id").getAsString());
        // The service stores tock_content encoded, so the expected value goes through
        // StandIn.encode as well.
        assertEquals(StandIn.encode("Atardecer"), stored.get("tock_content").getAsString());
        assertArrayEquals(Files.readAllBytes(video.toPath()), media(stored));
    }

    @Test
    public void aPrivateTockReachesOnlyTheChosenFollowing() throws Exception {
        String[] me = StandIn.newUser("Rosa Gil");
        String[] friend = StandIn.newUser("Iván Mora");
        String[] other = StandIn.newUser("Olga Ruiz");
        // Makes the poster follow both users with call 15, so DataUser is awaited to list two
        // followings.
        StandIn.call(15, "uid", me[0], "token", me[1], "user_id", friend[0], "type", "1");
        StandIn.call(15, "uid", me[0], "token", me[1], "user_id", other[0], "type", "1");
        PostTockActivity2 composer = composer(me);
        StandIn.waitFor(() -> DataUser.Companion.getInstance().getUserFollowings().size() == 2);
        click(composer.findViewById(R.id.post_scroll_layout), "TEXTO");
        StandIn.waitFor(() -> composer.findViewById(R.id.tock_post_text) != null);
        ((EditText) composer.findViewById(R.id.tock_post_text)).setText("Solo para ti");
        composer.findViewById(R.id.button_private).performClick();

        PostOptionsActivity options = next(composer);
        options.findViewById(R.id.button_post_time).performClick();
        StandIn.waitFor(() -> options.findViewById(R.id.user_private_list) != null);
        RecyclerView users = options.findViewById(R.id.user_private_list);
        StandIn.waitFor(() -> users.getChildCount() == 2);
        // The send button stays hidden until a user is checked.
        assertEquals(View.GONE, options.findViewById(R.id.send_tock_private).getVisibility());
        for (int i = 0; i < users.getChildCount(); i++) {
            if (Screens.texts(users.getChildAt(i)).contains("Iván Mora")) users.getChildAt(i).findViewById(R.id.checkbox).performClick();
        }
        options.findViewById(R.id.send_tock_private).performClick();

        MainActivity home = next(options);
        StandIn.waitFor(() -> homeList(home) != null && homeList(home).getChildCount() > 0
                && Screens.texts(homeList(home).getChildAt(0)).contains("Solo para ti"));
        // Feed fields for call 10 at the composer's position. concat puts each viewer's uid and
        // token in front of them, and only the chosen friend's feed must hold the encoded text.
        String[] feed = {"user_latitude", "64.14", "user_longitude", "-21.94", "data_tock", "1"};
        assertTrue(StandIn.call(10, concat(friend, feed)).toString().contains(StandIn.encode("Solo para ti")));
        assertFalse(StandIn.call(10, concat(other, feed)).toString().contains(StandIn.encode("Solo para ti")));
    }

    private static String[] concat(String[] user, String[] fields) {
        // Four extra slots hold the uid and token pairs, and the fields are copied in after them.
        String[] all = new String[fields.length + 4];
        all[0] = "uid";
        all[1] = user[0];
        all[2] = "token";
        all[3] = user[1];
        System.arraycopy(fields, 0, all, 4, fields.length);
        return all;
    }

    @Test
    public void aYouTubeLinkSharedFromItsPageGoesOnAsItsShortLink() throws Exception {
        // A video row with that youtube id, so the preview can show its title.
        StandIn.add("videos", "video_id", StandIn.row("youtube_id", "q7W8e9R0t1Y", "title", "Gol de media cancha"));
        Screens.logIn(StandIn.newUser("Beto Luna"));
        Intent share = new Intent(Intent.ACTION_SEND).setClass(RuntimeEnvironment.getApplication(), PostTockActivity.class)
                .setType("text/plain").putExtra(Intent.EXTRA_TEXT, "https://www.youtube.com/watch?v=q7W8e9R0t1Y");
        PostTockActivity preview = Robolectric.buildActivity(PostTockActivity.class, share).setup().get();
        StandIn.waitFor(() -> Screens.shows(preview, "Gol de media cancha"));
        preview.findViewById(R.id.button_following).performClick();
        StandIn.waitFor(() -> shadowOf(preview).peekNextStartedActivity() != null);
        // The watch?v= address is passed on as the youtu.be short link with the same id.
        assertEquals("https://youtu.be/q7W8e9R0t1Y", shadowOf(preview).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void backClosesTheComposerWhenTheSelectorRestsOnAnItemOfNoKind() throws Exception {
        PostTockActivity2 composer = composer(StandIn.newUser("Vuelve Atras"));
        // Sets the selector position to 4 directly through the static method. The test treats that
        // position as an item of no kind, where back closes the composer.
        PostTockActivity2.scrollPosition(4);
        composer.findViewById(R.id.button_back).performClick();
        assertTrue(composer.isFinishing());
    }

    @Test
    public void aTockWithNoTextOrNoMediaGoesNoFurther() throws Exception {
        PostTockActivity2 composer = composer(StandIn.newUser("Nadie Escribe"));
        click(composer.findViewById(R.id.post_scroll_layout), "TEXTO");
        StandIn.waitFor(() -> composer.findViewById(R.id.button_following) != null);
        composer.findViewById(R.id.button_following).performClick();
        // With no text, the composer shows the post_tock_no_id toast and starts no screen.
        assertEquals(composer.getString(R.string.post_tock_no_id), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(composer).getNextStartedActivity());

        // A gallery pick of a kind the preview doesn't know leaves it with no media.
        Intent pick = new Intent(RuntimeEnvironment.getApplication(), PostTockActivity.class);
        pick.putExtra("url", "/sdcard/DCIM/IMG_0001.heic");
        pick.putExtra("type", "");
        pick.putExtra("tock_content", "");
        PostTockActivity preview = Robolectric.buildActivity(PostTockActivity.class, pick).setup().get();
        preview.findViewById(R.id.button_post).performClick();
        preview.findViewById(R.id.button_following).performClick();
        // The preview shows the post_no_media text and starts no screen.
        StandIn.waitFor(() -> Screens.shows(preview, preview.getString(R.string.post_no_media)));
        assertNull(shadowOf(preview).getNextStartedActivity());
    }
}
