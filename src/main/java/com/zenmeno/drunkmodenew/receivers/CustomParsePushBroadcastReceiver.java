/*
 * Extends the Parse push receiver so that each push event (broadcast, receive, dismiss, open)
 * still gets the parent's handling and is also recorded. For each event it builds a string map
 * from the intent and its Parse JSON payload, logs the map as a Flurry event, and starts
 * CloudCallIntentService with the map filed under that event's call name. Receiving a push also
 * checks the payload text for two marker strings. A restart marker starts the location service. A
 * refresh marker skips the notification and the cloud call and fetches ParseConfig again instead.
 * Each check and map build parses the payload again on its own.
 */
package com.zenmeno.drunkmodenew.receivers;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.zenmeno.drunkmodenew.services.CloudCallIntentService;
import com.zenmeno.drunkmodenew.services.GoogleApiIntentServiceConnection;
import com.parse.ParseConfig;
import com.parse.ParsePushBroadcastReceiver;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomParsePushBroadcastReceiver extends ParsePushBroadcastReceiver {

    private static final String TAG =
        CustomParsePushBroadcastReceiver.class.getSimpleName();

    /**
     * Extra name under which Parse puts the push payload as a JSON string.
     */
    private static final String KEY_PUSH_DATA = "com.parse.Data";

    /**
     * Returns null when the payload is not valid JSON. Only JSONException is caught here, and
     * every caller wraps the call in its own catch of Exception.
     */
    private JSONObject parsePushData(Intent intent) {
        JSONObject pushData = null;
        try {
            pushData = new JSONObject(intent.getStringExtra(KEY_PUSH_DATA));
        } catch (JSONException e) {
            log("com.parse.ParsePushReceiver" +
                    "Unexpected JSONException when receiving push data: " +
                    e.getMessage());
        }
        return pushData;
    }

    private void log(String message) {
    }

    /**
     * Adds the cloudCallName entry to the caller's own map rather than a copy. The map is then
     * stored under a key equal to the call name, with that name repeated under "key". For
     * "onPushOpenAndroid" the bundle holds {"onPushOpenAndroid": map, "key": "onPushOpenAndroid"}.
     */
    private Bundle buildExtrasBundle(String cloudCallName, HashMap<String, String> map) {

        map.put("cloudCallName", cloudCallName);

        Bundle b = new Bundle();
        b.putSerializable(cloudCallName, map);
        b.putString("key", cloudCallName);

        return b;
    }

    /**
     * Returns true only once startService has returned. Any exception, including one raised by a
     * null context, gives false and is not logged.
     */
    private synchronized boolean launchCloudCall(String cloudFunctionName, HashMap<String, String> map,
                                                 Context context) {

        boolean success = false;
        try {

            Bundle group = buildExtrasBundle(cloudFunctionName, map);
            Intent serviceIntent = new Intent();
            serviceIntent.putExtras(group);
            serviceIntent.setClass(context.getApplicationContext(), CloudCallIntentService.class);
            serviceIntent.setAction("com.zenmeno.drunkmode.parsepushreceiver.1985.dmode.jpt");

            if (context != null) {
                log("LAUNCHING CLOUD CALL WITH = " + map);
                context.startService(serviceIntent);
                success = true;
            } else {
                log("FAILED TO HAVE VALID CONEXT TO LAUNCH CLOUD CALL WITH = " + map);
            }
        } catch (Exception e) {
            //do nothing
        }
        return success;
    }

    /**
     * Starts the location service only if fine or coarse location permission is granted; otherwise
     * it does nothing. Exceptions are logged and not rethrown.
     */
    private synchronized void startLocationService(Context context) {

        try {
            if (ActivityCompat.checkSelfPermission(context,
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    ||
                    ActivityCompat.checkSelfPermission(context,
                    Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            {
                //Create an intent to launch location intent service
                Intent locationIntent = new Intent();
                locationIntent.setClass(context.getApplicationContext(), GoogleApiIntentServiceConnection.class);

                //Starts service
                context.startService(locationIntent);
            }
        }
        catch (Exception e)
        {
            log("THERE WAS AN EXCEPTION TRYING TO START LOCATION SERVICE = " + e.getMessage());
        }
    }

    /**
     * Serializes the parsed payload with Gson and does a plain substring search on that text, so
     * the marker matches wherever it appears, as a key or a value at any depth. A missing or
     * invalid payload, or a null intent or context, gives false.
     */
    private synchronized boolean isRestartLocationPush(Intent intent, Context context) {

        boolean isRestartLocationRequest = false;

        if (intent != null && context != null)
        {
            try {

                //GET THE DATA FOR THIS PUSH
                JSONObject jsonObject = parsePushData(intent);
                log("JSON OBEJCT IS " + jsonObject);

                String json = null;

                //GET THE JSON OBJECT AS A STRING
                if (jsonObject != null) {
                    Gson gson = new Gson();
                    // The JSONObject is turned back into text here so a single contains check can
                    // cover the whole payload.
                    json = gson.toJson(jsonObject);
                }

                //CHECK TO SEE IF RESTART LOCATION REQUEST
                if (json != null && json.contains("restart.location.service") == true)
                    isRestartLocationRequest = true;

            } catch (Exception e) {
                log("exception getting hashmapwioth intent = " + e.getMessage());
            }

        }

        return isRestartLocationRequest;
    }

    /**
     * Works the same way as the restart-location check but looks for the refresh marker, parsing
     * the payload again.
     */
    private synchronized boolean isRefreshConfigPush(Intent intent, Context context) {

        boolean isRefreshConfig = false;

        if (intent != null && context != null)
        {
            try {

                //GET THE DATA FOR THIS PUSH
                JSONObject jsonObject = parsePushData(intent);
                log("JSON OBEJCT IS " + jsonObject);

                String json = null;

                //GET THE JSON OBJECT AS A STRING
                if (jsonObject != null) {
                    Gson gson = new Gson();
                    json = gson.toJson(jsonObject);
                }

                //CHECK TO SEE IF REFRESH CONFIG REQUEST
                if (json != null && json.contains("refresh.parse.config") == true)
                    isRefreshConfig = true;

            } catch (Exception e) {
                log("exception getting hashmapwioth intent = " + e.getMessage());
            }

        }

        return isRefreshConfig;
    }

    /**
     * Gives a map with up to two entries, "intentToString" and "jsonData"; either one is left out
     * when its source is missing. A null intent makes getStringExtra throw inside parsePushData,
     * which lands in the catch here, so the map comes back empty.
     */
    private HashMap<String, String> buildPushDataMap(Intent intent){

        HashMap<String, String> map = new HashMap<>();

        try {

            if (intent != null)
                map.put("intentToString", intent.toString());

            JSONObject jsonObject = parsePushData(intent);

            if (jsonObject != null) {
                Gson gson = new Gson();
                String json = gson.toJson(jsonObject);
                log("JSON STRING = " + json);
                map.put("jsonData", json);
            }

        } catch (Exception e) {
            log("exception getting hashmapwioth intent = " + e.getMessage());
        }

        return map;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The parent's onReceive dispatches by action to onPushReceive, onPushOpen or
        // onPushDismiss. A single broadcast can therefore lead to both the onReceiveAndroid cloud
        // call and a second, event-specific one.
        super.onReceive(context, intent);
        log("onReceive");

        HashMap<String, String> map = buildPushDataMap(intent);
        // Flurry receives the map before launchCloudCall adds the cloudCallName entry to that same
        // map.
        FlurryAgent.logEvent("onReceiveAndroid", map);
        boolean success = launchCloudCall("onReceiveAndroid", map, context);
        log("starting service to make cloud call onReceiveAndroid was " + success);
    }

    @Override
    protected void onPushReceive(Context context, Intent intent) {

        // Both flags are worked out before any action is taken, and each one parses the payload
        // separately.
        boolean isRestartLocation = isRestartLocationPush(intent, context);
        boolean isRefreshConfig = isRefreshConfigPush(intent, context);

        //IF RESTART LOCATION REQUEST, MAKE CALL TO THAT
        if (isRestartLocation) {
            // The restart check does not depend on the refresh check, so a push with both markers
            // starts the location service and is still kept from the user.
            startLocationService(context);
            log("onPushReceive TO START LOCATION SERVICE");
        }

        //IF REFRESH CONFIG REQUEST, DO NOT SHOW TO USER AS
        //THAT PUSH SHOULD JUST BE DISREGARDED
        if (isRefreshConfig == false) {
            // Only pushes without the refresh marker reach the parent, which shows the
            // notification, and get logged and sent as a cloud call.
            super.onPushReceive(context, intent);
            log("onPushReceive");

            HashMap<String, String> map = buildPushDataMap(intent);
            FlurryAgent.logEvent("onPushReceiveAndroid", map);
            boolean success = launchCloudCall("onPushReceiveAndroid", map, context);
            log("starting service to make cloud call onPushReceiveAndroid was " + success);
        } else {
            // Fetches the config again, so the cached values (e.g. cloudCallsAllowed) are current.
            ParseConfig.getInBackground();
        }
    }

    @Override
    protected void onPushDismiss(Context context, Intent intent) {
        // Same sequence as onReceive: parent handling first, then a Flurry event and a cloud call
        // named for the dismiss.
        super.onPushDismiss(context, intent);
        log("onPushDismiss");

        HashMap<String, String> map = buildPushDataMap(intent);
        FlurryAgent.logEvent("onPushDismissAndroid", map);
        boolean success = launchCloudCall("onPushDismissAndroid", map, context);
        log("starting service to make cloud call onPushDismissAndroid was " + success);
    }

    @Override
    protected void onPushOpen(Context context, Intent intent) {
        // Same sequence for opening a push: parent handling first, then a Flurry event and a cloud
        // call named for the open.
        super.onPushOpen(context, intent);
        log("onPushOpen");

        HashMap<String, String> map = buildPushDataMap(intent);
        FlurryAgent.logEvent("onPushOpenAndroid", map);
        boolean success = launchCloudCall("onPushOpenAndroid", map, context);
        log("starting service to make cloud call onPushOpenAndroid was " + success);
    }

    @Override
    protected Class<? extends Activity> getActivity(Context context, Intent intent) {
        log("getActivity");
        return super.getActivity(context, intent);
    }
}
