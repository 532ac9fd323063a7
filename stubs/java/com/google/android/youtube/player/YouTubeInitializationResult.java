// Stand-in for the YouTube Android Player API (com.google.android.youtube.player.YouTubeInitializationResult):
// why a stand-in player could not be initialised (the only cause here is a missing developer key).
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public enum YouTubeInitializationResult {
    DEVELOPER_KEY_INVALID;

    /** A missing key is not something the user can fix. */
    public boolean isUserRecoverableError() {
        return false;
    }

    public Dialog getErrorDialog(Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("The video player could not start: " + name())
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
