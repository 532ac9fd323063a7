// Stand-in for the Google Maps Android API (com.google.android.gms.maps.GoogleMapOptions): settings for
// a map made in code.
package com.google.android.gms.maps;

public final class GoogleMapOptions {
    private boolean liteMode;

    public GoogleMapOptions liteMode(boolean enabled) {
        liteMode = enabled;
        return this;
    }

    public boolean getLiteMode() {
        return liteMode;
    }
}
