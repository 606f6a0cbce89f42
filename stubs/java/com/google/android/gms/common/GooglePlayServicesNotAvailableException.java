// Stand-in for Google Play services' GooglePlayServicesNotAvailableException (not served; needs the Play services app on a device).
package com.google.android.gms.common;

/** Thrown when Google Play services is not installed on the device. */
public final class GooglePlayServicesNotAvailableException extends Exception {
}
