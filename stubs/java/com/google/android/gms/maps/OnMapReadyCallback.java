// Stand-in for the Google Maps Android API (com.google.android.gms.maps.OnMapReadyCallback): told when
// a map asked for with getMapAsync is ready.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
