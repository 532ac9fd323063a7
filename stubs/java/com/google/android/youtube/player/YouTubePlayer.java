// Stand-in for the YouTube Android Player API (com.google.android.youtube.player.YouTubePlayer): the
// player handed out by YouTubePlayerView.initialize, and the interfaces the app implements.
package com.google.android.youtube.player;

public interface YouTubePlayer {

    /** Something that can initialise a player: a YouTubePlayerView. */
    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    /** Loads the video without playing it. */
    void cueVideo(String videoId);

    /** Loads the video and plays it. */
    void loadVideo(String videoId);
}
