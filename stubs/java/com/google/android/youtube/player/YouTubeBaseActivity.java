// Stand-in for the YouTube Android Player API (com.google.android.youtube.player.YouTubeBaseActivity):
// the activity that hosts stand-in YouTubePlayerViews; a plain Activity.
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
