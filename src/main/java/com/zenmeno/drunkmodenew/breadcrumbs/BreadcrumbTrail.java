package com.zenmeno.drunkmodenew.breadcrumbs;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.zenmeno.drunkmodenew.data.Breadcrumb;
import com.zenmeno.drunkmodenew.utilities.DateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Container class for a list of Breadcrumbs, allowing for easy conversion to various formats
 */
public class BreadcrumbTrail {

    private static final String TAG = BreadcrumbTrail.class.getSimpleName();

    List<LatLng> locations;
    List<String> dateStrings;
    List<Date> dates;

    /**
     * Order matters: formatDates() replaces this.dates with its filtered list, so it must run
     * after toDates() is assigned, or the assignment would discard the filtered list.
     */
    public BreadcrumbTrail(List<Breadcrumb> breadcrumbs){
        this.dates = toDates(breadcrumbs);
        this.dateStrings = formatDates(dates);
        this.locations = toLatLngs(breadcrumbs);
    }

    /**
     * A helper method for setting the locations of this object
     * @param breadcrumbs A List of Breadcrumb objects
     * @return List of LatLng objects
     */
    private List<LatLng> toLatLngs(List<Breadcrumb> breadcrumbs){

        if(breadcrumbs == null)
            return null;

        int id = 0;
        int size = breadcrumbs.size();
        List<LatLng> latLngs = new ArrayList<>();

        for(id = 0; id < size; id++){
            latLngs.add(new LatLng(breadcrumbs.get(id).getLatitude(),
                    breadcrumbs.get(id).getLongitude()));
        }

        return latLngs;
    }

    /**
     * Helper for converting a List of Date objects to List of formatted date strings
     * @param dates A List of Date objects
     * @return A List of formatted date strings
     */
    private List<String> formatDates(List<Date> dates){

        if(dates == null)
            return null;

        List<Date> goodDates = new ArrayList<>();
        List<String> dateStrings = new ArrayList<>();
        int dateId = 0;
        int size = dates.size();

        for(dateId = 0; dateId < size; dateId++){

            Date date = dates.get(dateId);

            if(date != null){
                dateStrings.add(formatDate(date));
                goodDates.add(date);
            } else {
                Log.e(TAG, "error with date to String");
            }
        }
        this.dates = goodDates; // Drop null dates so the dates line up with the formatted strings

        return dateStrings;
    }

    /**
     * Helper that formats a date to the format used in this application
     * @param date Date object representing a recorded time point at a point
     * @return A formatted string representing this time point
     */
    private String formatDate(Date date) {

        // Pattern gives a three-letter month, two-digit day, 12-hour time and an AM/PM marker,
        // with month and marker text taken from the default locale. A new formatter is built per
        // call because SimpleDateFormat is not thread-safe to share.
        SimpleDateFormat sdfDateTime = new SimpleDateFormat("MMM dd hh:mm a");
        // Strings follow the device's current zone, so the same timestamp can format differently
        // after a zone change.
        sdfDateTime.setTimeZone(TimeZone.getDefault());
        return DateUtils.formatMillis(date.getTime(), sdfDateTime);
    }

    /**
     * Helper that converts the breadcrumb timestamps to Date objects that can be formatted
     * @param breadcrumbs List of Breadcrumb objects
     * @return A List of Date objects
     */
    private List<Date> toDates(List<Breadcrumb> breadcrumbs){

        List<Date> dates = new ArrayList<>();
        int dateId = 0;

        // Date(long) reads the timestamp as milliseconds since the epoch, so getTimestamp() must
        // be in that unit.
        for(dateId = 0; dateId<breadcrumbs.size(); dateId++){
            dates.add(new Date(breadcrumbs.get(dateId).getTimestamp()));
        }

        return dates;
    }

    /**
     * Index i matches getDates() index i. It matches getLocations() index i only while no null
     * date has been dropped.
     */
    public List<String> getDateStrings() {
        return dateStrings;
    }

    /**
     * Return a List of Date objects that represent the recorded times from the breadcrumb trail
     * @return a List of Date objects
     */
    public List<Date> getDates() {
        return dates;
    }

    /**
     * Return a List of LatLng objects that represent the recorded locations from the breadcrumb trail
     * @return List of LatLng objects
     */
    public List<LatLng> getLocations() {
        return locations;
    }


}
