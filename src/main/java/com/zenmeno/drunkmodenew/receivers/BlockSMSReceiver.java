/*
 * Declares a broadcast receiver whose onReceive body is empty, so any broadcast it gets has no
 * effect.
 */
package com.zenmeno.drunkmodenew.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BlockSMSReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
