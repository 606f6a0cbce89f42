/*
 * Presenter for the add-friends screen. It fetches suggestions from a CloudFriendsDataSource,
 * keeps only contacts with a non-empty username, sorts them by name and hands them to the view. It
 * sends friend requests through the "sendFriendRequest" Parse cloud function. Both the fetch and
 * each request complete later on callbacks, and every contact's request is a separate background
 * call.
 */
package com.zenmeno.drunkmodenew.friends;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;

import com.zenmeno.drunkmodenew.listitem.UserContact;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FriendRequestSender implements FriendSuggestionsPresenter {

    private static final String TAG = FriendRequestSender.class.getSimpleName();

    @NonNull
    final FriendSuggestionsView view;
    /**
     * Replaced by a new instance each time loadFriends runs.
     */
    FriendsDataSource dataSource;
    private Context context;

    public FriendRequestSender(@NonNull FriendSuggestionsView view, Context context) {
        this.view = view;
        this.context = context;
        dataSource = new CloudFriendsDataSource(context);
    }

    @Override
    public void loadFriends() {

        // Load friends
        dataSource = new CloudFriendsDataSource(context);

        // Get the list of friends
        dataSource.fetchFriends(new ResultCallback<List<UserContact>>() {
            @Override
            public void onResult(List<UserContact> result) {

                // Filter the list
                Iterator<UserContact> iterator = result.listIterator();
                // Removal goes through the iterator so the list can shrink while it is walked;
                // list.remove inside this loop would throw ConcurrentModificationException.
                while (iterator.hasNext()) {
                    UserContact contact = iterator.next();
                    {
                        // Null and empty usernames are dropped.
                        if (contact.getUsername() == null || contact.getUsername().isEmpty()) {
                            iterator.remove();
                        }
                    }
                }

                if (result.size() > 0) {
                    // String.compareTo is case-sensitive, so uppercase names sort before
                    // lowercase. A null name sorts as the text "null".
                    Collections.sort(result, new Comparator() {
                        @Override
                        public int compare(Object o, Object o2) {
                            return compareByName((UserContact) o, (UserContact) o2);
                        }

                        public int compareByName(UserContact contact1, UserContact contact2) {
                            return String.valueOf(contact1.getName()).compareTo(String.valueOf(contact2.getName()));
                        }
                    });
                }

                // Show list in view
                view.showSuggestions(result);
                // The add-all button is shown only for two or more suggestions; with one, tapping
                // the row does the same job.
                if (result.size() > 1) {
                    view.setAddAllVisible(true);
                }
            }
        });
    }

    @Override
    public void sendFriendRequests(List<UserContact> contacts) {
        // A null list sends nothing. Each contact gets its own cloud call, so three contacts mean
        // three requests and up to three failure toasts.
        if (contacts != null) {
            for (int i = 0, size = contacts.size(); i < size; i++) {
                UserContact contact = contacts.get(i);
                sendFriendRequest(contact);
            }
        }
    }

    @Override
    public void sendFriendRequest(UserContact contact) {

        // Load params
        Map<String, Object> params = new HashMap<String, Object>();
        // The server identifies the recipient by username, which is why loadFriends keeps only
        // contacts that have one.
        params.put("acceptorUsername", contact.getUsername());
        params.put("sendPushFromServer", true);

        // Send Friend Request
        ParseCloud.callFunctionInBackground("sendFriendRequest", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, ParseException e) {
                // Success only reaches logMessage; a failure is also shown to the user as a toast.
                if (e == null) {
                    logMessage("Successfully sent Friend Request!");
                } else {
                    logMessage("e = " + e.getCode() + " " + e.getMessage());
                    Toast.makeText(context, "Friend request could not be made at this time.", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void logMessage(String message) {
    }

}
