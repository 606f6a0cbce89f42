// Stand-in for Google Play services' fused-location LocationListener (not served; needs the Play services app on a device).
package com.google.android.gms.location;

import android.location.Location;

/** Receives the locations requested through {@link FusedLocationProviderApi}. */
public interface LocationListener {
    void onLocationChanged(Location location);
}
