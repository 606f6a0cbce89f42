// Stand-in for Google Play services' LocationServices (not served; needs the Play services app on a device).
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

/** Entry point of the fused location API, here served by the platform's LocationManager. */
public final class LocationServices {

    /** Add to a {@code GoogleApiClient.Builder} to use {@link #FusedLocationApi}. */
    public static final Api API = new Api("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {
    }
}
