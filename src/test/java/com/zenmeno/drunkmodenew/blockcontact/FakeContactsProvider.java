package com.zenmeno.drunkmodenew.blockcontact;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;

/**
 * Test stand-in for the Contacts provider, which Robolectric does not have: the Data rows (with the
 * columns of the data view the app reads) in one SQLite table. "data/<id>" queries one row; updates
 * and queries on "data" take the caller's selection as SQL.
 */
public class FakeContactsProvider extends ContentProvider {

    private SQLiteDatabase db;

    /** Adds a mobile phone row for a new contact and returns its data-row id. */
    public static long addPhone(ContentResolver resolver, String name, String number) {
        ContentValues values = new ContentValues();
        values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        values.put(Phone.NUMBER, number);
        values.put(Phone.TYPE, Phone.TYPE_MOBILE);
        values.put(Phone.NORMALIZED_NUMBER, "+1" + number.replaceAll("[^0-9]", ""));
        values.put(Data.DISPLAY_NAME, name);
        values.put(Data.LOOKUP_KEY, "lookup-" + name.hashCode());
        values.put(Data.RAW_CONTACT_ID, "7");
        values.put("account_name", "me@example.com");
        values.put("account_type", "com.google");
        return ContentUris.parseId(resolver.insert(Data.CONTENT_URI, values));
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, mimetype TEXT, data1 TEXT, data2 INTEGER,"
                + " data4 TEXT, display_name TEXT, photo_id TEXT, lookup TEXT, raw_contact_id TEXT,"
                + " account_name TEXT, account_type TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        if (uri.getPathSegments().size() > 1) {
            selection = "_id=?";
            args = new String[]{uri.getLastPathSegment()};
        }
        return db.query("data", projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert("data", null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update("data", values, selection, args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete("data", selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return Phone.CONTENT_ITEM_TYPE;
    }
}
