/*
 * After boot, re-arms the drunk-mode alarm if the drunk_mode preference is still true, and the
 * pending-requests alarm if a user is logged in. The two checks are independent.
 */
package com.zenmeno.drunkmodenew.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.parse.ParseUser;

/**
 * Enabled while an alarm is set; after a reboot it sets the alarms again, since the system drops
 * them on shutdown.
 */
public class DrunkModeAlarmBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action delivered to this receiver is ignored.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            if (PreferenceManager.getDefaultSharedPreferences(context)
                    .getBoolean("drunk_mode", false)) {
                new DrunkModeAlarmSetAlarmReceiver().restoreAlarm(context);
            }
            if (ParseUser.getCurrentUser() != null) {
                new PendingRequestsSetAlarmReceiver().setAlarm(context);
            }
        }
    }
}
