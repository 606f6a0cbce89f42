// Stand-in for Google Play services' GooglePlayServicesRepairableException (not served; needs the Play services app on a device).
package com.google.android.gms.common;

/** Thrown when Google Play services is installed but needs an update or repair by the user. */
public final class GooglePlayServicesRepairableException extends Exception {
}
