/*
 * An immutable value: the three fields are set once in the constructor and only read afterwards.
 * Latitude and longitude are kept as given, with no range check.
 */
package com.zenmeno.drunkmodenew.data;

/**
 * One recorded location of the device: the time it was recorded, in milliseconds since the epoch,
 * and where.
 */
public class Breadcrumb {

    private final long timestamp;
    private final double latitude;
    private final double longitude;

    public Breadcrumb(long timestamp, double latitude, double longitude) {
        this.timestamp = timestamp;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
