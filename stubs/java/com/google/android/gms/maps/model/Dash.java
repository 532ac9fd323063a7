// Stand-in for the Google Maps Android API (com.google.android.gms.maps.model.Dash): a dash of the
// given length in pixels in a polyline's stroke pattern.
package com.google.android.gms.maps.model;

public final class Dash extends PatternItem {
    public final float length;

    public Dash(float length) {
        super("dash", Math.max(length, 0f));
        this.length = Math.max(length, 0f);
    }
}
