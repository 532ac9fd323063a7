// Stand-in for the Google Maps Android API (com.google.android.gms.maps.CameraUpdate): a change of the
// camera, worked out against the map's current camera and size when the map applies it.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {
    CameraUpdate() {}

    /** Returns the camera after this update; widthPx/heightPx are the map view's size. */
    abstract CameraPosition apply(CameraPosition current, int widthPx, int heightPx, float density);
}
