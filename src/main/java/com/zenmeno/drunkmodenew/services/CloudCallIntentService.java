/*
 * Calls a Parse cloud function named in the intent's extras, but only if that name is listed in
 * the current Parse config. onHandleIntent checks the action, pulls a String map out of the extras
 * via getParamsFromBundle, and requires its cloudCallName entry. It then matches that name against
 * the config's cloudCallsAllowed list, and any failed step returns quietly. callCloudFunction
 * sends the whole map, cloudCallName included, as the function's parameters, and
 * CloudCallResultCallback sets callFinished when the result arrives.
 */
package com.zenmeno.drunkmodenew.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseConfig;
import com.parse.ParseException;

import java.util.HashMap;
import java.util.List;

/*
 * Calls the cloud function named in the intent extras if the parse config allows it.
 */

public class CloudCallIntentService extends IntentService {

    private static final String TAG = CloudCallIntentService.class.getSimpleName();
    /**
     * Set by CloudCallResultCallback once the call returns, with or without an error.
     */
    boolean callFinished = false;

    public CloudCallIntentService() {
        super(TAG);
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null && intent.getAction() != null && intent.getAction().equals("com.zenmeno.drunkmode.parsepushreceiver.1985.dmode.jpt")) {
            final boolean isValidCloudCall;
            HashMap<String, String> params = null;
            final Bundle bundle = intent.getExtras();

            if (bundle == null) {
                return;
            }
            params = getParamsFromBundle(bundle);

            //for params cloudCallName is REQUIRED
            if (params == null) {
                return;
            }
            final String cloudCallName = params.get("cloudCallName");
            if (cloudCallName == null) {
                return;
            }
            // getCurrentConfig gives the most recently fetched config without fetching again, so a
            // list that is missing from it, or empty, blocks every call.
            List<String> cloudCallsAllowed = ParseConfig.getCurrentConfig().getList("cloudCallsAllowed", null);
            if (cloudCallsAllowed == null || cloudCallsAllowed.isEmpty()) {
                return;
            }
            //Else check if fetched config allows the call to be made
            isValidCloudCall = checkIfCloudCallNameIsAllowedAndCallCloudFunctionIfAllowed(cloudCallsAllowed, cloudCallName);
            if (!isValidCloudCall) {
                return;
            }
            callCloudFunction(cloudCallName, params);
        }
    }


    private synchronized void callCloudFunction(final String cloudCallName, HashMap<String, String> params) {
        // A null map becomes empty, so the cloud call still goes out, just with no parameters.
        if (params == null) {
            params = new HashMap<String, String>();
        }

        //create call
        ParseCloud.callFunctionInBackground(cloudCallName, params, new CloudCallResultCallback(this));
    }//end function


    //helpers

    private boolean checkIfCloudCallNameIsAllowedAndCallCloudFunctionIfAllowed(List<String> cloudCallsAllowed, String cloudCallName) {
        // The match is exact and case-sensitive: with an allowed list ["a","b"] and name "b" the
        // loop returns true at index 1, while "B" would return false.
        boolean isValidCloudCall = false;
        int size = cloudCallsAllowed.size();

        for (int index = 0; index < size; index++) {
            if (cloudCallName.equals(cloudCallsAllowed.get(index))) {
                isValidCloudCall = true;
                return isValidCloudCall;
            }
        }

        return isValidCloudCall;
    }

    /**
     * The extras hold two levels: the string extra "key" names another extra, and that one must
     * hold a serialized HashMap<String,String>. No bundle or no "key" gives null, which makes
     * onHandleIntent return.
     */
    private synchronized HashMap<String,String> getParamsFromBundle(Bundle bundle) {
        if (bundle != null) {
            String key = bundle.getString("key",null);
            if (key != null) {
                return (HashMap<String,String>)bundle.getSerializable(key);
            }
        }
        return null;
    }

    void logMessage(String message) {
    }

    /**
     * Both done overloads feed handleResult, which logs any error code and message and then sets
     * callFinished on success and failure alike.
     */
    static class CloudCallResultCallback implements FunctionCallback {

        final CloudCallIntentService service;

        CloudCallResultCallback(CloudCallIntentService cloudCallIntentService) {
            service = cloudCallIntentService;
        }

        @Override
        public void done(Object result, ParseException exception) {
            handleResult(result, exception);
        }

        @Override
        public void done(Object result, Throwable exception) {
            handleResult(result, (ParseException)exception);
        }

        public void handleResult(Object result, ParseException exception) {
            service.logMessage("mFunctionCallback function returned");

            if (exception != null) {
                service.logMessage("error = " + exception.getCode() + " " + exception.getMessage());
            }
            service.callFinished = true;
        }
    }
}
