package com.renriza.cropiwa.util;

import android.content.res.Resources;

public final class CropIwaUtils {

    private CropIwaUtils() {
    }

    /**
     * Converts density-independent pixels to pixels with the screen's density.
     */
    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
