/*
 * Drives the profile editing screens under Robolectric against StandIn. The tests cover editing
 * name, nickname, email, phone and gender; saving before the screen's options arrive; rejected
 * emails; password changes across a screen recreation and a new login; the privacy switch;
 * unblocking a user; and uploading a cropped avatar and cover. Each test makes its own user and
 * calls signedIn, which clears the cached user and reloads it, so each screen reads that user.
 * Screens are reached through the profile menu with fromMenu. Results are checked both on screen
 * and by reading the stored user back from the service with serviceUser.
 */
package com.renriza.fragments.profiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.koushikdutta.ion.Ion;
import com.renriza.MainActivity;
import com.renriza.R;
import com.renriza.activitys.EditDataActivity;
import com.renriza.activitys.LoginActivity;
import com.renriza.activitys.MainEditProfileActivity;
import com.renriza.activitys.MainProfileActivity;
import com.renriza.activitys.MenuMyProfileActivity;
import com.renriza.singletons.DataUser;
import com.renriza.testing.Drawn;
import com.renriza.testing.Gallery;
import com.renriza.testing.Screens;
import com.renriza.testing.StandIn;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {

    /**
     * Runs once before any test of the class; every test shares the started StandIn.
     */
    @BeforeClass
    public static void server() throws Exception {
        StandIn.start();
    }

    /** Logs in as the app does and loads my user from the service, as the home does on start. */
    private static void signedIn(String[] me) throws Exception {
        Screens.logIn(me);
        // Clearing the cached user first means the wait below passes only after this reload sets
        // it. A user left over from an earlier test would otherwise satisfy the wait at once.
        DataUser.Companion.getInstance().setUser(null);
        MainActivity.getFollowings();
        StandIn.waitFor(() -> DataUser.Companion.getInstance().getUser() != null);
    }

    /** Clicks an entry of my profile's menu; returns the screen it opens. */
    private static <T extends Activity> T fromMenu(int entry, Class<T> screen) {
        // Builds a fresh menu for each call, so the started intent read below belongs only to this
        // click.
        MenuMyProfileActivity menu = Robolectric.buildActivity(MenuMyProfileActivity.class).setup().get();
        menu.findViewById(entry).performClick();
        Intent next = shadowOf(menu).getNextStartedActivity();
        // Checks the intent's target class before building it, so a menu entry that opens the
        // wrong screen fails here with a clear mismatch.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    private static MainProfileActivity editScreen() throws Exception {
        MainProfileActivity edit = fromMenu(R.id.edit_profile, MainProfileActivity.class);
        // The gender spinner gets its adapter only once the profile options have loaded; the
        // helper returns only after that point.
        StandIn.waitFor(() -> ((Spinner) edit.findViewById(R.id.gender_spinner)).getAdapter() != null);
        return edit;
    }

    /** Clicks a field of the edit screen and types the value in the screen it opens; returns that screen. */
    private static EditDataActivity type(MainProfileActivity edit, int field, String value) {
        // The same EditDataActivity layout serves every field, so the value always goes into its
        // user_email field. Clicking verify_email_container submits it, and a successful
        // submission finishes the screen.
        edit.findViewById(field).performClick();
        EditDataActivity data = Robolectric.buildActivity(EditDataActivity.class, shadowOf(edit).getNextStartedActivity()).setup().get();
        ((EditText) data.findViewById(R.id.user_email)).setText(value);
        data.findViewById(R.id.verify_email_container).performClick();
        return data;
    }

    private static JsonObject serviceUser(String[] me) throws Exception {
        // Calls action 111 with the user's credentials and the data_user flag, then descends
        // through ws_response.user.data_user.user to the stored fields.
        return StandIn.call(111, "uid", me[0], "token", me[1], "user_id", me[0], "data_user", "1")
                .getAsJsonObject("ws_response").getAsJsonObject("user").getAsJsonObject("data_user").getAsJsonObject("user");
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void myNewNameNicknameEmailAndPhoneAreStoredAndShownOnMyProfile() throws Exception {
        String[] me = StandIn.newUser("Ana Pérez");
        signedIn(me);
        MainProfileActivity edit = editScreen();
        // Building the email from the user id keeps it unique to this test's user.
        String email = "ana." + me[0] + "@example.com";
        // Each field's screen must finish, meaning its value was accepted, before the next field
        // is opened.
        StandIn.waitFor(type(edit, R.id.edit_profile_nickname, "anita" + me[0])::isFinishing);
        StandIn.waitFor(type(edit, R.id.edit_profile_email, email)::isFinishing);
        StandIn.waitFor(type(edit, R.id.edit_profile_cellphone, "5512345678")::isFinishing);
        ((EditText) edit.findViewById(R.id.edit_profile_name)).setText("Ana María Pérez");
        ((Spinner) edit.findViewById(R.id.gender_spinner)).setSelection(3);
        edit.findViewById(R.id.edit_profile_change_info).performClick();
        StandIn.waitFor(edit::isFinishing);
        // The saved edit screen starts the profile screen, which is opened from that recorded
        // intent.
        MainProfileActivity mine = Drawn.open(MainProfileActivity.class, shadowOf(edit).getNextStartedActivity()).get();
        StandIn.waitFor(() -> text(mine, R.id.profile_name).equals("Ana María Pérez"));
        ((TabLayout) mine.findViewById(R.id.tabs)).getTabAt(1).select();
        // The stored nickname is shown with an "@" prefix, for example "@anita" followed by the
        // user id.
        assertEquals("@anita" + me[0], text(mine, R.id.profile_banner_nickname));

        JsonObject stored = serviceUser(me);
        assertEquals(email, stored.get("user_email").getAsString());
        assertEquals("5512345678", stored.get("user_phone").getAsString());
        assertEquals("4", stored.get("user_gender_id").getAsString());
    }

    @Test
    public void savingBeforeMyProfilesOptionsArriveWaitsForThem() throws Exception {
        String[] me = StandIn.newUser("Iris Mora");
        signedIn(me);
        CountDownLatch held = new CountDownLatch(1);
        // Posting a task that waits on the latch blocks Ion's server thread for up to 10 seconds.
        // The edit screen's option requests therefore cannot complete before the early save click.
        Ion.getDefault(RuntimeEnvironment.getApplication()).getServer().post(() -> {
            try {
                held.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
        });
        MainProfileActivity edit;
        try {
            edit = fromMenu(R.id.edit_profile, MainProfileActivity.class);
            edit.findViewById(R.id.edit_profile_change_info).performClick();
        } finally {
            // Releasing the latch in finally frees Ion's thread even if opening the screen or
            // clicking throws.
            held.countDown();
        }
        // A save attempted before the options arrive must leave the screen open; saving again once
        // the adapter is set closes it.
        assertFalse(edit.isFinishing());
        StandIn.waitFor(() -> ((Spinner) edit.findViewById(R.id.gender_spinner)).getAdapter() != null);
        edit.findViewById(R.id.edit_profile_change_info).performClick();
        StandIn.waitFor(edit::isFinishing);
    }

    @Test
    public void anEmailThatIsNotValidOrIsAnotherAccountsIsNotStoredAndTheScreenSaysWhy() throws Exception {
        String[] other = StandIn.newUser("Marta Ruiz");
        String[] me = StandIn.newUser("Pablo Soto");
        signedIn(me);
        MainProfileActivity edit = editScreen();
        // This address is rejected on the spot: the error view is visible immediately, with no
        // waiting.
        EditDataActivity invalid = type(edit, R.id.edit_profile_email, "pablo@correo");
        assertEquals(View.VISIBLE, invalid.findViewById(R.id.email_error).getVisibility());
        // Index 2 of a user's array is that account's email, so this types the other account's
        // address. Rejecting it needs the service, so the toast is awaited.
        EditDataActivity taken = type(edit, R.id.edit_profile_email, other[2]);
        StandIn.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("¡Ups!\nYa hay una cuenta con ese correo", ShadowToast.getTextOfLatestToast());
        assertFalse(taken.isFinishing());
        assertFalse(invalid.isFinishing());
        // After both rejections, neither the stored email nor the edit screen's field has changed
        // from the original.
        assertEquals(me[2], serviceUser(me).get("user_email").getAsString());
        assertEquals(me[2], text(edit, R.id.edit_profile_email));
    }

    @Test
    public void aPasswordChangeAnsweredAfterTheScreenTurnedIsStillReported() throws Exception {
        String[] me = StandIn.newUser("Ana Ruiz");
        signedIn(me);
        MenuMyProfileActivity menu = Robolectric.buildActivity(MenuMyProfileActivity.class).setup().get();
        menu.findViewById(R.id.edit_password).performClick();
        // The controller is kept so the same screen can be recreated after the click.
        ActivityController<MainEditProfileActivity> turning = Robolectric.buildActivity(MainEditProfileActivity.class, shadowOf(menu).getNextStartedActivity()).setup();
        MainEditProfileActivity screen = turning.get();
        ((EditText) screen.findViewById(R.id.change_old_password)).setText(me[3]);
        ((EditText) screen.findViewById(R.id.change_new_password)).setText("nueva-clave-1");
        ((EditText) screen.findViewById(R.id.change_confirm_new_password)).setText("nueva-clave-1");
        screen.findViewById(R.id.edit_profile_change_info).performClick();
        // Recreating right after the click means the service's answer comes back after the screen
        // was rebuilt; the success toast must still appear.
        turning.recreate();
        StandIn.waitFor(() -> screen.getString(R.string.password_changed).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aPasswordChangeNeedsTheRightOldPasswordAndTheNextLoginUsesTheNewOne() throws Exception {
        String[] me = StandIn.newUser("Luis Gómez");
        signedIn(me);
        MainEditProfileActivity screen = fromMenu(R.id.edit_password, MainEditProfileActivity.class);
        TextView message = screen.findViewById(R.id.change_password_messages);
        ((EditText) screen.findViewById(R.id.change_old_password)).setText(me[3]);
        ((EditText) screen.findViewById(R.id.change_new_password)).setText("corta");
        screen.findViewById(R.id.edit_profile_change_info).performClick();
        assertEquals(screen.getString(R.string.password_too_short), message.getText().toString());
        ((EditText) screen.findViewById(R.id.change_new_password)).setText("nueva-clave-1");
        ((EditText) screen.findViewById(R.id.change_confirm_new_password)).setText("nueva-clave-2");
        screen.findViewById(R.id.edit_profile_change_info).performClick();
        assertEquals(screen.getString(R.string.password_mismatch), message.getText().toString());

        ((EditText) screen.findViewById(R.id.change_confirm_new_password)).setText("nueva-clave-1");
        ((EditText) screen.findViewById(R.id.change_old_password)).setText("no-es-esta");
        screen.findViewById(R.id.edit_profile_change_info).performClick();
        StandIn.waitFor(() -> message.getText().toString().equals("La contraseña actual no es correcta"));
        ((EditText) screen.findViewById(R.id.change_old_password)).setText(me[3]);
        screen.findViewById(R.id.edit_profile_change_info).performClick();
        // With the right old password, the change succeeds and the screen finishes.
        StandIn.waitFor(screen::isFinishing);

        // Deleting the stored session logs the user out. The loop then empties the intents the
        // finished screen recorded as started.
        DataUser.Companion.getInstance().deleteStorage();
        while (shadowOf(screen).getNextStartedActivity() != null) ;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText(me[2]);
        ((EditText) login.findViewById(R.id.password)).setText("nueva-clave-1");
        login.findViewById(R.id.email_sign_in_button).performClick();
        // The login is submitted with the new password. Starting MainActivity shows the new
        // password was accepted.
        StandIn.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void turningMyProfilePrivateIsStoredAndShownWhenThePrivacyScreenOpensAgain() throws Exception {
        String[] me = StandIn.newUser("Eva Lima");
        signedIn(me);
        MainEditProfileActivity screen = fromMenu(R.id.configuration_privacity, MainEditProfileActivity.class);
        Switch privateProfile = screen.findViewById(R.id.privacity_toogle_privacy_profile);
        // A newly created user starts with a public profile.
        assertFalse(privateProfile.isChecked());
        privateProfile.setChecked(true);
        screen.findViewById(R.id.edit_profile_change_info).performClick();
        // The loader going back to GONE marks the end of the save request.
        StandIn.waitFor(() -> screen.findViewById(R.id.loader_animation_view).getVisibility() == View.GONE);
        assertEquals("1", serviceUser(me).get("user_privacity_profile").getAsString());
        // Reloading the cached user makes the reopened privacy screen read the stored value, not
        // state left over from the first screen.
        signedIn(me);
        MainEditProfileActivity again = fromMenu(R.id.configuration_privacity, MainEditProfileActivity.class);
        assertTrue(((Switch) again.findViewById(R.id.privacity_toogle_privacy_profile)).isChecked());
    }

    @Test
    public void unblockingAUserRemovesThemFromMyBlockedList() throws Exception {
        String[] other = StandIn.newUser("Marta Ruiz");
        String[] me = StandIn.newUser("Pablo Soto");
        // Action 130 with foreign_id and type_id "0" sets up the relation that the privacy screen
        // then counts as one blocked user.
        StandIn.call(130, "uid", me[0], "token", me[1], "foreign_id", other[0], "type_id", "0");
        signedIn(me);
        MainEditProfileActivity screen = fromMenu(R.id.configuration_privacity, MainEditProfileActivity.class);
        StandIn.waitFor(() -> text(screen, R.id.privacity_block_user_number).equals("1"));
        screen.findViewById(R.id.privacity_block_container).performClick();
        StandIn.waitFor(() -> Screens.shows(screen, "Marta Ruiz"));
        screen.findViewById(R.id.unlock_user_container).performClick();
        StandIn.waitFor(() -> !Screens.shows(screen, "Marta Ruiz"));
        assertTrue(Screens.shows(screen, "No hay usuarios bloqueados"));
        // The service confirms that the list under ws_response.user.data_blocked is now empty.
        assertEquals(0, StandIn.call(111, "uid", me[0], "token", me[1], "user_id", me[0], "data_blocked", "1")
                .getAsJsonObject("ws_response").getAsJsonObject("user").getAsJsonArray("data_blocked").size());
    }

    /** From the edit screen, clicks a picture to change and picks the gallery's 600×400 photo; returns the crop screen. */
    private static View pickPhoto(MainProfileActivity edit, int picture) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "foto.png");
        // A 600×400 RGB image written as PNG, which becomes the only photo the gallery offers.
        ImageIO.write(new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB), "png", file);
        Gallery.holds(file);
        edit.findViewById(picture).performClick();
        StandIn.waitFor(() -> edit.findViewById(R.id.list_photo_gallery) != null);
        GridView grid = edit.findViewById(R.id.list_photo_gallery);
        // Clicks the grid's first item, passing a view made by the adapter for position 0.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        return crop(edit);
    }

    /** The crop screen on top, once its photo is shown. */
    private static View crop(MainProfileActivity edit) throws Exception {
        // The last element of listFragments is the screen on top. The crop screen counts as ready
        // once its image view has a drawable.
        StandIn.waitFor(() -> ((ImageView) edit.listFragments.lastElement().getView().findViewById(R.id.edit_profile_image_user)).getDrawable() != null);
        return edit.listFragments.lastElement().getView();
    }

    /** Width and height of an image the service serves. */
    private static int[] size(String url) throws Exception {
        // Reads the served image over HTTP and returns [width, height].
        BufferedImage image = ImageIO.read(new URL(url));
        return new int[]{image.getWidth(), image.getHeight()};
    }

    @Test
    public void aCroppedAvatarIsUploadedAndShown() throws Exception {
        String[] me = StandIn.newUser("Sara Gil");
        signedIn(me);
        MainProfileActivity edit = editScreen();
        // The avatar takes two crops, each confirmed with the next button: first the round
        // picture, then the portrait.
        pickPhoto(edit, R.id.edit_profile_image).findViewById(R.id.edit_profile_image_next).performClick();
        crop(edit).findViewById(R.id.edit_profile_image_next).performClick();
        StandIn.waitFor(edit::isFinishing);

        JsonObject stored = serviceUser(me);
        int[] circle = size(stored.get("user_image_profile_url").getAsString());
        int[] portrait = size(stored.get("user_image_profile_second_url").getAsString());
        // The round picture must be square with a height of 400. The portrait must be 400 high and
        // about 3/4 as wide, 300 within one pixel.
        assertEquals(400, circle[1]);
        assertEquals(circle[0], circle[1]);
        assertEquals(400, portrait[1]);
        assertEquals(portrait[1] * 3 / 4.0, portrait[0], 1);
        signedIn(me);
        ImageView avatar = editScreen().findViewById(R.id.edit_profile_image_user);
        // Draws the avatar into a bitmap of its own size until its drawable reports a positive
        // intrinsic width, showing the uploaded image has loaded.
        Canvas screen = new Canvas(Bitmap.createBitmap(avatar.getWidth(), avatar.getHeight(), Bitmap.Config.ARGB_8888));
        StandIn.waitFor(() -> {
            avatar.draw(screen);
            return avatar.getDrawable().getIntrinsicWidth() > 0;
        });
    }

    @Test
    public void aCoverIsCroppedToTheLandscapeOverlayAndUploaded() throws Exception {
        String[] me = StandIn.newUser("Rosa Vega");
        signedIn(me);
        MainProfileActivity edit = editScreen();
        // The cover needs one crop, then saving finishes the edit screen.
        pickPhoto(edit, R.id.edit_profile_banner_image).findViewById(R.id.edit_profile_image_next).performClick();
        StandIn.waitFor(edit::isFinishing);
        JsonObject stored = serviceUser(me);
        // Uploading a cover leaves the avatar URL empty.
        assertEquals("", stored.get("user_image_profile_url").getAsString());
        int[] cover = size(stored.get("user_image_cover_url").getAsString());
        assertEquals(600, cover[0]);
        // The cover keeps the photo's 600 px width, and its height is 600 × 9 / 16 = 337.5 within
        // one pixel.
        assertEquals(cover[0] * 9 / 16.0, cover[1], 1);
    }
}
