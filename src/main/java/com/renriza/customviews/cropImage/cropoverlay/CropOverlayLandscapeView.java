/*
 * Fixes the crop area as a 16:9 rectangle. CropOverlayView fits and centres it, then uses addShape
 * both for the hole in the dim layer and for the white outline.
 */
package com.renriza.customviews.cropImage.cropoverlay;

import android.content.Context;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * Dims everything outside a wide 16:9 rectangle centred in the view (for the cover picture).
 */
public class CropOverlayLandscapeView extends CropOverlayView {

    public CropOverlayLandscapeView(Context context) {
        super(context);
    }

    public CropOverlayLandscapeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CropOverlayLandscapeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected float getAspectRatio() {
        // Example: 900 px of usable width gives a height of 506.25 px, which is kept when it fits
        // the usable height.
        return 16f / 9f;
    }

    @Override
    protected void addShape(Path path, RectF bounds) {
        path.addRect(bounds, Path.Direction.CW);
    }
}
