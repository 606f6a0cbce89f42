// Stand-in for Google Play services' maps Marker (not served; the maps library needs the Play services app on a device).
package com.google.android.gms.maps.model;

/** A marker placed on a map by {@code GoogleMap.addMarker}. */
public final class Marker {

    private final String title;
    private final Runnable showInfoWindowAction;

    /**
     * Made by the map only.
     *
     * @param showInfoWindowAction what the owning map does to show this marker's info window
     */
    public Marker(String title, Runnable showInfoWindowAction) {
        this.title = title;
        this.showInfoWindowAction = showInfoWindowAction;
    }

    public String getTitle() {
        return title;
    }

    /** Opens this marker's info window on its map (one info window is open at a time). */
    public void showInfoWindow() {
        showInfoWindowAction.run();
    }
}
