/*
 * Drives CloudCallIntentService with intents shaped like the push receiver's. In those intents the
 * "key" extra names another extra, which holds a HashMap of parameters including cloudCallName.
 * The first test sends one call the cached config does not allow and one it does, then waits on
 * the service's callFinished flag. It then counts PushEvent rows tagged with a random marker and
 * checks that the other user's request list stayed empty. The second test hands the result
 * callback a plain string to show that any kind of result ends the call.
 */
package com.zenmeno.drunkmodenew.services;

import static com.zenmeno.drunkmodenew.TestFixture.listOf;
import static com.zenmeno.drunkmodenew.TestFixture.signUp;
import static com.zenmeno.drunkmodenew.TestFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.parse.ParseConfig;
import com.parse.ParseQuery;
import com.parse.ParseTestReset;
import com.parse.ParseUser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.UUID;

/** Push events reported to the cloud: only functions the server's config allows are called. */
@RunWith(RobolectricTestRunner.class)
public class CloudCallIntentServiceTest {

    @After
    public void resetParse() {
        ParseTestReset.reset();
    }

    @Test
    public void callsTheAllowedCloudFunctionNamedInTheIntentOnly() throws Exception {
        // The other user signs up first, so signing up me afterward leaves me as the current user,
        // who makes the calls.
        String other = signUp().getUsername();
        ParseUser me = signUp();
        // the app fetches the config at start; the service reads the cached copy
        ParseConfig.get();
        // A random marker keeps rows from earlier runs against the same server out of the count.
        String marker = "intent-" + UUID.randomUUID();
        CloudCallIntentService service = Robolectric.buildIntentService(CloudCallIntentService.class).create().get();

        // not in cloudCallsAllowed
        service.onHandleIntent(cloudCall("sendFriendRequest", "acceptorUsername", other));
        service.onHandleIntent(cloudCall("onPushOpenAndroid", "intentToString", marker));

        // When this flag is set, the allowed call has come back, so the row it produced can be
        // counted.
        waitFor(() -> service.callFinished);
        ParseQuery<?> events = ParseQuery.getQuery("PushEvent").whereEqualTo("intent", marker)
                .whereEqualTo("functionName", "onPushOpenAndroid").whereEqualTo("user", me);
        assertEquals(1, events.count());
        // "[]" means the disallowed sendFriendRequest put nothing in the other user's request
        // list.
        assertEquals("[]", listOf("findMyDrunk_requests", "requests", other));
    }

    @Test
    public void callEndsWhateverTheFunctionReturns() {
        CloudCallIntentService service = Robolectric.buildIntentService(CloudCallIntentService.class).create().get();

        // as Parse hands over a function's result: a plain value, not a stored object
        new CloudCallIntentService.CloudCallResultCallback(service).done((Object) "ok", (Throwable) null);

        assertTrue(service.callFinished);
    }

    /** The intent the push receiver sends: "key" names the extra that holds the parameters. */
    private static Intent cloudCall(String name, String param, String value) {
        // A HashMap is Serializable, so putExtra can carry it whole under the function's name.
        HashMap<String, String> params = new HashMap<>();
        params.put("cloudCallName", name);
        params.put(param, value);
        return new Intent("com.zenmeno.drunkmode.parsepushreceiver.1985.dmode.jpt").putExtra("key", name)
                .putExtra(name, params);
    }
}
