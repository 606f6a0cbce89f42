/*
 * Finds which people in the device address book are also users on the Parse server, by phone
 * number, and hands the matched rows to the friends screen. findExistingUsers reads every phone
 * row into the static contacts list, puts each normalized number into phoneNumbers at the same
 * index, and starts an asynchronous user query. Its callback stores the users in parseUsers and
 * calls matchContactsWithUsers, which pairs users and contacts with equal numbers, saves the rows
 * as JSON in default shared preferences and posts a FriendsScreenState. All of this state is
 * static, so the callback reads whatever the latest call left there. readContactItems reads the
 * same rows into display items without touching that state.
 */
package com.zenmeno.drunkmodenew.managefriends;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;

import com.google.gson.Gson;
import com.zenmeno.drunkmodenew.datamodels.ContactData;
import com.zenmeno.drunkmodenew.datamodels.ManageFriendsData;
import com.zenmeno.drunkmodenew.datamodels.ManageFriendsDataList;
import com.zenmeno.drunkmodenew.listitem.UserContact;
import com.zenmeno.drunkmodenew.managefriends.model.ContactsResult;
import com.zenmeno.drunkmodenew.managefriends.model.FriendsScreenState;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Matches phone contacts against server users and keeps the results in static fields. The flow is:
 * read contacts, query users by normalized phone number, build friend rows, save them to
 * preferences, then post them on the EventBus.
 */
public class ContactsFriendMatcher {
    public static final String TAG = ContactsFriendMatcher.class.toString();
    /**
     * Users from the last query; the callback sets it just before matchContactsWithUsers reads it.
     */
    static ArrayList<ParseUser> parseUsers;
    /**
     * Normalized numbers at the same index as contacts, so index j in matchContactsWithUsers means
     * one contact in both lists.
     */
    static ArrayList<String> phoneNumbers;
    /**
     * Rebuilt by each readContacts call, with one entry per phone row, so a contact with two
     * numbers appears twice.
     */
    static ArrayList<ContactData> contacts;
    static ArrayList<ManageFriendsData> friendsData;
    /**
     * Whether this is empty after matching decides which result the posted state carries.
     */
    static ArrayList<ContactData> matchedContacts;
    static FriendsScreenState presenter;
    /**
     * Opened on the first save from the stored context and reused afterwards.
     */
    static SharedPreferences preferences;
    /**
     * When two contacts share a normalized number, the one read later replaces the earlier one.
     */
    static HashMap<String, ContactData> contactsByPhone;
    /**
     * Stored by readContacts; saveFriendsData opens preferences from it, so readContacts must run
     * before a save.
     */
    static Context context;
    private static final String[] contactProjection = new String[]{
            ContactsContract.CommonDataKinds.Phone._ID,
            ContactsContract.PhoneLookup.DISPLAY_NAME,
            ContactsContract.Contacts.Photo.DISPLAY_NAME_PRIMARY,
            ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
    };
    @SuppressLint("LongLogTag")
    public static ArrayList<ContactData> readContacts(Context ctx) {
        log("getContactsList");
        context = ctx;
        contacts = new ArrayList<>();
        PreferenceManager.getDefaultSharedPreferences(context);
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver()
                    .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
            int idIdx,
                    nameIdx,
                    primaryNameIdx,
                    phoneIdx,
                    photoIdIndex,
                    emailIdx,
                    photoThumbIdx;
            idIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID);
            ContactData impData = new ContactData();
            nameIdx = cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
            primaryNameIdx = cursor.getColumnIndex(ContactsContract.Contacts.Photo.DISPLAY_NAME_PRIMARY);
            phoneIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            photoIdIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_ID);
            // This index is for the CONTACT_ID column, not an address; readEmail uses that id to
            // find the contact's e-mail.
            emailIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
            photoThumbIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO_THUMBNAIL_URI);

            // Column count: 7

            impData.setColIndices(idIdx, nameIdx, phoneIdx, photoIdIndex);

            // Puts the cursor on the first row so the loop body can read before its first
            // moveToNext test.
            cursor.moveToFirst();

            do {
                String idContact = cursor.getString(idIdx);
                String name = cursor.getString(nameIdx);
                String namePrimary = cursor.getString(primaryNameIdx);
                String phoneNumber = cursor.getString(phoneIdx);
                String photoId = cursor.getString(photoIdIndex);
                String photoUri = cursor.getString(photoThumbIdx);
                // Costs one extra provider query per phone row.
                String emailAddress = readEmail(context, cursor.getString(emailIdx));


                ContactData contactData = new ContactData();
                contactData.setIdContact(idContact);
                contactData.setName(name);
                contactData.setNamePrimary(namePrimary);
                contactData.setPhoneNumber(phoneNumber);
                contactData.setPhotoIdUri(photoId);
                contactData.setPhotoThumbUri(photoUri);
                contactData.setEmailAddress(emailAddress);
                contacts.add(contactData);

            } while (cursor.moveToNext());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // The cursor is closed on both the normal and the exception path.
            if (cursor != null) {
                cursor.close();
            }
            log("just closed the cursor");
        }
        return contacts;
    }

    // Get ContactItems to display in the View
    @SuppressLint("LongLogTag")
    public static List<UserContact> readContactItems(Context ctx) {
        // Reads the same Phone rows as readContacts but builds a local list of UserContact items
        // with normalized numbers, leaving every static field untouched. Any exception, including
        // one from a null or empty cursor, makes it return null.
        log("getContactsList");
        List<UserContact> contacts = new ArrayList<>();
        PreferenceManager.getDefaultSharedPreferences(ctx);
        Cursor cursor = null;
        try {
            cursor = ctx.getContentResolver()
                    .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
            int idIdx,
                    nameIdx,
                    primaryNameIdx,
                    phoneIdx,
                    photoIdIndex,
                    emailIdx,
                    photoThumbIdx;
            idIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID);
            ContactData impData = new ContactData();
            nameIdx = cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
            primaryNameIdx = cursor.getColumnIndex(ContactsContract.Contacts.Photo.DISPLAY_NAME_PRIMARY);
            phoneIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            photoIdIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_ID);
            emailIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
            photoThumbIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO_THUMBNAIL_URI);

            // Column count: 7

            impData.setColIndices(idIdx, nameIdx, phoneIdx, photoIdIndex);

            cursor.moveToFirst();

            do {
                String idContact = cursor.getString(idIdx);
                String name = cursor.getString(nameIdx);
                String namePrimary = cursor.getString(primaryNameIdx);
                // Normalized here, unlike in readContacts, so each item carries the form the
                // server query uses, such as "(555) 123-4567".
                String phoneNumber = normalizePhone(cursor.getString(phoneIdx));
                String photoId = cursor.getString(photoIdIndex);
                String photoUri = cursor.getString(photoThumbIdx);
                String emailAddress = readEmail(ctx, cursor.getString(emailIdx));


                ContactData contactData = new ContactData();
                contactData.setIdContact(idContact);
                contactData.setName(name);
                contactData.setNamePrimary(namePrimary);
                contactData.setPhoneNumber(phoneNumber);
                contactData.setPhotoIdUri(photoId);
                contactData.setPhotoThumbUri(photoUri);
                contactData.setEmailAddress(emailAddress);
                // Each phone row becomes one item, so a contact with two numbers yields two items.
                contacts.add(new UserContact(name, "Contacts", null, "", "", photoUri,
                        emailAddress, phoneNumber, "", "Contacts"));

            } while (cursor.moveToNext());
        } catch (Exception e) {
            e.printStackTrace();
            // Callers get null rather than a partial list when any row fails.
            contacts = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            log("just closed the cursor");
        }
        return contacts;
    }



    /**
     * Returns at once; results arrive only as a FriendsScreenState on the EventBus. The class lock
     * covers reading contacts and building the query, not the callback that runs later.
     */
    @SuppressLint("LongLogTag")
    public static synchronized void findExistingUsers(Context ctx) {

        // The return value is ignored and the loop reads the static list instead. readContacts
        // resets that list before reading, so a failed read leaves it empty or partial rather than
        // null.
        readContacts(ctx);

        log("queryForExistingUsersThroughContacts");
        phoneNumbers = new ArrayList<>();
        contactsByPhone = new HashMap<>();
        for (int i = 0, len = contacts.size(); i < len; i++) {
            ContactData cd = contacts.get(i);
            // Both sides share one text form and compare as plain strings, so "555.123.4567" and
            // "+1 555-123-4567" both become "(555) 123-4567". The number must not be null.
            String normalizedPhone = normalizePhone(cd.getPhoneNumber());
            phoneNumbers.add(normalizedPhone);
            contactsByPhone.put(normalizedPhone, cd);
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("phoneNumbers", phoneNumbers);
        ParseUser currentUser = ParseUser.getCurrentUser();
        String currentUserId;
        if (currentUser != null) {
            currentUserId = currentUser.getObjectId();
        } else {
            currentUserId = null;
        }

        ParseQuery<ParseUser> query = ParseUser.getQuery();
        // The server's phoneNumber field must hold the same formatted text; a number stored as
        // bare digits is not found.
        query.whereContainedIn("phoneNumber", phoneNumbers);
        if (currentUserId != null) {
            // Leaves the signed-in user out of the results; with no signed-in user, every matching
            // user can come back.
            query.whereNotEqualTo("objectId", currentUserId);
        }
        query.findInBackground(new FindCallback<ParseUser>() {
            @Override
            public void done(List<ParseUser> result, ParseException e) {
                if (e == null) {
                    if (result == null || result.isEmpty()) {
                        log("result = " + result);
                        // No user matches: the empty match still reports "no matching contacts".
                        parseUsers = new ArrayList<>();
                        matchContactsWithUsers();
                    } else {
                        // Copied into a new list before matching.
                        parseUsers = new ArrayList<>(result);
                        matchContactsWithUsers();
                    }
                } else {
                    log("there was an error running this query");
                    // Reported as the failure state the screen already handles: no list, not busy.
                    FriendsScreenState failed = new FriendsScreenState();
                    failed.setResult(ContactsResult.No_Matching_contacts_Notify_User);
                    // The title carries the query's error message.
                    failed.setTitle(e.getMessage());
                    EventBus.getDefault().post(failed);
                }
            }
        });
    }

    /**
     * Builds one row for each pair of a server user and a contact whose normalized numbers are
     * equal, then saves and posts the state. For example, two contacts at "(555) 123-4567" and one
     * user with that number give two rows for that user, one with each contact's name and photo.
     * Nothing is saved or posted when contacts or parseUsers is null.
     */
    @SuppressLint("LongLogTag")
    static void matchContactsWithUsers() {
        presenter = new FriendsScreenState();
        friendsData = new ArrayList<>();
        matchedContacts = new ArrayList<>();
        if (contacts != null && parseUsers != null) {
            int contactsListSize = contacts.size();
            int usersListSize = parseUsers.size();
            ArrayList<String> usernameList = new ArrayList<>();
            ArrayList<String> userPhoneNumberList = new ArrayList<>();
            ArrayList<String> emailAddressList = new ArrayList<>();
            ArrayList<String> contactNameList = new ArrayList<>();
            ArrayList<String> contactPrimaryNameList = new ArrayList<>();
            for (int i = 0, len = parseUsers.size(); i < len; i++) {
                // The first n entries of these three lists are index-aligned with parseUsers.
                usernameList.add(parseUsers.get(i).getUsername());
                userPhoneNumberList.add(parseUsers.get(i).getString("phoneNumber"));
                emailAddressList.add(parseUsers.get(i).getEmail());
            }
            HashSet<String> usernameSet = new HashSet<>();

            for (int i = 0, len = usersListSize; i < len; i++) {
                usernameList.add(parseUsers.get(i).getUsername());
                for (int j = 0, length = contactsListSize; j < length; j++) {
                    // Keeps j within phoneNumbers as well as within contacts.
                    if (j < phoneNumbers.size()) {
                        String contactNumber = phoneNumbers.get(j);
                        String serverNumber = userPhoneNumberList.get(i);
                        // A null number on either side never matches.
                        if (contactNumber != null && serverNumber != null &&
                                contactNumber.equals(serverNumber)) {
                            String username = usernameList.get(i);
                            ManageFriendsData contact = new ManageFriendsData();
                            usernameSet.add(username);
                            matchedContacts.add(contacts.get(j));
                            // Number, username and e-mail come from the server user; name, primary
                            // name and photo come from the matched contact.
                            contact.setPhonenumber(userPhoneNumberList.get(i));
                            contact.setUsername(username);
                            contact.setEmail(emailAddressList.get(i));
                            contact.setName(contacts.get(j).getName());
                            contact.setNamePrimary(contacts.get(j).getNamePrimary());
                            contact.setContactsPhotoThumbUri(contacts.get(j).getPhotoThumbUri());
                            friendsData.add(contact);
                            if (usernameList.size() == usernameSet.size()) {
                                break;
                            }
                        }
                        if (usernameList.size() == usernameSet.size()) {
                            break;
                        }
                    }
                }
                if (usernameList.size() == usernameSet.size()) {
                    break;
                }
            }
            presenter.setFriends(friendsData);
            if (matchedContacts != null) {
                // A non-empty match list selects the display result, and an empty one reports no
                // matches.
                if (!matchedContacts.isEmpty()) {
                    presenter.setResult(ContactsResult.Contacts_retrieved_display_results);
                } else {
                    presenter.setResult(ContactsResult.No_Matching_contacts_Notify_User);
                    // One placeholder row; the address-book tab offers the share chooser for it.
                    ManageFriendsData placeholder = new ManageFriendsData();
                    // Only the username is set on this row; number, e-mail, names and photo stay
                    // unset.
                    placeholder.setUsername("\n No one in your address book is using Drunk Mode.");
                    friendsData.add(placeholder);
                }
            }
            // Saved before posting. The boolean result is ignored, so the state is posted even
            // when the save fails.
            saveFriendsData(presenter);
            EventBus.getDefault().post(presenter);
        }
    }

    /**
     * The input must not be null, because length() is called on it. Example: "+1 555-123-4567"
     * becomes "555-123-4567", then "5551234567", then "(555) 123-4567". "15551234567" becomes "1
     * (555) 123-4567", then "(555) 123-4567".
     */
    public static String normalizePhone(String phoneNumber) {

        // The length test counts punctuation and spaces, not only digits. Only a leading country
        // code "1 " or "+1 " is removed.
        if (phoneNumber.length() > 10) {
            phoneNumber = phoneNumber.replaceFirst("^\\+?1 ", "");
        }

        // Strips every non-digit, so "555.123.4567" becomes "5551234567". The final replace of "1
        // " removes the prefix formatPhone puts on 11-digit numbers that start with 1. Another
        // leading digit stays, so "45551234567" becomes "4 (555) 123-4567".
        String formatted = phoneNumber.replaceAll("[^\\d]", "");


        // so formatted will be ##########    -- just a String of numbers:
        return formatPhone(formatted).replace("1 ", "");
    }

    /**
     * Formats a string of digits with parentheses, spaces and dashes, depending on its length.
     *
     * @param phone digits to format
     * @return the formatted phone number, or the input unchanged for other lengths
     */
    private static String formatPhone(String phone) {
        // Examples: "5551234" gives "555-1234" and "15551234567" gives "1 (555) 123-4567". Eight
        // digits stay bare.
        switch (phone.length()) {
            case 7:
                phone = String.format("%s-%s",
                        phone.substring(0, 3),
                        phone.substring(3, 7));
                break;
            case 10:
                phone = String.format("(%s) %s-%s",
                        phone.substring(0, 3),
                        phone.substring(3, 6),
                        phone.substring(6, 10));
                break;
            case 11:
                phone = String.format("%s (%s) %s-%s",
                        phone.substring(0, 1),
                        phone.substring(1, 4),
                        phone.substring(4, 7),
                        phone.substring(7, 11));
                break;
            // The two leading country-code digits are dropped; the last ten are formatted as for 10.
            case 12:
                // For example, "445551234567" gives "(555) 123-4567".
                phone = String.format("(%s) %s-%s",
                        phone.substring(2, 5),
                        phone.substring(5, 8),
                        phone.substring(8, 12));
                break;
        }
        return phone;
    }

    /**
     * The Phone rows carry no e-mail column, so the contact's first e-mail address is read from
     * its Email rows. Returns null when the contact has none.
     */
    private static String readEmail(Context ctx, String contactId) {
        if (contactId == null) {
            return null;
        }
        // Selects only the ADDRESS column of this contact's Email rows. With no sort order, the
        // provider's default order decides which address is first.
        Cursor emailCursor = ctx.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Email.ADDRESS},
                ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{contactId}, null);
        if (emailCursor == null) {
            return null;
        }
        try {
            return emailCursor.moveToFirst() ? emailCursor.getString(0) : null;
        } finally {
            // Closed after the value is read, even if reading throws.
            emailCursor.close();
        }
    }

    // Logging is disabled.
    static void log(String msg) {
    }

    /**
     * Writes the state's rows as Gson JSON of a ManageFriendsDataList under
     * "manage_friends_data_list_class". Returns true only when commit() reports success, and
     * commit() writes synchronously. Only ClassCastException is caught and turned into false;
     * other exceptions reach the caller.
     */
    private synchronized static boolean saveFriendsData(FriendsScreenState friendsScreenState) {

        boolean saveResult = false;
        try {
            if (preferences == null) {
                preferences = PreferenceManager.getDefaultSharedPreferences(context);
            }
            Gson gson = new Gson();
            ManageFriendsDataList manageFriendsDataList = new ManageFriendsDataList();
            manageFriendsDataList.setManageFriendsDataArrayList(friendsScreenState.getFriends());
            String dataJson = gson.toJson(manageFriendsDataList, ManageFriendsDataList.class);

            if (dataJson != null) {
                if (preferences.edit().putString("manage_friends_data_list_class", dataJson).commit()) {
                    saveResult = true;
                }
            }
        } catch (ClassCastException e) {
            log("Class cast exception = " + e.getMessage());

        }
        return saveResult;
    }
}
