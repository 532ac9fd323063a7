// Stand-in for Google Play services (com.google.android.gms.common.ConnectionResult): the outcome of
// connecting a stand-in GoogleApiClient.
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean isSuccess() {
        return errorCode == SUCCESS;
    }

    @Override
    public String toString() {
        // Names only SUCCESS and SERVICE_MISSING; the library names its other codes too.
        return "ConnectionResult{statusCode=" + (errorCode == SUCCESS ? "SUCCESS" : errorCode == SERVICE_MISSING ? "SERVICE_MISSING" : String.valueOf(errorCode)) + "}";
    }
}
