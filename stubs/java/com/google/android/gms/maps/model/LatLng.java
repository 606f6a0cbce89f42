// Stand-in for Google Play services' maps LatLng (not served; the maps library needs the Play services app on a device).
package com.google.android.gms.maps.model;

/**
 * A point on the earth in degrees. Latitude is clamped to [-90, 90] and longitude wrapped into
 * [-180, 180), as the maps library does.
 */
public final class LatLng {

    /**
     * This has no equals, unlike the library's LatLng, so points compare by identity.
     */
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = Math.max(-90.0, Math.min(90.0, latitude));
        if (-180.0 <= longitude && longitude < 180.0) {
            this.longitude = longitude;
        } else {
            this.longitude = ((longitude - 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
        }
    }
}
