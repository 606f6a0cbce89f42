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
 * Test stand-in for the Contacts provider, which Robolectric lacks: the Data rows, with the columns the
 * app reads, in one SQLite table. "data/<id>" is one row; other URIs take the caller's selection.
 */
public class FakeContactsProvider extends ContentProvider {

    private SQLiteDatabase db;

    /** Adds a phone row of a new contact; returns its data-row id. */
    public static long addPhone(ContentResolver resolver, String name, String number) {
        ContentValues values = new ContentValues();
        values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        values.put(Phone.NUMBER, number);
        values.put(Data.DISPLAY_NAME, name);
        values.put(Data.LOOKUP_KEY, "key-" + name.hashCode());
        return ContentUris.parseId(resolver.insert(Data.CONTENT_URI, values));
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, mimetype, data1, data2, data4, display_name,"
                + " photo_id, lookup, raw_contact_id, account_name, account_type)");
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
