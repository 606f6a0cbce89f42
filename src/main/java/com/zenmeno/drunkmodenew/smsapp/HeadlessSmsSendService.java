/*
 * Handles respond-via-message requests as an IntentService, one intent at a time on a worker
 * thread. The message text comes from EXTRA_TEXT and the recipients from the intent's data URI.
 * The recipients are split on ';', and each one is sent the message as a text SMS and then written
 * through the ContentResolver.
 */
package com.zenmeno.drunkmodenew.smsapp;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class HeadlessSmsSendService extends IntentService {

    public HeadlessSmsSendService() {
        super(HeadlessSmsSendService.class.getName());
        // With redelivery on, if the process dies before onHandleIntent returns, the system
        // restarts the service and delivers the same intent again.
        setIntentRedelivery(true);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        // Intents with any other action are ignored without doing anything.
        if (TelephonyManager.ACTION_RESPOND_VIA_MESSAGE.equals(action)) {
            Bundle extras = intent.getExtras();
            if (extras == null) {
                return;
            }
            String message = extras.getString(Intent.EXTRA_TEXT);
            String address = extractAddress(intent.getData());
            // A missing address or empty text ends handling, and nothing is sent.
            if (TextUtils.isEmpty(address) || TextUtils.isEmpty(message)) {
                return;
            }
            // For example, "a;b" yields two destinations, and each one gets its own send and
            // insert.
            String[] destinations = TextUtils.split(address, ";");
            sendMessages(getContentResolver(), destinations, message);
        }
    }

    private String extractAddress(Uri uri) {
        // For "smsto:123?body=hi" the scheme-specific part is "123?body=hi", and cutting at '?'
        // leaves "123".
        String address = uri.getSchemeSpecificPart();
        int index = address.indexOf('?');
        if (index != -1) {
            address = address.substring(0, index);
        }
        return address;
    }

    private void sendMessages(ContentResolver resolver, String[] destinations, String message) {
        SmsManager smsManager = SmsManager.getDefault();
        Uri uri = Uri.parse("");
        for (String destination : destinations) {
            // Passing null pending intents means no sent or delivery result is reported back to
            // this service.
            smsManager.sendTextMessage(destination, null, message, null, null);
            // Persist the message
            ContentValues values = new ContentValues();
            values.put("", destination);
            values.put("", message);
            resolver.insert(uri, values);
        }
    }

}
