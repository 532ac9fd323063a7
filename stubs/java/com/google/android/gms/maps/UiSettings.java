// Stand-in for the Google Maps Android API (com.google.android.gms.maps.UiSettings): the map's
// controls and gestures, kept as flags.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean compassEnabled = true;
    private boolean allGesturesEnabled = true;

    UiSettings() {}

    public void setCompassEnabled(boolean enabled) { compassEnabled = enabled; }
    public boolean isCompassEnabled() { return compassEnabled; }

    public void setAllGesturesEnabled(boolean enabled) { allGesturesEnabled = enabled; }
    public boolean isAllGesturesEnabled() { return allGesturesEnabled; }
}
