// Stand-in for the Placed SDK's PlacedAgent (not served): logs only, through android.util.Log.
package com.placed.client.android.persistent;

import android.content.Context;
import android.util.Log;

/** Placed registration calls, written to the log under the tag "PlacedAgent". */
public final class PlacedAgent {

    private static final String TAG = "PlacedAgent";

    private PlacedAgent() {
    }

    public static void setRestrictDeviceIds(Context context, boolean restrict) {
        Log.i(TAG, "restrict device ids " + restrict + " for " + context.getPackageName());
    }

    public static void registerApp(Context context, String appId) {
        Log.i(TAG, "register " + context.getPackageName() + " with app id " + appId);
    }
}
