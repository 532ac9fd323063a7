/*
 * Tests MyFirebaseMessagingService by building it with an Intent that has the shape of a push
 * delivery and starting it. In the chat test, the message is stored through StandIn before its
 * push arrives. The notification is then checked, and its content Intent is followed through
 * InitActivity into ChatConversationActivity. A second push while that conversation is visible
 * must add to the list without a notification. The token test checks that a new push token ends up
 * in DataDevice.
 */
package com.renriza.servicesgoogle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.renriza.R;
import com.renriza.activitys.InitActivity;
import com.renriza.kotlin.chat.ChatConversationActivity;
import com.renriza.kotlin.singletons.ChatDataInstance;
import com.renriza.singletons.DataDevice;
import com.renriza.testing.Screens;
import com.renriza.testing.StandIn;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Runs once before any test of the class.
     */
    @BeforeClass
    public static void server() throws Exception {
        StandIn.start();
    }

    /** A fresh process: no chat screen is open. */
    @Before
    public void noChatOpen() {
        // The ChatDataInstance singleton remembers the visible chat screens across tests, and a
        // leftover one could suppress the notification this class expects.
        ChatDataInstance.INSTANCE.setChatActivityVisible(null);
        ChatDataInstance.INSTANCE.setChatConversationFragmentVisible(null);
    }

    private static void deliver(Intent push) {
        // The service is created and given one start command with flags 0 and start id 1 for the
        // push Intent.
        Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1);
    }

    /** A chat message sent to me, and its push, as the service sends it to my device. */
    private static Intent chatMessage(String[] from, String[] to, String name, String text) throws Exception {
        // The message is stored before its push is built, so the conversation's fetch already
        // finds it.
        StandIn.call(34, "uid", from[0], "token", from[1], "message_user_id", to[0], "data_message", "1", "message_content", StandIn.encode(text));
        Intent push = new Intent(FirebaseMessagingService.ACTION_MESSAGE);
        // The extras are the data fields of a chat push; data_message_creator_id names the sender,
        // which ties the push to the open conversation.
        push.putExtra("from", "push-service");
        push.putExtra("data_type", "3");
        push.putExtra("title", name);
        push.putExtra("body", text);
        push.putExtra("icon", "");
        push.putExtra("data_message_creator_id", from[0]);
        push.putExtra("data_message_content_type_id", "1");
        push.putExtra("data_message_content_url", "");
        return push;
    }

    @Test
    public void aChatMessageIsNotifiedWithItsSenderAndTextUnlessItsConversationIsOpen() throws Exception {
        String[] sender = StandIn.newUser("Rosa Molina"), me = StandIn.newUser("Sergio Nieto");
        // Each user makes the same call toward the other before any message is sent.
        StandIn.call(15, "uid", sender[0], "token", sender[1], "type", "1", "user_id", me[0]);
        StandIn.call(15, "uid", me[0], "token", me[1], "type", "1", "user_id", sender[0]);
        Screens.logIn(me);
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);

        deliver(chatMessage(sender, me, "Rosa Molina", "¿Comemos juntos?"));
        // Exactly one notification, carrying the sender's name as its title and the message as its
        // text.
        assertEquals(1, shadowOf(notifications).size());
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Rosa Molina", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("¿Comemos juntos?", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The saved Intent is the one wrapped by the notification's PendingIntent; InitActivity is
        // only created, which is enough for it to start the conversation.
        InitActivity init = Robolectric.buildActivity(InitActivity.class, shadowOf(shown.contentIntent).getSavedIntent()).create().get();
        ChatConversationActivity conversation = Robolectric.buildActivity(ChatConversationActivity.class, shadowOf(init).getNextStartedActivity()).setup().get();
        // Clearing the first notification means the later count reflects only what the second push
        // posts.
        notifications.cancelAll();
        RecyclerView messages = conversation.findViewById(R.id.list);
        // The conversation's first page has come (its answer replaces the list).
        StandIn.waitFor(() -> Screens.texts(messages).contains("¿Comemos juntos?"));

        deliver(chatMessage(sender, me, "Rosa Molina", "Te espero a las dos"));
        StandIn.waitFor(() -> Screens.texts(messages).contains("Te espero a las dos"));
        // With the conversation visible, the second push must add to the list and post nothing.
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void aNewPushTokenIsTheOneTheNextLogInSends() {
        Intent token = new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN);
        // The new token arrives under the "token" extra and must be kept as the device's push
        // token.
        token.putExtra("token", "token-de-prueba-42");
        deliver(token);
        assertEquals("token-de-prueba-42", DataDevice.Companion.getInstance().getPushToken());
    }
}
