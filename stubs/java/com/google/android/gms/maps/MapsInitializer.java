// Stand-in for the Google Maps Android API (com.google.android.gms.maps.MapsInitializer): the stand-in
// maps need no set-up, so initialising always succeeds.
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public final class MapsInitializer {
    private MapsInitializer() {}

    public static synchronized int initialize(Context context) {
        if (context == null) throw new NullPointerException("context must not be null");
        return ConnectionResult.SUCCESS;
    }
}
