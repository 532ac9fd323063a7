/*
 * Fixes the crop area as a square and draws a circle in it. CropOverlayView sizes and centres the
 * square, then uses addShape both for the hole in the dim layer and for the outline.
 */
package com.renriza.customviews.cropImage.cropoverlay;

import android.content.Context;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * Dims everything outside the largest circle centred in the view (for the round profile picture).
 */
public class CropOverlayCircleView extends CropOverlayView {

    public CropOverlayCircleView(Context context) {
        super(context);
    }

    public CropOverlayCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CropOverlayCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected float getAspectRatio() {
        return 1f;
    }

    @Override
    protected void addShape(Path path, RectF bounds) {
        // The radius is half the square's side, so the circle touches all four sides and lies
        // inside the bounds PhotoView crops to.
        path.addCircle(bounds.centerX(), bounds.centerY(), bounds.width() / 2f, Path.Direction.CW);
    }
}
