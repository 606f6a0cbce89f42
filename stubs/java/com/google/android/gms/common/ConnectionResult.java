// Stand-in for Google Play services' ConnectionResult (not served; needs the Play services app on a device).
package com.google.android.gms.common;

/** The outcome of a {@code GoogleApiClient} connection attempt. */
public final class ConnectionResult {

    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;

    private final int errorCode;
    private final String errorMessage;

    public ConnectionResult(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        // Every code other than SUCCESS prints as SERVICE_MISSING here, while the real class names
        // each code.
        return "ConnectionResult{statusCode=" + (errorCode == SUCCESS ? "SUCCESS" : "SERVICE_MISSING")
                + ", message=" + errorMessage + "}";
    }
}
