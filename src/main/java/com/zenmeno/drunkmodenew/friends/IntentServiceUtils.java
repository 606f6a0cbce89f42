/*
 * Writes the incoming intent's "jsonString" extra into the app-private file named by its
 * "fileName" extra, on the IntentService worker thread.
 */
package com.zenmeno.drunkmodenew.friends;

import android.app.IntentService;
import android.content.Intent;

public class IntentServiceUtils extends IntentService {

    public IntentServiceUtils() {
        super("IntentServiceUtils");
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        // Gets data from the incoming Intent
        String jsonString = workIntent.getStringExtra("jsonString");
        String fileName = workIntent.getStringExtra("fileName");

        FileWriterUtils.writeStringToFile(this, fileName, jsonString);
    }
}
