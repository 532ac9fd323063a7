// Stand-in for Google Play services location (com.google.android.gms.location.FusedLocationProviderClient):
// without the Google Play services app, it hands on to Android's LocationManager. A callback is
// registered with each of the GPS and network providers the device has, at most as often as the
// request's fastest interval, and every location they report reaches the callback on the given looper.
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {
    /** Callbacks registered through any client, so that another client can remove them. */
    private static final Map<LocationCallback, android.location.LocationListener> REGISTERED = new HashMap<>();

    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Throws SecurityException, as LocationManager does, without a location permission. */
    @SuppressLint("MissingPermission")
    public void requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) throw new IllegalStateException("no LocationManager on this device");
        removeLocationUpdates(callback);
        android.location.LocationListener listener = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {}

            @Override
            public void onProviderEnabled(String provider) {}

            @Override
            public void onProviderDisabled(String provider) {}
        };
        Looper target = looper != null ? looper : Looper.getMainLooper();
        boolean any = false;
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (manager.getAllProviders().contains(provider)) {
                manager.requestLocationUpdates(provider, request.getFastestInterval(), 0f, listener, target);
                any = true;
            }
        }
        if (!any) throw new IllegalStateException("no GPS or network location provider on this device");
        synchronized (REGISTERED) {
            REGISTERED.put(callback, listener);
        }
    }

    public void removeLocationUpdates(LocationCallback callback) {
        android.location.LocationListener listener;
        synchronized (REGISTERED) {
            listener = REGISTERED.remove(callback);
        }
        if (listener != null) {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (manager != null) manager.removeUpdates(listener);
        }
    }
}
