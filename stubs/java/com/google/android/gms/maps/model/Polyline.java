// Stand-in for the Google Maps Android API (com.google.android.gms.maps.model.Polyline): a line on a
// stand-in map; it keeps what it was added with, and remove() takes it off the map.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polyline {
    private final PolylineOptions options;
    private final List<Polyline> owner;

    /** Made by the stand-in GoogleMap; owner is the map's polyline list. */
    public Polyline(PolylineOptions options, List<Polyline> owner) {
        this.options = options;
        this.owner = owner;
    }

    public List<LatLng> getPoints() { return options.getPoints(); }
    public int getColor() { return options.getColor(); }
    public float getWidth() { return options.getWidth(); }
    public boolean isGeodesic() { return options.isGeodesic(); }
    public List<PatternItem> getPattern() { return options.getPattern(); }

    public void remove() {
        owner.remove(this);
    }
}
