// Stand-in for the Google Maps Android API (com.google.android.gms.maps.model.Dot): a dot in a
// polyline's stroke pattern.
package com.google.android.gms.maps.model;

public final class Dot extends PatternItem {
    public Dot() {
        super("dot", null);
    }
}
