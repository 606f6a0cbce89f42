/*
 * Gives Robolectric a Contacts provider backed by one in-memory SQLite table, so the blocking code
 * can query, update and delete phone and e-mail rows. install registers it under
 * ContactsContract.AUTHORITY and seeds contacts. addPhone and addEmail insert through the
 * application's content resolver, so install must have run first, and row reads one data row back
 * for assertions. query rewrites the selection according to the URI's shape, insert fills in
 * contact_id, and update and delete apply the caller's selection to the whole table whatever the
 * URI.
 */
package com.zenmeno.drunkmodenew.blockcontact;

import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;

import org.robolectric.Robolectric;

/**
 * Test stand-in for the Contacts provider, which Robolectric lacks: the Data rows, with the columns the
 * app reads, in one SQLite table. "data/<id>" is one row; Phone.CONTENT_URI and Email.CONTENT_URI are the
 * rows of that kind that match the caller's selection; other URIs take the caller's selection.
 */
public class FakeContactsProvider extends ContentProvider {

    /**
     * Created in onCreate with a null path, so the table lives only in memory and each install
     * starts empty.
     */
    private SQLiteDatabase db;

    /**
     * Registers a new provider as the Contacts provider of the test's application, holding the given contacts,
     * each {display name, phone number, e-mail address or null}.
     */
    public static void install(String[]... contacts) {
        // Must come before the inserts below, which reach this provider through the application's
        // content resolver by this authority.
        Robolectric.setupContentProvider(FakeContactsProvider.class, ContactsContract.AUTHORITY);
        for (String[] contact : contacts) {
            long contactId = addPhone(contact[0], contact[1]);
            // The third element may be null to add a contact without an e-mail row.
            if (contact[2] != null) {
                addEmail(contactId, contact[2]);
            }
        }
    }

    /** Adds a phone row of a new contact; returns its data-row id, which is also the contact's id. */
    public static long addPhone(String name, String number) {
        ContentValues values = new ContentValues();
        values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        values.put(Phone.NUMBER, number);
        values.put(Data.DISPLAY_NAME, name);
        // The lookup key is derived from the name, so two contacts with the same name get the same
        // key.
        values.put(Data.LOOKUP_KEY, "key-" + name.hashCode());
        // parseId reads the id that insert appended to the URI; insert also copies that id into
        // contact_id.
        return ContentUris.parseId(getApplication().getContentResolver().insert(Data.CONTENT_URI, values));
    }

    /** Adds an e-mail row to the contact. */
    public static void addEmail(long contactId, String address) {
        ContentValues values = new ContentValues();
        values.put(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
        values.put(Email.ADDRESS, address);
        // Setting CONTACT_ID stops insert from making the e-mail row a contact of its own.
        values.put(Data.CONTACT_ID, contactId);
        getApplication().getContentResolver().insert(Data.CONTENT_URI, values);
    }

    /** "mimetype number" of a data row. */
    public static String row(long id) {
        try (Cursor cursor = getApplication().getContentResolver().query(
                ContentUris.withAppendedId(Data.CONTENT_URI, id), new String[]{"mimetype", "data1"}, null, null, null)) {
            // The URI takes the "data/<id>" branch of query; asserting moveToFirst fails the test
            // plainly when no row has that id.
            assertTrue(cursor.moveToFirst());
            return cursor.getString(0) + " " + cursor.getString(1);
        }
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        // The columns use the raw Data column names; data1 holds both phone numbers and e-mail
        // addresses, because Phone.NUMBER and Email.ADDRESS both name it.
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, mimetype, data1, data2, data4, display_name,"
                + " photo_id, photo_thumb_uri, lookup, contact_id INTEGER, raw_contact_id, account_name, account_type)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // Phone.CONTENT_URI ends in "phones" and Email.CONTENT_URI in "emails"; for "data/<id>"
        // the last segment is the id.
        String kind = uri.getLastPathSegment();
        if (kind.equals("phones") || kind.equals("emails")) {
            String[] kindArgs = new String[args == null ? 1 : args.length + 1];
            kindArgs[0] = kind.equals("phones") ? Phone.CONTENT_ITEM_TYPE : Email.CONTENT_ITEM_TYPE;
            if (args != null) {
                System.arraycopy(args, 0, kindArgs, 1, args.length);
            }
            // The caller's clause is put in parentheses after the mimetype test, so an OR in it
            // cannot escape the filter; for example "contact_id=?" with {"7"} becomes "mimetype=?
            // AND (contact_id=?)" with {phone type, "7"}.
            selection = "mimetype=?" + (selection == null ? "" : " AND (" + selection + ")");
            args = kindArgs;
        } else if (uri.getPathSegments().size() > 1) {
            selection = "_id=?";
            args = new String[]{kind};
        }
        return db.query("data", projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insert("data", null, values);
        // A row added without a contact is a contact of its own.
        db.execSQL("UPDATE data SET contact_id=? WHERE _id=? AND contact_id IS NULL", new Object[]{id, id});
        // The id is appended to the URI given, so an insert into Data.CONTENT_URI returns
        // "data/<id>", the form that row() and query's id branch use.
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // The URI is ignored and the selection alone picks rows, so a null selection updates every
        // row.
        return db.update("data", values, selection, args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete("data", selection, args);
    }

    @Override
    public String getType(Uri uri) {
        // Every URI reports the phone item type, including e-mail rows.
        return Phone.CONTENT_ITEM_TYPE;
    }
}
