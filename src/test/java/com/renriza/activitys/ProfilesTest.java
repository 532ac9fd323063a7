/*
 * Robolectric tests of profile screens against the StandIn service: each test creates users, seeds
 * tocks, follows, gallery rows or alerts through direct StandIn calls, opens MainProfileActivity
 * or its menus logged in as one user, and checks both what the screen shows and what the service
 * then holds. Screens are opened through Drawn or Robolectric, and several tests pause and stop
 * one activity controller while another runs, then restart it, so lifecycle order matters.
 * Activities started by a screen are read from the shadow's next started intent and opened by
 * hand. idle advances the main looper clock so posted work and fragment transactions run before
 * views are looked up.
 */
package com.renriza.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renriza.MainActivity;
import com.renriza.R;
import com.renriza.fragments.profiles.GallerySlideShowFragment;
import com.renriza.kotlin.fragment.gallery.LikesItemGalleryFragment;
import com.renriza.kotlin.fragment.gallery.ProfileGalleryFragment;
import com.renriza.kotlin.gallery.SelectMediaActivity;
import com.renriza.singletons.DataUser;
import com.renriza.testing.Gallery;
import com.renriza.testing.Drawn;
import com.renriza.testing.Screens;
import com.renriza.testing.StandIn;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ProfilesTest {

    @BeforeClass
    public static void server() throws Exception {
        StandIn.start();
    }

    private static void publish(String[] author, String text) throws Exception {
        // Posts text as a tock by the author; the content is encoded before sending, like other
        // free text in these calls.
        StandIn.call(5, "uid", author[0], "token", author[1], "tock_content_type_id", "1", "tock_type_id", "1",
                "duration_id", "3", "tock_content", StandIn.encode(text));
    }

    private static void follow(String[] follower, String[] user) throws Exception {
        StandIn.call(15, "uid", follower[0], "token", follower[1], "vrs", "2", "user_id", user[0], "type", "1");
    }

    /** The profile screen of a user, as the home's bottom bar and the lists open it. */
    private static Intent profile(String userId) {
        // profileType 0 together with the user id is what the screen is opened with here; the same
        // intent shape is used for the caller's own profile and for others'.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainProfileActivity.class);
        intent.putExtra("profileType", 0);
        intent.putExtra("idProfileUser", userId);
        return intent;
    }

    /** What the service holds of a user as the caller sees them: {user, relation}. */
    private static JsonObject dataUser(String[] caller, String[] user) throws Exception {
        // The answer nests under ws_response.user.data_user and, as the caller sees it, holds a
        // user object and a relation object.
        return StandIn.call(111, "uid", caller[0], "token", caller[1], "user_id", user[0], "data_user", "1")
                .getAsJsonObject("ws_response").getAsJsonObject("user").getAsJsonObject("data_user");
    }

    private static String count(String[] caller, String[] user, String key) throws Exception {
        // Counts come back as strings, so the assertions compare against "1" rather than a number.
        return dataUser(caller, user).getAsJsonObject("user").get(key).getAsString();
    }

    /** Taps the tab of my profile with this title. */
    private static void tab(MainProfileActivity screen, String title) {
        TabLayout layout = screen.findViewById(R.id.tabs);
        // Matches a tab by any text in its custom view and selects the first match; a missing
        // title fails the test instead of silently doing nothing.
        for (int i = 0; i < layout.getTabCount(); i++) {
            TabLayout.Tab tab = layout.getTabAt(i);
            if (Screens.texts(tab.getCustomView()).contains(title)) {
                tab.select();
                return;
            }
        }
        throw new AssertionError("no tab " + title);
    }

    private static String banner(MainProfileActivity screen) {
        return ((TextView) screen.findViewById(R.id.profile_banner_nickname)).getText().toString();
    }

    private static void idle(int millis) {
        // Advances the paused main looper by the given time, running every task posted to be due
        // within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void myProfileShowsMyNameCountsAndTocks() throws Exception {
        String[] carla = StandIn.newUser("Carla Perfil");
        String[] dani = StandIn.newUser("Dani Seguidor");
        String[] eva = StandIn.newUser("Eva Seguida");
        publish(carla, "Mi primer tock");
        follow(dani, carla);
        follow(carla, eva);
        Screens.logIn(carla);

        MainProfileActivity mine = Drawn.open(MainProfileActivity.class, profile(carla[0])).get();
        StandIn.waitFor(() -> Screens.shows(mine, "Mi primer tock"));
        assertEquals("Carla Perfil", ((TextView) mine.findViewById(R.id.profile_name)).getText().toString());
        // The banner under the name changes with the selected tab: tocks on the first, then
        // followers and following after tab().
        assertEquals("1 tocks", banner(mine));
        tab(mine, "Seguidores");
        assertEquals("1 Seguidores", banner(mine));
        StandIn.waitFor(() -> Screens.shows(mine, "Dani Seguidor"));
        tab(mine, "Siguiendo");
        assertEquals("1 Seguidos", banner(mine));
        StandIn.waitFor(() -> Screens.shows(mine, "Eva Seguida"));
    }

    @Test
    public void anotherUsersProfileShowsTheirsAndFollowingThemChangesBothCounts() throws Exception {
        String[] fer = StandIn.newUser("Fer Visita");
        String[] gil = StandIn.newUser("Gil Visitado");
        publish(gil, "Tock de Gil");
        Screens.logIn(fer);
        // The controller is kept so this screen can be paused and stopped while the other profile
        // is open, then brought back.
        ActivityController<MainProfileActivity> mineController = Drawn.open(MainProfileActivity.class, profile(fer[0]));
        MainProfileActivity mine = mineController.get();
        StandIn.waitFor(() -> Screens.shows(mine, "Fer Visita"));
        tab(mine, "Siguiendo");
        StandIn.waitFor(() -> Screens.shows(mine, mine.getString(R.string.message_no_follow_me_client)));
        tab(mine, "Seguidores");
        // Stops the caller's own profile before another is opened over it, the way a real task
        // would.
        mineController.pause().stop();

        ActivityController<MainProfileActivity> theirsController = Drawn.open(MainProfileActivity.class, profile(gil[0]));
        MainProfileActivity theirs = theirsController.get();
        StandIn.waitFor(() -> Screens.shows(theirs, "Tock de Gil"));
        assertEquals("Gil Visitado", ((TextView) theirs.findViewById(R.id.profile_name)).getText().toString());
        // The action button on someone else's profile follows them; the wait below then polls the
        // service until the follow is recorded.
        theirs.findViewById(R.id.action_profile).performClick();
        StandIn.waitFor(() -> {
            try {
                return count(fer, gil, "user_followers_number").equals("1");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // The caller's own following count changed as well, and the button now offers to unfollow.
        assertEquals("1", count(fer, fer, "user_following_number"));
        assertEquals(theirs.getString(R.string.message_unfollow), ((TextView) theirs.findViewById(R.id.action_text)).getText().toString());
        theirsController.pause().stop().destroy();

        // Restarting the first screen runs its restart, start and resume callbacks; the wait then
        // holds until the shared DataUser singleton carries the new following count before the
        // banner is checked.
        mineController.restart().start().resume();
        StandIn.waitFor(() -> DataUser.Companion.getInstance().getUser().user_following_number.equals("1"));
        tab(mine, "Siguiendo");
        assertEquals("1 Seguidos", banner(mine));
        StandIn.waitFor(() -> Screens.shows(mine, "Gil Visitado"));
    }

    @Test
    public void aPhotoUploadedToMyGalleryShowsInItAndInItsLikesList() throws Exception {
        String[] hugo = StandIn.newUser("Hugo Galeria");
        String[] ines = StandIn.newUser("Ines Gusta");
        Screens.logIn(hugo);
        // Sets the device location before the home screen opens, so the upload flow has
        // coordinates to use.
        Screens.at(19.43, -99.13);
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "playa.jpg");
        // Writes a small 64 by 48 JPEG into app storage and registers it with the test gallery, so
        // the media picker has one real image to choose.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Gallery.holds(photo);

        MainActivity home = Drawn.open(MainActivity.class).get();
        // The bottom bar's profile entry starts MainProfileActivity; its intent is taken from the
        // shadow and opened by hand.
        home.findViewById(R.id.container_profile).performClick();
        ActivityController<MainProfileActivity> profileController = Drawn.open(MainProfileActivity.class, shadowOf(home).getNextStartedActivity());
        MainProfileActivity profile = profileController.get();
        StandIn.waitFor(() -> Screens.shows(profile, "Hugo Galeria"));
        profile.findViewById(R.id.button_profile_gallery).performClick();
        // Lets the gallery fragment transaction run so its add button exists before it is clicked.
        idle(100);
        profile.findViewById(R.id.button_profile_gallery_add).performClick();
        Intent select = shadowOf(profile).getNextStartedActivity();
        profileController.pause().stop();

        ActivityController<SelectMediaActivity> picker = Drawn.open(SelectMediaActivity.class, select);
        idle(400);
        View shutter = picker.get().findViewById(R.id.post_controls_camera_button);
        long now = SystemClock.uptimeMillis();
        // A press and release 50 ms apart on the shutter make a short tap rather than a long
        // press.
        shutter.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shutter.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        idle(200);
        ((EditText) picker.get().findViewById(R.id.text_message)).setText("Atardecer");
        picker.get().findViewById(R.id.send_message).performClick();
        // The picker finishes itself once the message is sent, which marks the upload as done on
        // the screen side.
        StandIn.waitFor(() -> picker.get().isFinishing());

        // Bringing the profile back to the front lets its gallery reload and show the new photo.
        profileController.restart().start().resume();
        View gallery = profile.getSupportFragmentManager().findFragmentByTag(ProfileGalleryFragment.class.getName()).getView();
        RecyclerView photos = gallery.findViewById(R.id.list);
        StandIn.waitFor(() -> photos.getChildCount() == 1);
        // The new photo's id is read from the service because the like below is made by another
        // user through a direct call.
        String galleryId = StandIn.call(111, "uid", hugo[0], "token", hugo[1], "user_id", hugo[0], "data_gallery", "1")
                .getAsJsonObject("ws_response").getAsJsonObject("user").getAsJsonArray("data_gallery")
                .get(0).getAsJsonObject().get("gallery_id").getAsString();
        // Ines's call on this gallery id is what puts her name in the likes list checked at the
        // end.
        StandIn.call(80, "uid", ines[0], "token", ines[1], "vrs", "2", "gallery_id", galleryId, "action", "3");

        // Tapping the first photo opens the slideshow fragment, and its like icon opens the likes
        // list fragment.
        photos.getChildAt(0).performClick();
        idle(100);
        View slide = profile.getSupportFragmentManager().findFragmentByTag(GallerySlideShowFragment.class.getName()).getView();
        assertTrue(Screens.texts(slide).contains("Atardecer"));
        slide.findViewById(R.id.profile_gallery_like_icon_container).performClick();
        idle(100);
        View likes = profile.getSupportFragmentManager().findFragmentByTag(LikesItemGalleryFragment.class.getName()).getView();
        StandIn.waitFor(() -> Screens.texts(likes).contains("Ines Gusta"));
    }

    @Test
    public void logOutReturnsToTheLoginScreenAndTheNextStartOpensIt() throws Exception {
        String[] juan = StandIn.newUser("Juan Sale");
        Screens.logIn(juan);
        MainProfileActivity mine = Drawn.open(MainProfileActivity.class, profile(juan[0])).get();
        StandIn.waitFor(() -> Screens.shows(mine, "Juan Sale"));
        mine.findViewById(R.id.button_profile_options).performClick();
        // The options button starts the menu activity, which is built from that started intent.
        MenuMyProfileActivity menu = Robolectric.buildActivity(MenuMyProfileActivity.class, shadowOf(mine).getNextStartedActivity()).setup().get();
        menu.findViewById(R.id.close).performClick();

        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(InitActivity.class.getName(), next.getComponent().getClassName());
        // The flags must be exactly these two, so the login screen starts a fresh task and nothing
        // from the old session stays behind it.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        InitActivity start = Robolectric.buildActivity(InitActivity.class).setup().get();
        // After logout the start screen opens nothing further and shows its login view.
        assertNull(shadowOf(start).getNextStartedActivity());
        assertEquals(View.VISIBLE, start.findViewById(R.id.init_login).getVisibility());
    }

    /** Opens a user's profile, its gallery and the slideshow of its first photo; the slideshow's pager. */
    private static ViewPager slideshow(String[] owner) throws Exception {
        MainProfileActivity profile = Drawn.open(MainProfileActivity.class, profile(owner[0])).get();
        // Waits until the gallery button has a click listener, since a click before the profile
        // has loaded would do nothing.
        StandIn.waitFor(() -> profile.findViewById(R.id.button_profile_gallery) != null && profile.findViewById(R.id.button_profile_gallery).hasOnClickListeners());
        profile.findViewById(R.id.button_profile_gallery).performClick();
        idle(100);
        RecyclerView photos = profile.getSupportFragmentManager().findFragmentByTag(ProfileGalleryFragment.class.getName()).getView().findViewById(R.id.list);
        StandIn.waitFor(() -> photos.getChildCount() > 0);
        photos.getChildAt(0).performClick();
        idle(100);
        // The returned pager belongs to this profile's slideshow fragment, so a later call for
        // another owner gives a different pager.
        return profile.getSupportFragmentManager().findFragmentByTag(GallerySlideShowFragment.class.getName()).getView().findViewById(R.id.gallery_slideshow);
    }

    @Test
    public void twoGallerySlideshowsOpenAtOnceEachPageTheirOwnPhotos() throws Exception {
        String[] one = StandIn.newUser("Pia Una");
        String[] two = StandIn.newUser("Quim Dos");
        // One gallery row for the first owner and two for the second, so the two slideshows would
        // page different counts.
        for (String[] owner : new String[][]{one, two, two}) {
            StandIn.add("gallery", "gallery_id", StandIn.row("user_id", owner[0], "gallery_description", "Foto", "gallery_image_url",
                    "http://media.example/media/default.png", "gallery_media_url", "http://media.example/media/default.png"));
        }
        Screens.logIn(StandIn.newUser("Olga Mira"));
        ViewPager first = slideshow(one);
        // The second slideshow is opened while the first one's pager is still held.
        slideshow(two);
        // The first slideshow pages its owner's profile picture and one photo.
        assertEquals(2, first.getAdapter().getCount());
    }

    @Test
    public void anotherUsersProfileTurnedWithTheScreenShowsTheirTocksAgain() throws Exception {
        String[] rut = StandIn.newUser("Rut Girada");
        publish(rut, "Tock de Rut");
        Screens.logIn(StandIn.newUser("Saúl Mira"));
        // Another user's profile, so the reload after rotation must fetch their tocks, not the
        // caller's.
        ActivityController<MainProfileActivity> turning = Drawn.open(MainProfileActivity.class, profile(rut[0]));
        StandIn.waitFor(() -> Screens.shows(turning.get(), "Tock de Rut"));
        // recreate destroys and rebuilds the activity; the wait below calls get() again so it
        // checks the new instance.
        turning.recreate();
        StandIn.waitFor(() -> Screens.shows(turning.get(), "Tock de Rut"));
    }

    @Test
    public void blockingFromTheProfileMenuWorksWhileItsNotificationsAreOn() throws Exception {
        String[] kai = StandIn.newUser("Kai Avisos");
        String[] lia = StandIn.newUser("Lia Bloqueada");
        // Turns on alerts for Lia before the profile opens, so the block runs while they are on.
        StandIn.call(77, "uid", kai[0], "token", kai[1], "vrs", "2", "user_id", lia[0], "user_alert", "1");
        Screens.logIn(kai);
        MainProfileActivity theirs = Drawn.open(MainProfileActivity.class, profile(lia[0])).get();
        StandIn.waitFor(() -> Screens.shows(theirs, "Lia Bloqueada"));
        theirs.findViewById(R.id.button_profile_options).performClick();
        MenuProfileActivity menu = Robolectric.buildActivity(MenuProfileActivity.class, shadowOf(theirs).getNextStartedActivity()).setup().get();
        menu.findViewById(R.id.block).performClick();

        // The menu finishes itself once the block is answered; only then is the relation read
        // back.
        StandIn.waitFor(menu::isFinishing);
        // The relation as Kai sees it now marks Lia as locked.
        assertEquals("1", dataUser(kai, lia).getAsJsonObject("relation").get("is_locked").getAsString());
    }
}
