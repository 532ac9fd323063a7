package com.renriza.customviews.cropImage.photoview;

import android.graphics.Rect;

/**
 * Gives PhotoView the crop area, in screen coordinates (as the crop overlays report it).
 */
public interface IGetImageBounds {

    Rect getImageBounds();
}
