// Stand-in for Google Play services' maps CameraUpdate (not served; the maps library needs the Play services app on a device).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * A camera move made by {@link CameraUpdateFactory}: either a target with a zoom level, or a
 * rectangle to fit into the map view with a padding in pixels.
 */
public final class CameraUpdate {

    final LatLng target;
    final float zoom;
    final LatLngBounds bounds;
    final int padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }
}
