/*
 * Robolectric tests of the chat screens against the StandIn server. Users are created and made
 * mutual followers through the service; one logs in and acts through ChatActivity,
 * ChatConversationActivity and the OptionsChatActivity attachment panel. Results are checked in
 * the messages the service holds (held) and, after logging in as the other user, on that user's
 * screens. Screens started by a click are built from the shadow's next started Intent. Phones is a
 * content provider, registered under the contacts authority, that answers a query with at most one
 * row.
 */
package com.renriza.kotlin.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.renriza.R;
import com.renriza.kotlin.fragment.chat.ChatMessagesFragment;
import com.renriza.kotlin.fragment.chat.SendMessageWithMediaFragment;
import com.renriza.kotlin.fragment.chat.options.OptionGifFragment;
import com.renriza.kotlin.fragment.chat.options.OptionMediaFragment;
import com.renriza.testing.Gallery;
import com.renriza.testing.Screens;
import com.renriza.testing.StandIn;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    @BeforeClass
    public static void server() throws Exception {
        StandIn.start();
    }

    private static void follow(String[] who, String[] whom) throws Exception {
        // Makes who follow whom, authenticated with who's id and token; a follow goes one way
        // only.
        StandIn.call(15, "uid", who[0], "token", who[1], "type", "1", "user_id", whom[0]);
    }

    private static String[][] friends(String one, String other) throws Exception {
        String[] a = StandIn.newUser(one), b = StandIn.newUser(other);
        // Follows go both ways, because a text to someone who does not follow back is refused, as
        // the empty-text test shows.
        follow(a, b);
        follow(b, a);
        return new String[][]{a, b};
    }

    /** The chat screen, its + button, then the person with that name: their conversation. */
    private static ChatConversationActivity startChatWith(String name) throws Exception {
        // Built without an Intent; the user comes from the Screens.logIn done beforehand.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
        chat.findViewById(R.id.add).performClick();
        FindUserToInitChatActivity find = Robolectric.buildActivity(FindUserToInitChatActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        RecyclerView people = find.findViewById(R.id.list);
        // Waits until the search list has rows and shows name, then clicks row 0, so name must be
        // the first person listed.
        StandIn.waitFor(() -> people.getChildCount() > 0 && Screens.texts(people).contains(name));
        people.getChildAt(0).performClick();
        return Robolectric.buildActivity(ChatConversationActivity.class, shadowOf(find).getNextStartedActivity()).setup().get();
    }

    /** How many messages the service holds between me and other. */
    private static int held(String[] me, String[] other) {
        try {
            // Asks for the messages between me and other from message_id "0" and counts the
            // data_message array; after one text and one photo this is 2.
            return StandIn.call(98, "uid", me[0], "token", me[1], "user_id", other[0], "message_id", "0")
                    .getAsJsonObject("ws_response").getAsJsonObject("data").getAsJsonArray("data_message").size();
        } catch (Exception e) {
            // Rethrown unchecked, so held can be used in waitFor conditions and assertions without
            // a throws clause.
            throw new IllegalStateException(e);
        }
    }

    /** The inbox of the chat screen (its messages page). */
    private static RecyclerView inbox(ChatActivity chat) {
        // instantiateItem on page 1 of the chat's pager gives the fragment already attached there,
        // whose RecyclerView is the inbox.
        return ((ChatMessagesFragment) chat.getMViewPager().getAdapter()
                .instantiateItem(chat.getMViewPager(), 1)).getRecycler();
    }

    /** The messages of the conversation a screen shows. */
    private static RecyclerView messages(Activity conversation) {
        return conversation.findViewById(R.id.list);
    }

    /**
     * i is a child index on screen, which can differ from the adapter position.
     */
    private static List<String> row(RecyclerView list, int i) {
        return Screens.texts(list.getChildAt(i));
    }

    /** The option of the conversation's attachment panel, opened as the screen it starts. */
    private static OptionsChatActivity option(ChatConversationActivity conversation, int button) {
        conversation.findViewById(button).performClick();
        // The tests then look up the option's fragment by tag on the activity built here.
        return Robolectric.buildActivity(OptionsChatActivity.class, shadowOf(conversation).getNextStartedActivity()).setup().get();
    }

    /** The photos page of the gallery option. */
    private static RecyclerView photos(OptionsChatActivity gallery) {
        // Fragments are tagged with their class name. The photos page is the OptionMediaFragment
        // child whose arguments set is_photo and whose view exists; the result is null until that
        // page is created, so callers wait for it.
        Fragment media = gallery.getSupportFragmentManager().findFragmentByTag(OptionMediaFragment.class.getName());
        for (Fragment page : media.getChildFragmentManager().getFragments()) {
            if (page.getArguments() != null && page.getArguments().getBoolean("is_photo") && page.getView() != null) {
                return page.getView().findViewById(R.id.list);
            }
        }
        return null;
    }

    private static Fragment composer(OptionsChatActivity options) {
        // Null until a media item has been picked, which is why the tests wait for it before
        // calling send.
        return options.getSupportFragmentManager().findFragmentByTag(SendMessageWithMediaFragment.class.getName());
    }

    private static void send(Fragment composer, String text) {
        ((EditText) composer.getView().findViewById(R.id.text_message)).setText(text);
        // Sets the caption, then clicks send; an empty caption still sends the picked media, as
        // the GIF test does.
        composer.getView().findViewById(R.id.send_message).performClick();
    }

    @Test
    public void aTextAndAPhotoReachTheOtherUsersInboxAndConversationInOrder() throws Exception {
        String[][] pair = friends("Ana Ríos", "Bruno Paz");
        // A 64×48 JPEG in the app's files dir is given to Gallery, so the photos page lists
        // exactly one item; the width 64 is checked later in the received row.
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "playa.jpg");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        Gallery.holds(photo);

        Screens.logIn(pair[0]);
        ChatConversationActivity conversation = startChatWith("Bruno Paz");
        ((EditText) conversation.findViewById(R.id.text_message)).setText("Hola Bruno");
        conversation.findViewById(R.id.send_message).performClick();
        // The text is counted on the service (held 1) before the photo is sent, so the two
        // messages have a known order.
        StandIn.waitFor(() -> held(pair[0], pair[1]) == 1);

        OptionsChatActivity gallery = option(conversation, R.id.option_gallery);
        ((ViewPager) gallery.findViewById(R.id.view_pager)).setCurrentItem(1);
        StandIn.waitFor(() -> photos(gallery) != null && photos(gallery).getChildCount() == 1);
        RecyclerView photos = photos(gallery);
        photos.getChildAt(0).performClick();
        StandIn.waitFor(() -> composer(gallery) != null);
        send(composer(gallery), "Mira la playa");
        StandIn.waitFor(() -> held(pair[0], pair[1]) == 2);

        Screens.logIn(pair[1]);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
        // From the receiver's side the inbox must hold one conversation whose row shows the latest
        // message and the sender's name.
        StandIn.waitFor(() -> inbox(chat).getChildCount() == 1 && row(inbox(chat), 0).contains("Mira la playa"));
        assertTrue(row(inbox(chat), 0).contains("Ana Ríos"));

        inbox(chat).getChildAt(0).performClick();
        ChatConversationActivity received = Robolectric.buildActivity(ChatConversationActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        // Two items, newest first: row 0 must be the photo with its caption, and adapter position
        // 1 the earlier text.
        StandIn.waitFor(() -> messages(received).getAdapter().getItemCount() == 2 && messages(received).getChildCount() > 0);
        assertTrue(row(messages(received), 0).contains("Mira la playa"));
        StandIn.waitFor(() -> {
            // the row as it is shown now: the conversation's refresh may bind it to another view
            ImageView image = messages(received).getChildAt(0).findViewById(R.id.image_content);
            return image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 64;
        });
        // the photo's row can fill the list alone (with the time over it when the minute turned between the two messages)
        messages(received).scrollToPosition(1);
        // findViewHolderForAdapterPosition stays null until position 1 is laid out, hence the wait
        // after scrolling.
        StandIn.waitFor(() -> messages(received).findViewHolderForAdapterPosition(1) != null);
        assertTrue(Screens.texts(messages(received).findViewHolderForAdapterPosition(1).itemView).contains("Hola Bruno"));
    }

    @Test
    public void peopleAmongMyPhoneContactsAreOfferedOnTheContactsPage() throws Exception {
        JsonObject friend = new JsonObject();
        // The user's full and privacy names are both set to the same value; the stored phone uses
        // the +57 form, and the connection time is now in seconds.
        for (String key : new String[]{"user_name_full", "user_name_privacity"}) friend.addProperty(key, "Pedro Lozano");
        friend.addProperty("user_phone", "+57 300 123 4567");
        friend.addProperty("user_conection", String.valueOf(System.currentTimeMillis() / 1000));
        friend.addProperty("user_image_profile_url", "");
        StandIn.add("users", "user_id", friend);
        // The device contact's number has no country code and has punctuation, unlike the stored
        // one, and the test expects the two to match anyway.
        Phones.number = "(300) 123-4567";
        // Registers Phones for ContactsContract.AUTHORITY, so the app's contact queries get
        // Phones' row.
        Robolectric.setupContentProvider(Phones.class, ContactsContract.AUTHORITY);

        Screens.logIn(StandIn.newUser("Quique Ramos"));
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
        // Runs the main looper one simulated second before selecting tab 0, whose list_recommended
        // must show exactly that user.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((TabLayout) chat.findViewById(R.id.tabs)).getTabAt(0).select();
        RecyclerView contacts = chat.findViewById(R.id.list_recommended);
        StandIn.waitFor(() -> contacts.getChildCount() == 1 && row(contacts, 0).contains("Pedro Lozano"));
    }

    @Test
    public void aGifFoundInTheSearchArrivesAsAGif() throws Exception {
        String[][] pair = friends("Gala Soto", "Hugo Vera");
        // An 8×8 GIF is written under target/standin-media, and a gifs row with a title and a url
        // is added; the search for "gato" must find exactly one result.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "gif", new File("target/standin-media/gato.gif"));
        JsonObject gif = new JsonObject();
        gif.addProperty("title", "Gato bailando");
        gif.addProperty("url", "http://media.example/media/gato.gif");
        StandIn.add("gifs", "gif_id", gif);

        Screens.logIn(pair[0]);
        OptionsChatActivity gifs = option(startChatWith("Hugo Vera"), R.id.option_gif);
        Fragment search = gifs.getSupportFragmentManager().findFragmentByTag(OptionGifFragment.class.getName());
        ((EditText) search.getView().findViewById(R.id.search)).setText("gato");
        RecyclerView found = search.getView().findViewById(R.id.list);
        StandIn.waitFor(() -> found.getChildCount() == 1);
        found.getChildAt(0).performClick();
        StandIn.waitFor(() -> composer(gifs) != null);
        // Sent with an empty caption, and counted on the service before switching user.
        send(composer(gifs), "");
        StandIn.waitFor(() -> held(pair[0], pair[1]) == 1);

        Screens.logIn(pair[1]);
        ChatConversationActivity conversation = startChatWith("Gala Soto");
        StandIn.waitFor(() -> messages(conversation).getChildCount() == 1);
        ImageView badge = messages(conversation).getChildAt(0).findViewById(R.id.image_type);
        // Drawables are compared by constant state, because each getDrawable call returns a new
        // instance sharing it.
        StandIn.waitFor(() -> badge.getDrawable().getConstantState()
                == conversation.getDrawable(R.drawable.ic_badge_gif).getConstantState());
    }

    @Test
    public void theLocationSearchFieldOpensATextKeyboard() throws Exception {
        String[][] pair = friends("Rosa Mapa", "Saul Lugar");
        Screens.logIn(pair[0]);
        OptionsChatActivity location = option(startChatWith("Saul Lugar"), R.id.option_position);
        EditorInfo keyboard = new EditorInfo();
        // onCreateInputConnection fills the EditorInfo the keyboard would receive; masking with
        // TYPE_MASK_CLASS keeps only the class bits, so any variation or flag still passes.
        location.findViewById(R.id.searching).onCreateInputConnection(keyboard);
        assertEquals(InputType.TYPE_CLASS_TEXT, keyboard.inputType & InputType.TYPE_MASK_CLASS);
    }

    @Test
    public void deletingAConversationTakesItOutOfTheInbox() throws Exception {
        String[][] pair = friends("Irene Cruz", "Jorge Sanz");
        // Seeds one message from the first user to the second straight through the service, with
        // the content passed through StandIn.encode.
        StandIn.call(34, "uid", pair[0][0], "token", pair[0][1], "message_user_id", pair[1][0], "data_message", "1",
                "message_content", StandIn.encode("¿Vienes mañana?"));
        Screens.logIn(pair[1]);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
        // The position check makes sure on-screen child 0 is bound to adapter item 0 before it is
        // long-clicked.
        StandIn.waitFor(() -> inbox(chat).getChildCount() == 1 && row(inbox(chat), 0).contains("¿Vienes mañana?")
                && inbox(chat).getChildAdapterPosition(inbox(chat).getChildAt(0)) == 0);

        View conversation = inbox(chat).getChildAt(0);
        // The long click shows the row's delete control; the dialog's positive button then
        // confirms.
        conversation.performLongClick();
        conversation.findViewById(R.id.delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.waitFor(() -> inbox(chat).getChildCount() == 0 && held(pair[1], pair[0]) == 0);
        // Deleting removes the conversation only for the user who deleted it; the sender still
        // holds its one message.
        assertEquals(1, held(pair[0], pair[1]));
    }

    @Test
    public void theInboxKeepsItsFirstPageWhenItsEndBringsTheNext() throws Exception {
        String[] me = StandIn.newUser("Pilar Gómez");
        // 21 conversations, one more than the 20 first awaited. Scrolling to position 19, the
        // 20th, must bring the count to exactly 21, keeping the first 20.
        for (int i = 0; i < 21; i++) {
            String[] other = StandIn.newUser("Amigo " + i);
            follow(me, other);
            follow(other, me);
            StandIn.call(34, "uid", other[0], "token", other[1], "message_user_id", me[0], "data_message", "1",
                    "message_content", StandIn.encode("Hola " + i));
        }
        Screens.logIn(me);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
        StandIn.waitFor(() -> inbox(chat).getAdapter().getItemCount() >= 20);
        inbox(chat).scrollToPosition(19);
        StandIn.waitFor(() -> inbox(chat).getAdapter().getItemCount() == 21);
    }

    @Test
    public void anEmptyTextIsNotSentAndATextToSomeoneWhoDoesNotFollowBackIsRefused() throws Exception {
        String[] me = StandIn.newUser("Laura Ibáñez"), other = StandIn.newUser("Mario Ortiz");
        follow(me, other);
        Screens.logIn(me);
        ChatConversationActivity conversation = startChatWith("Mario Ortiz");
        conversation.findViewById(R.id.send_message).performClick();
        // Runs pending main-thread work, so a send triggered by the empty click would already show
        // before counting.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, messages(conversation).getAdapter().getItemCount());

        ((EditText) conversation.findViewById(R.id.text_message)).setText("Hola Mario");
        conversation.findViewById(R.id.send_message).performClick();
        // The refusal is this toast text, and the service must hold nothing for the pair.
        StandIn.waitFor(() -> "Deben seguirse mutuamente.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, held(me, other));
    }

    @Test
    public void aRunOfMessagesAboutOneTockShowsTheTockOnce() throws Exception {
        String[][] pair = friends("Nora Vidal", "Óscar Rey");
        // All three messages carry message_tock_id "7"; only the first row shows content_tock, and
        // the next two hide it.
        for (String text : new String[]{"¿Vas a ir?", "¿A qué hora?", "Te espero allí"}) {
            StandIn.call(34, "uid", pair[0][0], "token", pair[0][1], "message_user_id", pair[1][0], "data_message", "1",
                    "message_content", StandIn.encode(text), "message_tock_id", "7");
        }
        Screens.logIn(pair[1]);
        ChatConversationActivity conversation = startChatWith("Nora Vidal");
        StandIn.waitFor(() -> messages(conversation).getChildCount() == 3);
        int[] shown = new int[3];
        for (int i = 0; i < 3; i++) shown[i] = messages(conversation).getChildAt(i).findViewById(R.id.content_tock).getVisibility();
        assertArrayEquals(new int[]{View.VISIBLE, View.GONE, View.GONE}, shown);
    }

    /** A content provider of the device: rows of the projection's columns. */
    public abstract static class Device extends ContentProvider {
        /**
         * Gives one column's value for the query's selection. A null for the projection's last
         * column makes query return no row.
         */
        abstract Object value(String column, String selection);

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // query needs a non-null projection, since a null one throws on its length. It builds
            // one row with value for each projected column; for example, Phones with number unset
            // and NUMBER projected last returns an empty cursor.
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) row[i] = value(projection[i], selection);
            if (row[projection.length - 1] != null) cursor.addRow(row);
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Only query answers; the other operations return null or 0 and change nothing.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The device's contacts: one phone number. */
    public static class Phones extends Device {
        /**
         * Static, so it is set before setupContentProvider and read by every Phones instance; it
         * stays set for later tests in the same JVM.
         */
        static String number;

        @Override
        Object value(String column, String selection) {
            // Every column but NUMBER answers "1", and selection is ignored.
            return column.equals(ContactsContract.CommonDataKinds.Phone.NUMBER) ? number : "1";
        }
    }
}
