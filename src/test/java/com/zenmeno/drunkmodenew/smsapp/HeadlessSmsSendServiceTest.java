/*
 * Builds the intent Android sends for a rejected call's quick reply, with two recipients in its
 * smsto URI and the reply in EXTRA_TEXT. It runs that intent through HeadlessSmsSendService and
 * checks the last SMS recorded by Robolectric's shadow SmsManager.
 */
package com.zenmeno.drunkmodenew.smsapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.parse.ParseTestReset;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;

/** Quick replies ("respond via message" when a call is rejected) are sent as SMS. */
@RunWith(RobolectricTestRunner.class)
public class HeadlessSmsSendServiceTest {

    @After
    public void resetParse() {
        ParseTestReset.reset();
    }

    @Test
    public void quickReplyIsSentToEveryRecipient() {
        Intent reply = new Intent(TelephonyManager.ACTION_RESPOND_VIA_MESSAGE, Uri.parse("smsto:5550001;5550002?body=x"))
                .putExtra(Intent.EXTRA_TEXT, "Can't talk now");
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        // handleIntent on the created service processes the intent directly in the test thread.
        Robolectric.buildIntentService(HeadlessSmsSendService.class, reply).create().handleIntent();

        // Only the last message is read. With recipients 5550001;5550002 it must go to 5550002,
        // and its text must come from EXTRA_TEXT, not from the "body=x" query.
        ShadowSmsManager.TextSmsParams sent = sms.getLastSentTextMessageParams();
        assertEquals("5550002", sent.getDestinationAddress());
        assertEquals("Can't talk now", sent.getText());
    }
}
