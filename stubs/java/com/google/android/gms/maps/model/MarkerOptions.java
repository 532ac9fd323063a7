// Stand-in for the Google Maps Android API (com.google.android.gms.maps.model.MarkerOptions): the
// settings of a marker to add to a map.
package com.google.android.gms.maps.model;

/**
 * Only position, icon, flat, anchor and rotation are kept. The Maps API's other marker settings,
 * such as title, alpha and z-index, are absent.
 */
public final class MarkerOptions {
    private LatLng position;
    private BitmapDescriptor icon;
    private boolean flat;
    private float anchorU = 0.5f, anchorV = 1.0f;
    private float rotation;

    public MarkerOptions position(LatLng position) {
        if (position == null) throw new IllegalArgumentException("latlng cannot be null");
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) { this.icon = icon; return this; }
    public MarkerOptions flat(boolean flat) { this.flat = flat; return this; }
    public MarkerOptions anchor(float u, float v) { this.anchorU = u; this.anchorV = v; return this; }
    public MarkerOptions rotation(float rotation) { this.rotation = rotation; return this; }

    public LatLng getPosition() { return position; }
    public BitmapDescriptor getIcon() { return icon; }
    public boolean isFlat() { return flat; }
    public float getAnchorU() { return anchorU; }
    public float getAnchorV() { return anchorV; }
    public float getRotation() { return rotation; }
}
