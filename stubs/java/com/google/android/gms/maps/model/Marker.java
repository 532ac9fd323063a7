// Stand-in for the Google Maps Android API (com.google.android.gms.maps.model.Marker): a marker on a
// stand-in map; it keeps what it was added with, and remove() takes it off the map.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final MarkerOptions options;
    private final List<Marker> owner;

    /** Made by the stand-in GoogleMap; owner is the map's marker list. */
    public Marker(MarkerOptions options, List<Marker> owner) {
        if (options.getPosition() == null) throw new IllegalArgumentException("marker position is not set");
        this.options = options;
        this.owner = owner;
    }

    public LatLng getPosition() { return options.getPosition(); }
    public float getRotation() { return options.getRotation(); }
    public boolean isFlat() { return options.isFlat(); }

    /** Stand-in accessors for reading the marker back. */
    public BitmapDescriptor getIcon() { return options.getIcon(); }
    public float getAnchorU() { return options.getAnchorU(); }
    public float getAnchorV() { return options.getAnchorV(); }

    public void remove() {
        owner.remove(this);
    }
}
