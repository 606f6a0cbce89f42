/*
 * Reads and appends breadcrumbs through one file. Every call reads the whole file and parses it as
 * a FeatureCollection; an append then writes the whole collection back. Both public methods are
 * synchronized on the instance, so a read and an append on the same instance never interleave.
 */
package com.zenmeno.drunkmodenew.data;

import android.content.Context;
import android.util.Log;

import com.cocoahero.android.geojson.FeatureCollection;
import com.zenmeno.drunkmodenew.utilities.FileUtils;
import com.zenmeno.drunkmodenew.utilities.GeoJsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the breadcrumbs in a file in app-private storage as a GeoJSON FeatureCollection of points,
 * each with a "timestamp" property.
 */
public class JsonFileBreadcrumbSource {

    private static final String TAG = JsonFileBreadcrumbSource.class.getSimpleName();
    static final String FILE_NAME = "breadcrumbs.geojson";

    private final Context context;

    public JsonFileBreadcrumbSource(Context context) {
        // Holds the application context, so a passed activity is not kept alive by this source.
        this.context = context.getApplicationContext();
    }

    /**
     * @return the stored breadcrumbs, oldest first; an empty list when there is no readable file
     */
    public synchronized List<Breadcrumb> readBreadcrumbs() {
        try {
            // A runtime failure while reading or converting is logged and becomes an empty list,
            // so callers get no exception from it.
            return GeoJsonUtils.toLocations(readCollection());
        } catch (RuntimeException e) {
            Log.e(TAG, "could not read breadcrumbs " + e);
            return new ArrayList<>();
        }
    }

    /**
     * Appends the breadcrumb to the file.
     */
    public synchronized void addBreadcrumb(Breadcrumb breadcrumb) {
        // Read-modify-write: a missing or invalid file starts a new collection, so an invalid file
        // ends up replaced by one holding only this breadcrumb.
        FeatureCollection collection = GeoJsonUtils.addFeature(readCollection(),
                GeoJsonUtils.toFeature(breadcrumb));
        try {
            FileUtils.writeFile(context, FILE_NAME, collection.toJSON().toString());
        } catch (JSONException e) {
            Log.e(TAG, "could not write breadcrumbs " + e);
        }
    }

    private FeatureCollection readCollection() {
        String json = FileUtils.readFile(context, FILE_NAME);
        // An empty string from readFile is taken as no stored breadcrumbs.
        if (json.isEmpty()) {
            return new FeatureCollection();
        }
        try {
            return new FeatureCollection(new JSONObject(json));
        } catch (JSONException e) {
            Log.e(TAG, "breadcrumb file is not valid JSON " + e);
            return new FeatureCollection();
        }
    }
}
