// Stand-in for the Unity player (com.unity3d.player.UnityPlayer): the Unity engine is a host program
// that isn't here, so this is a plain FrameLayout with no engine and no scene. It keeps its state
// (paused, quit, focus, configuration) and hands injected input to its own views; UnitySendMessage
// keeps each message it is sent, in order, in a static list a run can read back.
package com.unity3d.player;

import android.content.Context;
import android.content.res.Configuration;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer extends FrameLayout {

    /** One message sent to a scene object: the object, its method and the argument. */
    public static final class Message {
        public final String gameObject;
        public final String method;
        public final String argument;

        Message(String gameObject, String method, String argument) {
            this.gameObject = gameObject;
            this.method = method;
            this.argument = argument;
        }

        @Override
        public String toString() {
            return gameObject + "." + method + "(" + argument + ")";
        }
    }

    private static final List<Message> SENT = new ArrayList<>();

    private boolean paused = true;
    private boolean quit;
    private boolean windowFocus;
    private Configuration configuration;

    public UnityPlayer(Context context) {
        super(context);
        setFocusable(true);
        setFocusableInTouchMode(true);
        configuration = new Configuration(context.getResources().getConfiguration());
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        synchronized (SENT) {
            SENT.add(new Message(gameObject, method, message));
        }
    }

    /** Stand-in accessor: the messages sent so far, oldest first. */
    public static List<Message> getSentMessages() {
        synchronized (SENT) {
            return Collections.unmodifiableList(new ArrayList<>(SENT));
        }
    }

    /** Stand-in: forgets the messages sent so far. */
    public static void clearSentMessages() {
        synchronized (SENT) {
            SENT.clear();
        }
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        if (!quit) paused = false;
    }

    public void quit() {
        quit = true;
        paused = true;
    }

    public void configurationChanged(Configuration newConfig) {
        configuration = new Configuration(newConfig);
    }

    public void windowFocusChanged(boolean hasFocus) {
        windowFocus = hasFocus;
    }

    /** Hands the event to this view's own dispatch; returns whether a view handled it. */
    public boolean injectEvent(InputEvent event) {
        if (quit) return false;
        if (event instanceof KeyEvent) return super.dispatchKeyEvent((KeyEvent) event);
        if (event instanceof MotionEvent) {
            MotionEvent motion = (MotionEvent) event;
            switch (motion.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_POINTER_DOWN:
                case MotionEvent.ACTION_POINTER_UP:
                    return super.dispatchTouchEvent(motion);
                default:
                    return super.dispatchGenericMotionEvent(motion);
            }
        }
        return false;
    }

    // Stand-in accessors for reading the player's state back.

    public boolean isPaused() {
        return paused;
    }

    public boolean isQuit() {
        return quit;
    }

    public boolean getLastWindowFocus() {
        return windowFocus;
    }

    public Configuration getConfiguration() {
        return configuration;
    }
}
