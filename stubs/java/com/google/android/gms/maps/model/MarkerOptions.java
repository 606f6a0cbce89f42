// Stand-in for Google Play services' maps MarkerOptions (not served; the maps library needs the Play services app on a device).
package com.google.android.gms.maps.model;

/** Describes a marker before {@code GoogleMap.addMarker} places it. */
public final class MarkerOptions {

    private String title;

    /** No tiles are drawn, so the position is not kept. */
    public MarkerOptions position(LatLng position) {
        // The library's addMarker, unlike this map's, rejects unpositioned options.
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public String getTitle() {
        return title;
    }
}
