// Stand-in for the AOSP vCard library's VCardComposer (com.android.vcard, not in android-all and not served).
package com.android.vcard;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;

/**
 * Composes one vCard 3.0 text per contact of the Contacts provider, in contact id order: the
 * name (FN, N), nickname, phone numbers, e-mail addresses, organisation and job title, postal
 * addresses, web sites and notes. Call {@link #init()}, then {@link #createOneEntry()} until
 * {@link #isAfterLast()}; the contacts cursor is closed after the last entry.
 */
public class VCardComposer {

    private static final String CRLF = "\r\n";
    private static final int MAX_LINE = 75;

    private final ContentResolver resolver;
    private Cursor contacts;

    public VCardComposer(Context context) {
        resolver = context.getContentResolver();
    }

    /** @return true if there is at least one contact to compose */
    public boolean init() {
        contacts = resolver.query(Contacts.CONTENT_URI,
                new String[]{Contacts._ID, Contacts.DISPLAY_NAME}, null, null, Contacts._ID);
        if (contacts != null && !contacts.moveToFirst()) {
            contacts.close();
            contacts = null;
        }
        return contacts != null;
    }

    /** @return the vCard of the next contact, or null when there is none left */
    public String createOneEntry() {
        if (contacts == null) {
            return null;
        }
        String entry = compose(contacts.getLong(0), contacts.getString(1));
        if (!contacts.moveToNext()) {
            // Closes the cursor by itself after the last entry. The AOSP composer leaves that to
            // its terminate() method, which this stub does not have.
            contacts.close();
            contacts = null;
        }
        return entry;
    }

    public boolean isAfterLast() {
        return contacts == null;
    }

    private String compose(long contactId, String displayName) {
        StringBuilder card = new StringBuilder();
        line(card, "BEGIN:VCARD");
        // Always writes vCard 3.0. The AOSP composer built with only a Context uses its default
        // type instead, which is vCard 2.1.
        line(card, "VERSION:3.0");
        line(card, "FN:" + escape(displayName));
        String name = "N:;;;;";
        StringBuilder rest = new StringBuilder();
        Cursor data = resolver.query(Data.CONTENT_URI, new String[]{Data.MIMETYPE, Data.DATA1,
                        Data.DATA2, Data.DATA3, Data.DATA4, Data.DATA5, Data.DATA6, Data.DATA7,
                        Data.DATA8, Data.DATA9, Data.DATA10},
                Data.CONTACT_ID + "=?", new String[]{String.valueOf(contactId)}, Data._ID);
        if (data != null) {
            try {
                // Rows of any other kind, such as photos, instant messaging and events, are
                // skipped here. The AOSP composer writes those as well.
                while (data.moveToNext()) {
                    String mimeType = data.getString(0);
                    if (StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        name = "N:" + escape(data.getString(3)) + ";" + escape(data.getString(2)) + ";"
                                + escape(data.getString(5)) + ";" + escape(data.getString(4)) + ";"
                                + escape(data.getString(6));
                    } else if (Nickname.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        line(rest, "NICKNAME:" + escape(data.getString(1)));
                    } else if (Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        line(rest, "TEL;TYPE=" + phoneType(data.getInt(2)) + ":" + escape(data.getString(1)));
                    } else if (Email.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        line(rest, "EMAIL;TYPE=INTERNET" + placeType(data.getInt(2)) + ":"
                                + escape(data.getString(1)));
                    } else if (Organization.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        line(rest, "ORG:" + escape(data.getString(1)));
                        if (data.getString(4) != null) {
                            line(rest, "TITLE:" + escape(data.getString(4)));
                        }
                    } else if (StructuredPostal.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        // DATA5 PO box, DATA4 street, DATA7 city, DATA8 region, DATA9 postcode, DATA10 country
                        line(rest, "ADR" + (placeType(data.getInt(2)).isEmpty() ? "" : ";TYPE="
                                + placeType(data.getInt(2)).substring(1)) + ":" + escape(data.getString(5))
                                + ";;" + escape(data.getString(4)) + ";" + escape(data.getString(7)) + ";"
                                + escape(data.getString(8)) + ";" + escape(data.getString(9)) + ";"
                                + escape(data.getString(10)));
                    } else if (Website.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        line(rest, "URL:" + escape(data.getString(1)));
                    } else if (Note.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        line(rest, "NOTE:" + escape(data.getString(1)));
                    }
                }
            } finally {
                data.close();
            }
        }
        line(card, name);
        card.append(rest);
        line(card, "END:VCARD");
        return card.toString();
    }

    private static String phoneType(int type) {
        switch (type) {
            case Phone.TYPE_HOME:
                return "HOME";
            case Phone.TYPE_MOBILE:
                return "CELL";
            case Phone.TYPE_WORK:
                return "WORK";
            case Phone.TYPE_FAX_WORK:
                return "WORK,FAX";
            case Phone.TYPE_FAX_HOME:
                return "HOME,FAX";
            case Phone.TYPE_PAGER:
                return "PAGER";
            default:
                return "VOICE";
        }
    }

    /** @return ",HOME" or ",WORK" for the home and work types of e-mail and postal rows, else "" */
    private static String placeType(int type) {
        if (type == Email.TYPE_HOME) {
            return ",HOME";
        }
        return type == Email.TYPE_WORK ? ",WORK" : "";
    }

    /** Escapes backslash, comma, semicolon and line breaks as vCard 3.0 text values need. */
    private static String escape(String value) {
        if (value == null) {
            return "";
        }
        return value.replace("\\", "\\\\").replace(",", "\\,").replace(";", "\\;")
                .replace("\r\n", "\\n").replace("\n", "\\n").replace("\r", "\\n");
    }

    /** Appends a content line, folded after every 75 characters with CRLF and a space. */
    private static void line(StringBuilder out, String contentLine) {
        int start = 0;
        while (contentLine.length() - start > MAX_LINE) {
            out.append(contentLine, start, start + MAX_LINE).append(CRLF).append(' ');
            start += MAX_LINE;
        }
        out.append(contentLine, start, contentLine.length()).append(CRLF);
    }
}
