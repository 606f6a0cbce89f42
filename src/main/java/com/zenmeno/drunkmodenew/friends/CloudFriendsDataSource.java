/*
 * Builds friend suggestions from the device's contacts. Their phone numbers and emails go to the
 * "getAllFriendsToSendRequests" Parse cloud function, and the user records that come back are
 * merged over the local contacts. Local contacts are keyed by phone number. A returned record
 * replaces the entry with the same phone number, or is added under its email when it has no phone.
 * The cloud call runs in the background, so the merged list reaches the ResultCallback after
 * fetchFriends has returned.
 */
package com.zenmeno.drunkmodenew.friends;

import android.content.Context;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;

import com.zenmeno.drunkmodenew.listitem.UserContact;
import com.zenmeno.drunkmodenew.managefriends.ContactsFriendMatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CloudFriendsDataSource implements FriendsDataSource {
    private static final String TAG = CloudFriendsDataSource.class.getSimpleName();
    private Context context;


    public CloudFriendsDataSource() {
    }

    /**
     * The context is used to read the phone's contacts; the no-argument constructor leaves it
     * null.
     */
    public CloudFriendsDataSource(Context context) {

        this.context = context;
    }

    @Override
    public void fetchFriends(final ResultCallback<List<UserContact>> callback) {

        // Load the parameters
        Map<String, Object> params = new HashMap<String, Object>();

        // Initialize temporary data structures
        final HashMap<String, UserContact> phoneToContactMap = new HashMap<String, UserContact>();
        // This map only supplies the email list sent to the server; the merge in the callback
        // works from the phone-keyed map alone.
        HashMap<String, UserContact> emailToContactMap = new HashMap<String, UserContact>();

        // Get contacts from phone
        List<UserContact> contactList = ContactsFriendMatcher.readContactItems(this.context);
        UserContact contact;

        // A null contact list counts as empty, so the cloud call still goes out, with empty lists.
        for (int i = 0, size = contactList == null ? 0 : contactList.size(); i < size; i++) {
            contact = contactList.get(i);
            String thePhoneNumber = contact.getPhoneNumber();
            logMessage(thePhoneNumber);
            // Contacts sharing a phone number collapse to the last one read. HashMap accepts a
            // null key, so, for example, three contacts with no number end up as one entry holding
            // the third.
            phoneToContactMap.put(thePhoneNumber, contact);
            String theEmail = contact.getEmail();
            emailToContactMap.put(theEmail, contact);
        }

        // Convert hashmap keys to an arraylist
        Set<String> phoneSet = phoneToContactMap.keySet();
        // Building the lists from map keys sends each distinct phone number and email once.
        ArrayList<String> phoneNumberList = new ArrayList<String>(phoneSet);
        ArrayList<String> emailList = new ArrayList<String>(emailToContactMap.keySet());

        // Add the ArrayList to the parameters object
        params.put("phoneNumbers", phoneNumberList);
        params.put("emails", emailList);

        logMessage("length of email list = " + emailList.size());
        logMessage("length of phoneNumbers list = " + phoneNumberList);

        // The duplicate of the phone to contact map
        final HashMap<String, UserContact> phoneToUserOrContactMap = new HashMap<String, UserContact>(phoneToContactMap);

        // Make the network call
        ParseCloud.callFunctionInBackground("getAllFriendsToSendRequests", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, ParseException e) {

                // This is the input hashmap that the suggestions should be built on
                HashMap<String, UserContact> friendSuggestions = new HashMap<String, UserContact>(phoneToUserOrContactMap);

                // FetchedUsers is the user database, which returns a list of user contacts
                // (no result comes back when the call failed)
                List<HashMap<String, Object>> fetchedUserContacts = object != null
                        ? (List<HashMap<String, Object>>) object
                        : new ArrayList<HashMap<String, Object>>();

                // Parse the fetchedUsers object
                int size = fetchedUserContacts.size();
                logMessage("called getAllFriendsToSendRequests, size = " + size);
                logMessage("called getAllFriendsToSendRequests, size of phonetoUserOrContact size = " + friendSuggestions.size());
                for (int i = 0; i < size; i++) {
                    HashMap<String, Object> userContact = fetchedUserContacts.get(i);

                    // Get the source to determine which network this fetchedUserContact is from
                    String source = (String) userContact.get("source");
                    logMessage("URL for user = " + source);

                    String iteratedPhoneNumber = (String) userContact.get("phoneNumber");
                    String email = (String) userContact.get("email");

                    // A record with a phone number overwrites the local contact under that number;
                    // for example, a server user with "5551234" replaces the phone contact with
                    // "5551234". Records with neither phone nor email are not added.
                    if (iteratedPhoneNumber != null) {
                        friendSuggestions.put(iteratedPhoneNumber, new UserContact(userContact));
                    } else if (email != null) {
                        friendSuggestions.put(email, new UserContact(userContact));
                    }

                }

                logMessage("the size of friends " + friendSuggestions.size() + " incomingObject = " + fetchedUserContacts.size());
                // The merged list is passed on only when e is null; on an error, logMessage gets
                // the code and message and the callback is not called.
                if (e == null) {
                    logMessage("SUCCESS = " + fetchedUserContacts.size() + " size of hashmap = " + friendSuggestions.size());
                    // The order follows HashMap iteration, so the presenters sort the list
                    // themselves.
                    ArrayList<UserContact> resultList = new ArrayList<UserContact>(friendSuggestions.values());
                    callback.onResult(resultList);
                } else {
                    logMessage("e = " + e.getCode() + " " + e.getMessage());
                }
            }
        });
    }

    private void logMessage(String message) {
    }
}
