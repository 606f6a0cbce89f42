/*
 * Schedules a repeating hourly wakeup alarm, and each time it fires starts
 * DrunkModeParseQueryService as a wakeful service with extras describing a single query. setAlarm
 * also enables DrunkModeAlarmBootReceiver. The alarm manager and PendingIntent are kept in fields.
 */
package com.zenmeno.drunkmodenew.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.zenmeno.drunkmodenew.services.DrunkModeParseQueryService;

public class PendingRequestsSetAlarmReceiver extends WakefulBroadcastReceiver {

    private static final String TAG =
            PendingRequestsSetAlarmReceiver.class.getSimpleName();

    private AlarmManager alarmManager;
    private PendingIntent pendingIntent;

    @Override
    public void onReceive(Context context, Intent intent) {

        //LAUNCH SERVICE TO POLL PARSE FOR CHANGES
        Intent serviceIntent = new Intent(context, DrunkModeParseQueryService.class);
        serviceIntent.setAction("com.zenmeno.drunkmode.parsequeryservice.1985.dmode.jpt");
        // The extras name the query Get_Usernames_In_Request_List and the result type
        // PendingRequestsEvent. The usernames entry is put in explicitly as null.
        Bundle group = new Bundle();
        group.putString("single_parse_query_type_service_key_1985",
                "Get_Usernames_In_Request_List");
        group.putString("single_parse_query_return_type_service_key_1985",
                "PendingRequestsEvent");
        group.putString("single_parse_query_other_usernames_key_1985", null);
        serviceIntent.putExtras(group);
        startWakefulService(context, serviceIntent);
    }

    public void setAlarm(Context context) {

        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntentTest = new Intent(context, PendingRequestsSetAlarmReceiver.class);
        // Request code 1944 together with this intent identifies the PendingIntent, so building
        // the same pair later matches this alarm.
        pendingIntent =
                PendingIntent.getBroadcast(
                        context,
                        1944,
                        alarmIntentTest,
                        0);

        // A trigger time of 0 on the wall clock is already past, so the first run happens right
        // away and then repeats about hourly. Calling setAlarm again replaces the earlier
        // schedule.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                0L,
                AlarmManager.INTERVAL_HOUR,
                pendingIntent);

        //ENABLE RECEIVERS TO CONTINUE DRUNK MODE
        ComponentName receiver = new ComponentName(context,
                DrunkModeAlarmBootReceiver.class);
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }
}
