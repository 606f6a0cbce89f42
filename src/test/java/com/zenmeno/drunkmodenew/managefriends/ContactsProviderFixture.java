package com.zenmeno.drunkmodenew.managefriends;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.robolectric.Robolectric;

/**
 * Robolectric has no contacts provider: this one serves the Phone and Email rows the app reads,
 * registered under the contacts authority. Each contact is {display name, phone number, e-mail or null}.
 */
public class ContactsProviderFixture extends ContentProvider {

    private static String[][] contacts = {};

    public static void install(String[]... rows) {
        contacts = rows;
        Robolectric.setupContentProvider(ContactsProviderFixture.class, ContactsContract.AUTHORITY);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        boolean emails = uri.toString().startsWith(Email.CONTENT_URI.toString());
        MatrixCursor cursor = new MatrixCursor(emails ? new String[]{Email.ADDRESS} : new String[]{Phone._ID,
                Phone.DISPLAY_NAME, Phone.NUMBER, Phone.PHOTO_ID, Phone.CONTACT_ID, Phone.PHOTO_THUMBNAIL_URI});
        for (int i = 0; i < contacts.length; i++) {
            String id = String.valueOf(i + 1);
            if (!emails) {
                cursor.addRow(new Object[]{id, contacts[i][0], contacts[i][1], null, id, null});
            } else if (id.equals(args[0]) && contacts[i][2] != null) {
                cursor.addRow(new Object[]{contacts[i][2]});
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
