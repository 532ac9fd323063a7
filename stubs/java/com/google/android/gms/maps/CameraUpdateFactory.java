// Stand-in for the Google Maps Android API (com.google.android.gms.maps.CameraUpdateFactory): makes
// camera updates. newLatLngBounds fits the box into the map view (less the padding) on a Web
// Mercator map whose world is 256 dp wide at zoom 0.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {}

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int w, int h, float density) {
                return position;
            }
        };
    }

    public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int w, int h, float density) {
                return new CameraPosition(target, zoom, current.tilt, current.bearing);
            }
        };
    }

    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int w, int h, float density) {
                if (w <= 0 || h <= 0) {
                    throw new IllegalStateException("Map size can't be 0. Most likely, layout has not yet occurred for the map view.");
                }
                double west = x(bounds.southwest.longitude), east = x(bounds.northeast.longitude);
                double north = y(bounds.northeast.latitude), south = y(bounds.southwest.latitude);
                // A box crossing the 180th meridian, with south-west longitude greater than
                // north-east, gives a negative spanX here. That span is left out of the zoom, and
                // the averaged centre lands on the far side of the globe (170 and -170 give 0).
                // The Maps API instead fits such a box across the meridian.
                double spanX = east - west, spanY = south - north;
                double availX = Math.max(1, w - 2 * padding) / density, availY = Math.max(1, h - 2 * padding) / density;
                double zoom = 21;
                if (spanX > 0) zoom = Math.min(zoom, log2(availX / (256 * spanX)));
                if (spanY > 0) zoom = Math.min(zoom, log2(availY / (256 * spanY)));
                LatLng centre = new LatLng(latitude((north + south) / 2), (bounds.southwest.longitude + bounds.northeast.longitude) / 2);
                return new CameraPosition(centre, (float) zoom, 0f, 0f);
            }
        };
    }

    // Web Mercator: world coordinates in [0, 1], x eastwards and y southwards.
    private static double x(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    private static double y(double latitude) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static double latitude(double y) {
        return Math.toDegrees(2 * Math.atan(Math.exp((0.5 - y) * 2 * Math.PI)) - Math.PI / 2);
    }

    private static double log2(double v) {
        return Math.log(v) / Math.log(2);
    }
}
