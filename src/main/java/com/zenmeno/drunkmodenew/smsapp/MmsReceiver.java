/*
 * A broadcast receiver that accepts any broadcast delivered to it and ignores it, since onReceive
 * has an empty body.
 */
package com.zenmeno.drunkmodenew.smsapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MmsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // do nothing
    }
}
