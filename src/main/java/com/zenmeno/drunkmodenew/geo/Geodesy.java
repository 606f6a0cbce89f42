package com.zenmeno.drunkmodenew.geo;

import com.google.android.gms.maps.model.LatLng;

public class Geodesy extends GeodesyBase {

    /**
     * Computes the point reached from a start point after travelling a distance in meters
     * along a great circle at the given initial bearing in degrees.
     */
    public static LatLng destinationPoint(final LatLng start, final double dist, final double bearing) {
        // Converts meters to the angular distance in radians, for example 10000 m / 6371009 ≈
        // 0.00157 rad.
        double radialDistance = dist/6371009; // mean Earth radius in meters
        double bearingRadians = Math.toRadians(bearing);
        double latitudeRadians = Math.toRadians(start.latitude);
        double longitudeRadians = Math.toRadians(start.longitude);
        double a = Math.cos(radialDistance);
        double b = Math.sin(radialDistance);
        double c = Math.sin(latitudeRadians);
        double d = Math.cos(latitudeRadians);
        // x is the sine of the destination latitude.
        double x = a * c + b * d * Math.cos(bearingRadians);
        double lat2Radians = Math.asin(x);
        double y = a - c * x;
        x = b * d * Math.sin(bearingRadians);
        // Longitude is not wrapped here. Values past ±180 are left to LatLng, which normalises
        // longitude.
        double lng2Radians = longitudeRadians + Math.atan2(x, y);
        return new LatLng(Math.toDegrees(lat2Radians), Math.toDegrees(lng2Radians));
    }
}
