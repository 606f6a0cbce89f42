package com.zenmeno.drunkmodenew.signup;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.parse.ParseUser;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * Shared steps of the start-area tests against the local parse-server.
 */
public final class SignupFixture {

    private SignupFixture() {
    }

    /**
     * A new current user, password "secret-pw"; with a birthday text its profile is complete.
     */
    public static ParseUser signUp(String birthday) throws Exception {
        String name = "start-" + UUID.randomUUID().toString().substring(0, 12);
        ParseUser user = new ParseUser();
        user.setUsername(name);
        user.setPassword("secret-pw");
        user.setEmail(name + "@example.com");
        if (birthday != null) {
            user.put("university", birthday);
        }
        user.signUp();
        return user;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("condition not met within 10 s; latest toast: " + ShadowToast.getTextOfLatestToast());
    }

    /**
     * The user of a session as the server has it, or null once the session is gone.
     */
    public static JSONObject serverUser(String sessionToken) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:1337/parse/users/me").openConnection();
        connection.setRequestProperty("X-Parse-Application-Id", "drunkmode");
        connection.setRequestProperty("X-Parse-Client-Key", "drunkmode-client-key");
        connection.setRequestProperty("X-Parse-Session-Token", sessionToken);
        if (connection.getResponseCode() != 200) {
            return null;
        }
        return new JSONObject(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next());
    }

    /**
     * Whether the backend stand-in wrote a password reset mail to this address (into DRUNKMODE_MAIL_DIR as the
     * server reads it, else the clone's folder).
     */
    public static boolean hasResetMail(String email) {
        String dir = System.getenv("DRUNKMODE_MAIL_DIR");
        File[] mails = new File(dir != null ? dir : "stubs/parse-server/data/mail").listFiles();
        for (File mail : mails == null ? new File[0] : mails) {
            if (mail.getName().endsWith("-password-reset-" + email + ".eml")) {
                return true;
            }
        }
        return false;
    }
}
