// Stand-in for Google Play services' FusedLocationProviderApi (not served; needs the Play services app on a device).
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Location requests, handed on to the platform's {@link LocationManager}. A high-accuracy request
 * listens to every enabled provider but the passive one, other priorities leave GPS out; with no
 * such provider the passive one is used. A new request for the same listener or PendingIntent
 * replaces the old one. Each location sent to a PendingIntent carries the location in the extra
 * {@link #KEY_LOCATION_CHANGED}. The client must be connected.
 */
public final class FusedLocationProviderApi {

    public static final String KEY_LOCATION_CHANGED = "com.google.android.location.LOCATION";

    /** The platform listener registered for each app listener or PendingIntent. */
    private final Map<Object, android.location.LocationListener> requests = new HashMap<>();

    /**
     * The library's FusedLocationProviderApi is an interface; here it is a class, made by
     * LocationServices.
     */
    FusedLocationProviderApi() {
    }

    /**
     * This returns nothing, where the library's method returns a PendingResult<Status>. The
     * platform listener also always runs on the main looper, where the library calls back on the
     * calling thread's looper.
     */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
            final LocationListener listener) {
        register(client, request, listener, new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        });
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
            final PendingIntent callbackIntent) {
        final Context context = client.getContext().getApplicationContext();
        register(client, request, callbackIntent, new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                Intent fillIn = new Intent();
                fillIn.putExtra(KEY_LOCATION_CHANGED, location);
                try {
                    callbackIntent.send(context, 0, fillIn);
                } catch (PendingIntent.CanceledException e) {
                    unregister(context, callbackIntent);
                }
            }
        });
    }

    /** @return the newest last-known location of the enabled providers, or null if there is none */
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = locationManager(client);
        Location newest = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    private synchronized void register(GoogleApiClient client, LocationRequest request, Object key,
            android.location.LocationListener platformListener) {
        LocationManager manager = locationManager(client);
        unregister(client.getContext().getApplicationContext(), key);
        List<String> providers = new ArrayList<>();
        for (String provider : manager.getProviders(true)) {
            if (LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                continue;
            }
            if (LocationManager.GPS_PROVIDER.equals(provider)
                    && request.getPriority() != LocationRequest.PRIORITY_HIGH_ACCURACY) {
                continue;
            }
            providers.add(provider);
        }
        if (providers.isEmpty()) {
            providers.add(LocationManager.PASSIVE_PROVIDER);
        }
        for (String provider : providers) {
            manager.requestLocationUpdates(provider, request.getInterval(),
                    request.getSmallestDisplacement(), platformListener, Looper.getMainLooper());
        }
        requests.put(key, platformListener);
    }

    private synchronized void unregister(Context context, Object key) {
        android.location.LocationListener old = requests.remove(key);
        if (old != null) {
            ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(old);
        }
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        return (LocationManager) client.getContext().getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);
    }
}
