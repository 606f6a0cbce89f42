/*
 * Handles a received Parse push by first running the parent's handling and then building its own
 * notification from the payload. It reads a top-level is_background flag and a "data" object that
 * holds title, message, activityName, fragmentName and group. Unless the push is flagged as
 * background, it shows a notification through NotificationHelper. The notification opens the named
 * activity, or FirstLandingPageActivity if the name does not resolve, and carries the received
 * push's extras. The pushIntent field connects onPushReceive to showNotification, so it has to be
 * set before processPush runs.
 */
package com.zenmeno.drunkmodenew.receivers;

import android.content.Context;
import android.content.Intent;

import com.zenmeno.drunkmodenew.FirstLandingPageActivity;
import com.zenmeno.drunkmodenew.notifications.NotificationHelper;
import com.parse.ParsePushBroadcastReceiver;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomParsePushBroadcastReceiverTest extends ParsePushBroadcastReceiver {

    private static final String TAG =
        CustomParsePushBroadcastReceiverTest.class.getSimpleName();

    private NotificationHelper notificationHelper;
    /**
     * Holds the most recently received push. showNotification copies its extras onto the intent
     * that opens the activity.
     */
    private Intent pushIntent;

    private void log(String message) {
    }

    @Override
    protected void onPushReceive(Context context, Intent intent) {
        super.onPushReceive(context, intent);

        if (intent != null) {
            try {
                // Only JSONException is caught. If the intent has no extras bundle, getExtras
                // returns null and the resulting exception propagates.
                JSONObject json = new JSONObject(intent.getExtras().getString("com.parse.Data"));
                log("Push received: " + json);
                pushIntent = intent;
                processPush(context, json);

            } catch (JSONException e) {
                log("Push message json exception: " + e.getMessage());
            }
        }
    }

    @Override
    protected void onPushDismiss(Context context, Intent intent) {
        super.onPushDismiss(context, intent);
    }

    @Override
    protected void onPushOpen(Context context, Intent intent) {
        super.onPushOpen(context, intent);
    }

    /**
     * Missing keys come back from the helpers as null strings or false. A payload without
     * is_background is therefore treated as foreground and shows a notification. If "data" is
     * missing, title and message are null and the channel falls back to the default.
     */
    private void processPush(Context context, JSONObject json) {

        final boolean isBackground =
                getJsonBoolean("is_background", json);

        JSONObject data =
                getJsonObject("data", json);

        String title =
                getJsonString("title", data);

        String message =
                getJsonString("message", data);

        String activityPath =
                getJsonString("activityName", data);

        String fragmentId =
                getJsonString("fragmentName", data);

        String channel =
                getJsonString("group", data);

        if (channel == null) {
            channel = "DrunkModeGeneral";
        }

        if (!isBackground) {
            // activityName must be a fully qualified class name for Class.forName to resolve it;
            // otherwise the launcher activity opens.
            Intent pushIntent = getActivityClass(activityPath) != null ?
                    new Intent(context, getActivityClass(activityPath))
                    :
                    new Intent(context, FirstLandingPageActivity.class);

            showNotification(context, title, message, channel, pushIntent);
        }
    }

    /**
     * Returns null for a null or unresolvable name, which sends callers to the fallback activity.
     */
    private Class<?> getActivityClass(String pathString) {
        Class cls = null;
        if (pathString != null) {
            try {
                cls = Class.forName(pathString);
            } catch (ClassNotFoundException e) {
                log("exception when casting to class name");
            }
        }
        return cls;
    }

    private JSONObject getJsonObject(String tagname, JSONObject json) {
        JSONObject value = null;
        if (json != null && tagname != null) {
            try {
                value = json.getJSONObject(tagname);
            } catch (JSONException e) {
                log("error in getting a json object value");
            }
        }
        return value;
    }

    /**
     * Returns null when the key is absent or the object is null. org.json coerces non-string
     * values, so a numeric title comes back as its text form.
     */
    private String getJsonString(String tagname, JSONObject json) {
        String value = null;
        if (json != null && tagname != null) {
            try {
                value = json.getString(tagname);
            } catch (JSONException e) {
                log("error in getting a json object value");
            }
        }
        return value;
    }

    /**
     * Returns false when the key is absent or the value is not a boolean or the string "true" or
     * "false".
     */
    private boolean getJsonBoolean(String tagname, JSONObject json) {
        boolean value = false;
        if (json != null && tagname != null) {
            try {
                value = json.getBoolean(tagname);
            } catch (JSONException e) {
                log("error in getting a json object value");
            }
        }
        return value;
    }

    private void showNotification(Context context, String title, String message, String channel,
                                  Intent intent) {

        log("showNotificationMessage" + title + message);

        notificationHelper = new NotificationHelper(context);

        // Copies the received push's extras, including the Parse payload, onto the intent that
        // opens the activity.
        intent.putExtras(pushIntent.getExtras());
        // The activity starts in a new task, and any existing task for it is cleared first.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        notificationHelper.sendNotification(title, message, channel, intent);
    }
}
