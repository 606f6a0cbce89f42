// Stand-in for the Flurry analytics SDK's FlurryAgent (not served): logs only, through android.util.Log.
package com.flurry.android;

import android.util.Log;

import java.util.Map;

/** Analytics events and user properties, written to the log under the tag "FlurryAgent". */
public final class FlurryAgent {

    private static final String TAG = "FlurryAgent";

    private FlurryAgent() {
    }

    /**
     * Only writes to the log. The real SDK records the event for sending to Flurry analytics.
     */
    public static void logEvent(String eventId) {
        Log.i(TAG, "event " + eventId);
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        Log.i(TAG, "event " + eventId + " " + parameters);
    }

    public static void setAge(int age) {
        Log.i(TAG, "age " + age);
    }

    /** @param gender 1 male, 0 female, -1 unknown */
    public static void setGender(byte gender) {
        Log.i(TAG, "gender " + (gender == 1 ? "male" : gender == 0 ? "female" : "unknown"));
    }
}
