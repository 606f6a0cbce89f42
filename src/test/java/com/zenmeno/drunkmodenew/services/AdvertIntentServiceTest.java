package com.zenmeno.drunkmodenew.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.parse.ParseTestReset;
import com.parse.ParseUser;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.UUID;

/** The advertiser record (advertising id, addresses, e-mail) sent to the backend for the signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class AdvertIntentServiceTest {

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
        checkIp.createContext("/", exchange -> {
            byte[] body = "203.0.113.7\n".getBytes("US-ASCII");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        checkIp.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(checkIp.getAddress().getPort()));
        String email = "advert-" + UUID.randomUUID() + "@example.com";
        ParseUser user = new ParseUser();
        user.setUsername(email);
        user.setEmail(email);
        user.setPassword("secret-pw");
        user.put("phoneNumber", "+15550100");
        user.signUp();

        Intent start = new Intent("drunkmode.slvemedia.intent.to.be.confirmed.9823748923482hjekasfnsjdfmnm");
        AdvertIntentService service = Robolectric.buildIntentService(AdvertIntentService.class, start).create().get();
        // On a worker thread, as an IntentService runs it (Robolectric would use the main thread).
        Thread worker = new Thread(() -> service.onHandleIntent(start));
        worker.start();
        worker.join(10000);

        JSONObject record = null;
        for (int i = 0; i < 200 && record == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            record = advertiserRecord(email);
            Thread.sleep(50);
        }
        assertNotNull(record);
        assertEquals("203.0.113.7", record.getString("ipAddress"));
        assertEquals("+15550100", record.getString("phoneNumber"));
        assertNotEquals("none", record.getString("advertiserId"));
        assertEquals(7, record.getInt("advertiserTypeIdFlag"));
        assertEquals(user.getObjectId(), record.getJSONObject("user").getString("objectId"));
    }

    /** The server's advertiser record for the e-mail (read with the master key), or null. */
    private static JSONObject advertiserRecord(String email) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:1337/parse/classes/SolveMediaUser?where="
                + URLEncoder.encode(new JSONObject().put("email", email).toString(), "UTF-8")).openConnection();
        connection.setRequestProperty("X-Parse-Application-Id", "drunkmode");
        connection.setRequestProperty("X-Parse-Master-Key", "drunkmode-master-key");
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
            JSONArray results = new JSONObject(in.useDelimiter("\\A").next()).getJSONArray("results");
            return results.length() == 0 ? null : results.getJSONObject(0);
        }
    }
}
