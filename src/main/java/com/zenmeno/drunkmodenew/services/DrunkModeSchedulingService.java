/*
 * Runs on the IntentService worker thread, one intent at a time. The drunkmode_contacts preference
 * is read as the JSON of a ContactsListContainer, and each contact's stored number is written back
 * through ContactsBlockerUtility. The drunk_mode flag and the alarm are then cleared. The finally
 * block releases the alarm's wake lock even when the restore throws.
 */
package com.zenmeno.drunkmodenew.services;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.zenmeno.drunkmodenew.blockcontact.ContactsBlockerUtility;
import com.zenmeno.drunkmodenew.datamodels.ContactData;
import com.zenmeno.drunkmodenew.datamodels.ContactsListContainer;
import com.zenmeno.drunkmodenew.receivers.DrunkModeAlarmSetAlarmReceiver;

import java.util.ArrayList;

/**
 * Turns drunk mode off: puts the original numbers of the blocked contacts back, clears the
 * drunk_mode flag and cancels the drunk mode alarm. Started by DrunkModeAlarmSetAlarmReceiver when
 * the chosen time is up, and by MapsActivity when the user solves the question.
 */
public class DrunkModeSchedulingService extends IntentService {

    private static final String TAG = DrunkModeSchedulingService.class.getSimpleName();

    public DrunkModeSchedulingService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences
                    (getApplicationContext());
            // A missing preference skips the restore, but the flag and alarm below are still
            // cleared.
            String storedPreference = preferences.getString("drunkmode_contacts", null);
            if (storedPreference != null) {
                ContactsListContainer container = new Gson().fromJson(storedPreference,
                        ContactsListContainer.class);
                // Gson can return null, for example for the JSON text null. Both that and a
                // missing list are treated as nothing to restore.
                ArrayList<ContactData> contacts = container == null ? null
                        : container.getContactDataArrayList();
                if (contacts != null) {
                    for (ContactData contact : contacts) {
                        ContactsBlockerUtility.putBackContactPhoneNumber(this,
                                contact.getIdContact(), contact.getPhoneNumber());
                    }
                }
            }
            // commit writes synchronously, so the flag is stored before the service ends; blocking
            // is acceptable because this runs on the worker thread.
            preferences.edit().putBoolean("drunk_mode", false).commit();
            new DrunkModeAlarmSetAlarmReceiver().cancelAlarm(this);
        } finally {
            // Releases the wake lock when the alarm started this service; a plain start has none.
            if (intent != null) {
                DrunkModeAlarmSetAlarmReceiver.completeWakefulIntent(intent);
            }
        }
    }
}
