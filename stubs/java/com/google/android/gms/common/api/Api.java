// Stand-in for Google Play services (com.google.android.gms.common.api.Api): names a service that a
// stand-in GoogleApiClient is to connect to.
package com.google.android.gms.common.api;

public final class Api {
    private final String name;

    /** Made by the stand-in services, e.g. LocationServices.API. */
    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
