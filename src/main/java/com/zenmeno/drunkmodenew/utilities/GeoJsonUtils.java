/*
 * Converts Breadcrumb location records to and from GeoJSON features, storing each timestamp as a
 * "timestamp" property beside the Point geometry. toFeature builds a feature through
 * createFeature, and toLocations reverses a whole collection by calling toLocation for each
 * feature. addFeature appends to the collection in place and returns that same collection.
 */
package com.zenmeno.drunkmodenew.utilities;

import android.util.Log;

import com.cocoahero.android.geojson.Feature;
import com.cocoahero.android.geojson.FeatureCollection;
import com.cocoahero.android.geojson.Point;
import com.zenmeno.drunkmodenew.data.Breadcrumb;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GeoJsonUtils {

	public static Feature createFeature(double latitude, double longitude, long timestamp) {	
		Point point = new Point(latitude, longitude);
		Feature feature = new Feature(point);

		// If setting the properties throws, the error is only logged and the feature is still
		// returned.
		try {
			JSONObject properties = new JSONObject();
			properties.put("timestamp", timestamp);
			feature.setProperties(properties);
		} catch (Exception err) {
			Log.e("Main", err.toString());
		}

		return feature;
	}

	public static FeatureCollection addFeature(FeatureCollection collection, Feature feature) {
		collection.addFeature(feature);
		return collection;
	}

	public static Feature toFeature(Breadcrumb breadcrumb) {
		return createFeature(breadcrumb.getLatitude(), breadcrumb.getLongitude(), breadcrumb.getTimestamp());
	}

	public static Breadcrumb toLocation(Feature feature) {
		Point point = (Point) feature.getGeometry();

		String tS = null;
		Long timestamp = null;
		try {
			// Going through toString before parseLong accepts the value whether it was stored as a
			// number or as a numeric string.
			tS = feature.getProperties().get("timestamp").toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// If reading the property failed, tS is still null and Long.parseLong throws
		// NumberFormatException, so a feature without a timestamp ends the conversion.
		timestamp = Long.parseLong(tS);

		return new Breadcrumb(timestamp, point.getPosition().getLatitude(), point.getPosition().getLongitude());
	}

	public static List<Breadcrumb> toLocations(FeatureCollection collection) {
		List<Feature> features = collection.getFeatures();
		
		List<Breadcrumb> breadcrumbs = new ArrayList<Breadcrumb>();
		// One malformed feature throws out of this loop, so the caller gets no partial list.
		for (Feature feature : features) {
			breadcrumbs.add(toLocation(feature));
		}

		return breadcrumbs;
	}

}
