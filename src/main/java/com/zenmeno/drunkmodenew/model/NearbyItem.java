/*
 * A serializable value for one friend's last known position, with all fields final. Only
 * getLastSeen computes anything: it turns the stored time into a relative age each time it is
 * called, so the text changes as time passes.
 */
package com.zenmeno.drunkmodenew.model;

import com.zenmeno.drunkmodenew.utilities.DateUtils;

import java.io.Serializable;
import java.util.Date;

/**
 * A trusted friend shown on the map: who, where, and when that location was recorded.
 */
public class NearbyItem implements Serializable {

    private final String username;
    private final Date timestamp;
    private final double latitude;
    private final double longitude;
    /** A picture of the friend; MapsActivity passes "" */
    private final String pictureUrl;

    public NearbyItem(String username, Date timestamp, double latitude, double longitude,
                      String pictureUrl) {
        this.username = username;
        this.timestamp = timestamp;
        this.latitude = latitude;
        this.longitude = longitude;
        this.pictureUrl = pictureUrl;
    }

    public String getUsername() {
        return username;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * @return how long ago the location was recorded, for example "05 mins" or "a minute ago"
     */
    public String getLastSeen() {
        if (timestamp == null) {
            return "";
        }
        // A timestamp in the future, for example from a clock running ahead of this device's,
        // would give a negative age. Clamping passes 0 ms to timeAgo in that case.
        return DateUtils.timeAgo(Math.max(0L, System.currentTimeMillis() - timestamp.getTime()));
    }
}
