/*
 * Runs a one-shot wakeup alarm that starts DrunkModeSchedulingService as a wakeful service when it
 * fires. setAlarm schedules the alarm the number of hours given by the drunk_mode_timeframe
 * preference ahead, and stores the wall-clock deadline. restoreAlarm re-arms from that stored
 * deadline. cancelAlarm removes the alarm. setAlarm and restoreAlarm enable
 * DrunkModeAlarmBootReceiver, and cancelAlarm disables it. All three build the PendingIntent from
 * the same receiver intent and request code 0, so they address the same alarm.
 */
package com.zenmeno.drunkmodenew.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.zenmeno.drunkmodenew.services.DrunkModeSchedulingService;

public class DrunkModeAlarmSetAlarmReceiver extends WakefulBroadcastReceiver {

    private static final String TAG =
            DrunkModeAlarmSetAlarmReceiver.class.getSimpleName();

    /**
     * Filled in by setAlarm or restoreAlarm. cancelAlarm reuses them on the same instance and
     * rebuilds them when they are null.
     */
    private AlarmManager alarmManager;
    private PendingIntent alarmIntent;

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service =
                new Intent(context, DrunkModeSchedulingService.class);
        startWakefulService(context, service);
    }

    public void setAlarm(Context context) {

        SharedPreferences settings =
                PreferenceManager.getDefaultSharedPreferences(context);

        // Defaults to -20 when the preference is unset, which fails the check below. Unset or
        // values under 3 hours schedule nothing.
        int notificationTimeframeHours =
                settings.getInt("drunk_mode_timeframe", -20);

        if (notificationTimeframeHours >= 3)
        {
            alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            Intent alarmIntentTest = new Intent(context, DrunkModeAlarmSetAlarmReceiver.class);
            alarmIntent = PendingIntent.getBroadcast(context, 0, alarmIntentTest, 0);

            //SAVE TIME TO FIRE FALUE
            long looperShutoffTimeInFuture = System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR * notificationTimeframeHours;

            // Same offset on the elapsed-realtime clock, e.g. elapsedRealtime + 4 × 3,600,000 for
            // a 4-hour timeframe.
            long timetofire =
                    AlarmManager.INTERVAL_HOUR * notificationTimeframeHours + SystemClock.elapsedRealtime();
            String timefire = "Time to fire alarm = " + timetofire;
            logMessage(timefire);
            logMessageWithContext(timefire, context);

            settings.edit().putLong("drunk_mode_timetofire", looperShutoffTimeInFuture).apply();

            // Setting an alarm with an equal PendingIntent replaces any earlier alarm for that
            // intent.
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    timetofire,
                    alarmIntent);

            //ENABLE RECEIVERS TO CONTINUE DRUNK MODE
            ComponentName receiver = new ComponentName(context, DrunkModeAlarmBootReceiver.class);
            PackageManager pm = context.getPackageManager();
            pm.setComponentEnabledSetting(receiver,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
        }
    }

    public void restoreAlarm(Context context) {

        SharedPreferences settings =
                PreferenceManager.getDefaultSharedPreferences(context);

        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntentTest = new Intent(context, DrunkModeAlarmSetAlarmReceiver.class);
        alarmIntent = PendingIntent.getBroadcast(context, 0, alarmIntentTest, 0);

        //INSTEAD OF USING MILLI FROM SYSTEM BOOT USE TIME TO FIRE WITH SYSTEM CURRENT TIME
        long timeToFire = settings.getLong("drunk_mode_timetofire", 0L);
        long landingTime = System.currentTimeMillis();

        //SET TIME 0 IF TIME RESET OCCURED
        if (timeToFire <= landingTime)
            timeToFire = 0L;
        else
            timeToFire =
                    (timeToFire - landingTime) +
                            SystemClock.elapsedRealtime();

        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                timeToFire,
                alarmIntent);

        //ENABLE RECEIVERS TO CONTINUE DRUNK MODE
        ComponentName receiver = new ComponentName(context, DrunkModeAlarmBootReceiver.class);
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * Cancels the alarm set by setAlarm or restoreAlarm, also from a new instance, since the same
     * intent and request code give the same PendingIntent, and disables the boot receiver.
     */
    public void cancelAlarm(Context context) {

        // A fresh instance has no fields set, so an identical PendingIntent is rebuilt to match
        // the alarm that is already scheduled.
        if (alarmManager == null) {
            alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmIntent = PendingIntent.getBroadcast(context, 0,
                    new Intent(context, DrunkModeAlarmSetAlarmReceiver.class), 0);
        }
        alarmManager.cancel(alarmIntent);

        ComponentName receiver = new ComponentName(context, DrunkModeAlarmBootReceiver.class);
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    private void logMessage(String message) {
    }

    private void logMessageWithContext(String message, Context context) {
    }
}
