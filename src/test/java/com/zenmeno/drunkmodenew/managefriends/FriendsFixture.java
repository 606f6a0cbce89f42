package com.zenmeno.drunkmodenew.managefriends;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.parse.ParseCloud;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Random;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.Callable;

/** Set-up of the friends tests: users and requests on the local parse-server, contacts on the phone. */
public final class FriendsFixture {

    /** A new user with password "pw", now the current user. */
    public static ParseUser signUp(String phoneNumber, String email) throws Exception {
        ParseUser user = new ParseUser();
        String name = "mf" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        user.setUsername(name);
        user.setPassword("pw");
        user.setEmail(email != null ? email : name + "@example.com");
        if (phoneNumber != null) {
            user.put("phoneNumber", phoneNumber);
        }
        user.signUp();
        return user;
    }

    /** The current user asks username to become a trusted friend. */
    public static void sendRequest(String username) throws Exception {
        ParseCloud.callFunction("sendFriendRequest", Collections.singletonMap("acceptorUsername", username));
    }

    /** New users who each send a friend request to me; me is the current user again afterwards. */
    public static String[] requestsTo(ParseUser me, int count) throws Exception {
        String[] names = new String[count];
        for (int i = 0; i < count; i++) {
            names[i] = signUp(null, null).getUsername();
            sendRequest(me.getUsername());
        }
        ParseUser.logIn(me.getUsername(), "pw");
        return names;
    }

    public static String randomDigits() {
        return String.format("5%09d", Math.floorMod(new Random().nextLong(), 1000000000L));
    }

    /** The form of the number stored on the server, e.g. "(555) 123-4567". */
    public static String phone(String digits) {
        return "(" + digits.substring(0, 3) + ") " + digits.substring(3, 6) + "-" + digits.substring(6);
    }

    /** The list field of the user's row in findMyDrunk_requests or findMyDrunk_accepted (master key). */
    public static String listOf(String className, String field, String username) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:1337/parse/classes/" + className
                + "?where=" + URLEncoder.encode("{\"username\":\"" + username + "\"}", "UTF-8")).openConnection();
        connection.setRequestProperty("X-Parse-Application-Id", "drunkmode");
        connection.setRequestProperty("X-Parse-Master-Key", "drunkmode-master-key");
        try (Scanner body = new Scanner(connection.getInputStream(), "UTF-8")) {
            return new JSONObject(body.useDelimiter("\\A").next()).getJSONArray("results").getJSONObject(0)
                    .getJSONArray(field).toString();
        }
    }

    /** Idles the main looper until the condition holds, at most 10 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }

    /** Puts contacts on the phone, each {display name, phone number, e-mail or null}. */
    public static void installContacts(String[]... contacts) {
        Contacts.rows = contacts;
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
    }

    /** Robolectric has no contacts provider: this one serves the Phone and Email rows the app reads. */
    public static class Contacts extends ContentProvider {
        static String[][] rows;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            boolean emails = uri.toString().startsWith(Email.CONTENT_URI.toString());
            MatrixCursor cursor = new MatrixCursor(emails ? new String[]{Email.ADDRESS} : new String[]{Phone._ID,
                    Phone.DISPLAY_NAME, Phone.NUMBER, Phone.PHOTO_ID, Phone.CONTACT_ID, Phone.PHOTO_THUMBNAIL_URI});
            for (int i = 0; i < rows.length; i++) {
                String id = String.valueOf(i + 1);
                if (!emails) {
                    cursor.addRow(new Object[]{id, rows[i][0], rows[i][1], null, id, null});
                } else if (id.equals(args[0]) && rows[i][2] != null) {
                    cursor.addRow(new Object[]{rows[i][2]});
                }
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
