// Stand-in for the Segments ("apptient") SDK's SegmentsAgent (not served): logs only, through android.util.Log.
package com.segment.intelligence.sdk;

import android.content.Context;
import android.util.Log;

/** Segments registration, written to the log under the tag "SegmentsAgent". */
public final class SegmentsAgent {

    private static final String TAG = "SegmentsAgent";
    private static SegmentsAgent instance;

    private final String packageName;
    private final String appId;

    private SegmentsAgent(String packageName, String appId) {
        this.packageName = packageName;
        this.appId = appId;
    }

    /** @return the agent for this app id, made on the first call or when the id changes */
    public static synchronized SegmentsAgent getInstance(Context context, String appId) {
        if (instance == null || !instance.appId.equals(appId)) {
            instance = new SegmentsAgent(context.getPackageName(), appId);
        }
        return instance;
    }

    public void register() {
        Log.i(TAG, "register " + packageName + " with app id " + appId);
    }
}
