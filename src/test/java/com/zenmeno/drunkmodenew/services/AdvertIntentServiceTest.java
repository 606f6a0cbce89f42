/*
 * Runs AdvertIntentService for a newly signed-up user and reads back, through a master-key query,
 * the SolveMediaUser row the service saved. It checks that row's address, phone, advertiser id,
 * type flag and user pointer. The address lookup goes through an in-process HTTP server that is
 * installed as the JVM-wide HTTP proxy, so any plain-HTTP host the service asks receives the fixed
 * body. A second run, after the limit-ad-tracking preference is set, checks that the id is
 * replaced by "none". The @After hook clears the proxy properties and stops the server before
 * resetting Parse, because otherwise both would outlive the test.
 */
package com.zenmeno.drunkmodenew.services;

import static com.zenmeno.drunkmodenew.TestFixture.findWithMasterKey;
import static com.zenmeno.drunkmodenew.TestFixture.signUpWithPhone;
import static com.zenmeno.drunkmodenew.TestFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.content.Intent;

import com.parse.ParseTestReset;
import com.parse.ParseUser;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;

/** The advertiser record (advertising id, addresses, e-mail) sent to the backend for the signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class AdvertIntentServiceTest {

    /**
     * This is the local server that answers the address lookup; it is created inside the test and
     * stopped in resetParse.
     */
    private HttpServer checkIp;

    @After
    public void resetParse() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        checkIp.stop(0);
        ParseTestReset.reset();
    }

    @Test
    public void advertiserRecordIsSentForTheSignedInUser() throws Exception {
        // No outside network: a local HTTP proxy answers the public-address lookup (localhost is not proxied).
        checkIp = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path gets the same reply, so the lookup URL the service uses does not matter.
        checkIp.createContext("/", exchange -> {
            // The body ends in a newline, but the stored address is asserted without it, so the
            // check also covers the service trimming the reply.
            byte[] body = "203.0.113.7\n".getBytes("US-ASCII");
            // The exact byte count is sent as the content length before the body is written.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        checkIp.start();
        // These are process-wide settings: every plain-HTTP connection in the JVM goes through the
        // local server until resetParse clears them.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(checkIp.getAddress().getPort()));
        // signUpWithPhone leaves this user signed in, and that is the user the service reports.
        ParseUser user = signUpWithPhone("+15550100");

        JSONObject record = sendRecord(user);
        assertEquals("203.0.113.7", record.getString("ipAddress"));
        assertEquals("+15550100", record.getString("phoneNumber"));
        // Only the placeholder is ruled out; the real id comes from the test environment and is
        // not fixed.
        assertNotEquals("none", record.getString("advertiserId"));
        assertEquals(7, record.getInt("advertiserTypeIdFlag"));
        assertEquals(user.getObjectId(), record.getJSONObject("user").getString("objectId"));

        // With limit ad tracking on, the id is not sent.
        RuntimeEnvironment.getApplication().getSharedPreferences("advertising_id", Context.MODE_PRIVATE)
                .edit().putBoolean("limit_ad_tracking", true).commit();
        // A second user with a new e-mail makes the query find a new row instead of the first one.
        assertEquals("none", sendRecord(signUpWithPhone("+15550101")).getString("advertiserId"));
    }

    /** Runs the service for the signed-in user; returns the record the server then holds. */
    private static JSONObject sendRecord(ParseUser user) throws Exception {
        Intent start = new Intent("drunkmode.slvemedia.intent.to.be.confirmed.9823748923482hjekasfnsjdfmnm");
        // create only builds the service; onHandleIntent is called by hand below.
        AdvertIntentService service = Robolectric.buildIntentService(AdvertIntentService.class, start).create().get();
        // On a worker thread, as an IntentService runs it (Robolectric would use the main thread).
        Thread worker = new Thread(() -> service.onHandleIntent(start));
        worker.start();
        // join waits at most ten seconds; after that, waitFor still polls the server for the row.
        worker.join(10000);

        // The row is fetched once to end the wait and once more to return it.
        waitFor(() -> advertiserRecord(user.getEmail()) != null);
        return advertiserRecord(user.getEmail());
    }

    /** The server's advertiser record for the e-mail (read with the master key), or null. */
    private static JSONObject advertiserRecord(String email) throws Exception {
        try {
            // An empty result is passed through as null, which keeps the caller's waitFor polling.
            return findWithMasterKey("SolveMediaUser", new JSONObject().put("email", email));
        } catch (IOException e) {
            // on a new database the first save makes the class while the query runs: "column does not exist"
            return null;
        }
    }
}
