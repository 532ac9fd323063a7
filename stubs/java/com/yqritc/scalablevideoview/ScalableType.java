// Stand-in for ScalableVideoView (com.yqritc.scalablevideoview.ScalableType): how a video is fitted
// into its view. NONE shows it at its own pixel size from the top left; FIT_CENTER scales it, keeping
// its aspect ratio, to the largest size that fits, centred.
package com.yqritc.scalablevideoview;

public enum ScalableType {
    NONE,
    FIT_CENTER
}
