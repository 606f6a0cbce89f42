// Stand-in for Google Play services' GoogleMap (not served; the maps renderer needs the Play services app on a device).
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Process;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The map of a {@link SupportMapFragment}. No tiles are drawn: the map keeps its camera and its
 * markers and shows them as text in the fragment's view (the camera first, then each marker's
 * title; the marker whose info window is open is marked with "&gt;"). A "my location" button is
 * shown while the my-location layer is enabled. Camera animations end at once.
 */
public final class GoogleMap {

    /** The zoom range of the maps library. */
    private static final float MIN_ZOOM = 2.0F;
    private static final float MAX_ZOOM = 21.0F;

    private final Context context;
    private final List<Marker> markers = new ArrayList<>();
    private LatLng cameraTarget = new LatLng(0, 0);
    private float cameraZoom = MIN_ZOOM;
    private Marker infoWindowMarker;
    private boolean myLocationEnabled;
    private OnMyLocationButtonClickListener onMyLocationButtonClickListener;
    private View mapView;
    private TextView mapText;
    private View myLocationButton;

    GoogleMap(Context context) {
        this.context = context;
    }

    /** Called when the my-location button is tapped. */
    public interface OnMyLocationButtonClickListener {
        /** @return true if the listener consumed the tap; false lets the map center on the device */
        boolean onMyLocationButtonClick();
    }

    /**
     * Shows or hides the my-location button.
     *
     * @throws SecurityException without a location permission
     */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled && !hasLocationPermission()) {
            throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or "
                    + "ACCESS_COARSE_LOCATION");
        }
        myLocationEnabled = enabled;
        render();
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        onMyLocationButtonClickListener = listener;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.bounds != null) {
            cameraTarget = update.bounds.getCenter();
            cameraZoom = zoomToFit(update.bounds, update.padding);
        } else {
            cameraTarget = update.target;
            cameraZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, update.zoom));
        }
        render();
    }

    /** Same end state as {@link #moveCamera}; nothing is drawn in between. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker[] added = new Marker[1];
        added[0] = new Marker(options.getTitle(), new Runnable() {
            @Override
            public void run() {
                infoWindowMarker = added[0];
                render();
            }
        });
        markers.add(added[0]);
        render();
        return added[0];
    }

    /** Removes every marker from the map. */
    public void clear() {
        markers.clear();
        infoWindowMarker = null;
        render();
    }

    /** Binds the map to the views its fragment made; null views unbind it. */
    void attach(View mapView, TextView mapText, View myLocationButton) {
        this.mapView = mapView;
        this.mapText = mapText;
        this.myLocationButton = myLocationButton;
        if (myLocationButton != null) {
            myLocationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMyLocationButtonTapped();
                }
            });
        }
        render();
    }

    private void onMyLocationButtonTapped() {
        if (onMyLocationButtonClickListener != null
                && onMyLocationButtonClickListener.onMyLocationButtonClick()) {
            return;
        }
        Location location = lastKnownLocation();
        if (location != null) {
            moveCamera(CameraUpdateFactory.newLatLngZoom(
                    new LatLng(location.getLatitude(), location.getLongitude()), cameraZoom));
        }
    }

    private Location lastKnownLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null || !hasLocationPermission()) {
            return null;
        }
        Location newest = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    private boolean hasLocationPermission() {
        int pid = Process.myPid();
        int uid = Process.myUid();
        return context.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, pid, uid)
                == PackageManager.PERMISSION_GRANTED
                || context.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, pid, uid)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The largest zoom at which the bounds fit into the map view less the padding on each side
     * (Web Mercator, 256 dp tiles). Before the view has been laid out the screen size is used.
     */
    private float zoomToFit(LatLngBounds bounds, int padding) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Before layout this uses the screen size, while the library's moveCamera throws
        // IllegalStateException for a bounds update on a map that has no size yet.
        int width = mapView != null && mapView.getWidth() > 0 ? mapView.getWidth() : metrics.widthPixels;
        int height = mapView != null && mapView.getHeight() > 0 ? mapView.getHeight() : metrics.heightPixels;
        double worldPixels = 256.0 * metrics.density;
        double lngFraction = (bounds.northeast.longitude - bounds.southwest.longitude) / 360.0;
        double latFraction = (mercatorY(bounds.northeast.latitude)
                - mercatorY(bounds.southwest.latitude)) / (2 * Math.PI);
        double zoom = MAX_ZOOM;
        if (lngFraction > 0) {
            zoom = Math.min(zoom, log2(Math.max(1, width - 2 * padding) / worldPixels / lngFraction));
        }
        if (latFraction > 0) {
            zoom = Math.min(zoom, log2(Math.max(1, height - 2 * padding) / worldPixels / latFraction));
        }
        return (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    private static double mercatorY(double latitude) {
        double clamped = Math.max(-85.0511, Math.min(85.0511, latitude));
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(clamped) / 2));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }

    private void render() {
        if (myLocationButton != null) {
            myLocationButton.setVisibility(myLocationEnabled ? View.VISIBLE : View.GONE);
        }
        if (mapText == null) {
            return;
        }
        StringBuilder text = new StringBuilder();
        text.append(String.format(Locale.US, "Camera %.5f, %.5f  zoom %.1f",
                cameraTarget.latitude, cameraTarget.longitude, cameraZoom));
        for (Marker marker : markers) {
            text.append('\n').append(marker == infoWindowMarker ? "> " : "* ")
                    .append(marker.getTitle() != null ? marker.getTitle() : "");
        }
        mapText.setText(text);
    }
}
