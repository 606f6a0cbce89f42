/*
 * Extends the Parse broadcast receiver and hands every broadcast and service peek straight to the
 * parent, then calls a log method whose body is empty.
 */
package com.zenmeno.drunkmodenew.receivers;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.parse.ParseBroadcastReceiver;

public class CustomParseBroadcastReceiver extends ParseBroadcastReceiver {

    private static final String TAG =
        CustomParseBroadcastReceiver.class.getSimpleName();

    private void log(String message) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The parent handles the broadcast before the log call, so logging cannot change what
        // Parse does with it.
        super.onReceive(context, intent);
        log("onReceive");
    }

    @Override
    public IBinder peekService(Context context, Intent intent) {
        log("peekService");
        return super.peekService(context, intent);
    }
}
