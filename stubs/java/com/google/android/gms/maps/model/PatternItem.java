// Stand-in for the Google Maps Android API (com.google.android.gms.maps.model.PatternItem): one
// element (dot, dash or gap) of a polyline's stroke pattern.
package com.google.android.gms.maps.model;

public class PatternItem {
    private final String kind;
    private final Float length;

    PatternItem(String kind, Float length) {
        this.kind = kind;
        this.length = length;
    }

    @Override
    public String toString() {
        return "[PatternItem: type=" + kind + " length=" + length + "]";
    }
}
