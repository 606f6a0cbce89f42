package com.zenmeno.drunkmodenew.services;

import android.app.AlarmManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zenmeno.drunkmodenew.managefriends.ContactsFriendMatcher;

public class ContactsIntentService extends IntentService {
    private static final String TAG = ContactsIntentService.class.getSimpleName();

    public ContactsIntentService() {
        super(TAG);
    }

    /**
     * Runs the matcher at most once per 24 hours unless runSearchImmediately is set. The default
     * stored time of 1 lets the first run pass. The timestamp is saved before matching, so a
     * failed match still waits a day.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        //Use shared prefs to only allow this to run once a day
        Context context = getApplicationContext();

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        long lastTimeStamp = sharedPref.getLong("lastTimeLaunchedContactsIntentService", 1);

        long currentTimeStamp = System.currentTimeMillis();

        boolean isImmediate = intent.getBooleanExtra("runSearchImmediately", false);

        // For example, a last run at 10:00 and now 09:00 the next day gives 23 hours, so it skips.
        // A clock set backwards gives a negative diff and also skips.
        long diff = currentTimeStamp - lastTimeStamp;

        //If it's been 24 hours or an immediate run was requested, run the contact matcher
        if (diff > AlarmManager.INTERVAL_DAY || isImmediate) {

            //Set new shared pref timestamp
            sharedPref.edit().putLong("lastTimeLaunchedContactsIntentService", currentTimeStamp).apply();

            //Run find friends task
            ContactsFriendMatcher.findExistingUsers(context);
        }

        else{
            logMessage("Will not run contact utility because it was run before");
        }
    }

    private void logMessage(String message) {
    }

}
