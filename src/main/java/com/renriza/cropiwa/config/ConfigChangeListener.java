package com.renriza.cropiwa.config;

/**
 * Told when the image shown by a CropIwaView is zoomed, moved, rotated or replaced.
 */
public interface ConfigChangeListener {

    void onConfigChanged();
}
