package com.zenmeno.drunkmodenew.friends;

import com.zenmeno.drunkmodenew.listitem.UserContact;

import java.util.List;

/**
 * Loads friend suggestions for the view and sends friend requests.
 */
public interface FriendSuggestionsPresenter {

    /**
     * Start the loading phones, pass the data to the view
     */
    void loadFriends();

    /**
     * Sends a friend request to every contact in the list.
     */
    void sendFriendRequests(List<UserContact> contacts);

    void sendFriendRequest(UserContact contact);

}
