// Stand-in for the Google Maps Android API (com.google.android.gms.maps.model.BitmapDescriptor): the
// image of a marker. The stand-in keeps the bitmap so that it can be read back.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** Stand-in accessor: the bitmap this descriptor shows. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
