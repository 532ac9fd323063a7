package com.renriza.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;

/**
 * Reduces the sensor's angle to portrait or landscape and calls onSimpleOrientationChanged with
 * Configuration.ORIENTATION_PORTRAIT or Configuration.ORIENTATION_LANDSCAPE each time the device
 * turns from one to the other. Angles near the diagonals keep the last orientation, so holding the
 * device at about 45 degrees doesn't flicker between the two. Starts from the orientation the
 * context's configuration has; enable() starts listening and disable() stops.
 */
public abstract class SimpleOrientationListener extends OrientationEventListener {

    /** Degrees from upright (or from sideways) within which an orientation counts. */
    private static final int TOLERANCE = 30;

    private int lastOrientation;

    public SimpleOrientationListener(Context context) {
        super(context, SensorManager.SENSOR_DELAY_NORMAL);
        lastOrientation = context.getResources().getConfiguration().orientation;
    }

    @Override
    public final void onOrientationChanged(int degrees) {
        if (degrees == ORIENTATION_UNKNOWN) return;
        int orientation;
        if (near(degrees, 0) || near(degrees, 180) || near(degrees, 360)) {
            orientation = Configuration.ORIENTATION_PORTRAIT;
        } else if (near(degrees, 90) || near(degrees, 270)) {
            orientation = Configuration.ORIENTATION_LANDSCAPE;
        } else {
            return;
        }
        if (orientation != lastOrientation) {
            lastOrientation = orientation;
            onSimpleOrientationChanged(orientation);
        }
    }

    private static boolean near(int degrees, int target) {
        return Math.abs(degrees - target) <= TOLERANCE;
    }

    /**
     * @param orientation Configuration.ORIENTATION_PORTRAIT or Configuration.ORIENTATION_LANDSCAPE
     */
    public abstract void onSimpleOrientationChanged(int orientation);
}
