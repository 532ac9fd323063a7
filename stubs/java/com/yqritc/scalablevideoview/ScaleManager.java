// Stand-in for ScalableVideoView (com.yqritc.scalablevideoview.ScaleManager): works out the matrix for
// TextureView.setTransform that shows a video of one size in a view of another. A TextureView first
// stretches the video over the whole view, so the matrix scales from the view's size to the wanted
// one. Returns null when either size is empty.
package com.yqritc.scalablevideoview;

import android.graphics.Matrix;

public class ScaleManager {
    private final Size viewSize;
    private final Size videoSize;

    public ScaleManager(Size viewSize, Size videoSize) {
        this.viewSize = viewSize;
        this.videoSize = videoSize;
    }

    public Matrix getScaleMatrix(ScalableType type) {
        float viewW = viewSize.getWidth(), viewH = viewSize.getHeight();
        float videoW = videoSize.getWidth(), videoH = videoSize.getHeight();
        if (viewW <= 0 || viewH <= 0 || videoW <= 0 || videoH <= 0) return null;
        Matrix matrix = new Matrix();
        switch (type) {
            case NONE:
                matrix.setScale(videoW / viewW, videoH / viewH, 0f, 0f);
                break;
            case FIT_CENTER:
                float scale = Math.min(viewW / videoW, viewH / videoH);
                matrix.setScale(videoW * scale / viewW, videoH * scale / viewH, viewW / 2f, viewH / 2f);
                break;
        }
        return matrix;
    }
}
