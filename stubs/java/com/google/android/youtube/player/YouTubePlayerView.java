// Stand-in for the YouTube Android Player API (com.google.android.youtube.player.YouTubePlayerView): a
// plain FrameLayout that draws nothing. initialize(key, listener) posts to the main looper either the
// failure DEVELOPER_KEY_INVALID (empty key) or success with this view's player, a fresh one
// (wasRestored false). The player keeps the video it was given and whether it plays, readable back
// through getVideoId() and isPlaying().
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {
    private final Player player = new Player();

    public YouTubePlayerView(Context context) {
        super(context);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initialize(final String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        if (listener == null) throw new NullPointerException("listener must not be null");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (developerKey == null || developerKey.trim().isEmpty()) {
                    listener.onInitializationFailure(YouTubePlayerView.this, YouTubeInitializationResult.DEVELOPER_KEY_INVALID);
                } else {
                    listener.onInitializationSuccess(YouTubePlayerView.this, player, false);
                }
            }
        });
    }

    /** Stand-in accessor: the id last given to cueVideo or loadVideo, or null. */
    public String getVideoId() {
        return player.videoId;
    }

    /** Stand-in accessor: true after loadVideo, false after cueVideo. */
    public boolean isPlaying() {
        return player.playing;
    }

    private static final class Player implements YouTubePlayer {
        String videoId;
        boolean playing;

        @Override
        public void cueVideo(String videoId) {
            this.videoId = videoId;
            playing = false;
        }

        @Override
        public void loadVideo(String videoId) {
            this.videoId = videoId;
            playing = true;
        }
    }
}
