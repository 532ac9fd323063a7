/*
 * Four constants naming the kinds of view an editor holds.
 */
package com.renriza.photoeditorsdk;

public enum ViewType {
    BRUSH_DRAWING,
    TEXT,
    IMAGE,
    EMOJI,
}
