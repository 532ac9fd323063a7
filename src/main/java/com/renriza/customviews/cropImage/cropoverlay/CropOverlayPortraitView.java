/*
 * Fixes the crop area as an upright 3:4 rectangle. CropOverlayView fits and centres it, then uses
 * addShape both for the hole in the dim layer and for the white outline.
 */
package com.renriza.customviews.cropImage.cropoverlay;

import android.content.Context;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * Dims everything outside an upright 3:4 rectangle centred in the view (for the portrait profile picture).
 */
public class CropOverlayPortraitView extends CropOverlayView {

    public CropOverlayPortraitView(Context context) {
        super(context);
    }

    public CropOverlayPortraitView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CropOverlayPortraitView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected float getAspectRatio() {
        // A ratio below 1 makes the area taller than wide. Example: 900×600 usable gives 1200 px
        // of height, which is too tall, so the area becomes 600 high by 450 wide.
        return 3f / 4f;
    }

    @Override
    protected void addShape(Path path, RectF bounds) {
        path.addRect(bounds, Path.Direction.CW);
    }
}
