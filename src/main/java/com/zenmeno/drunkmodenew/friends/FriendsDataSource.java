/*
 * Supplies the contact list asynchronously through a ResultCallback.
 */
package com.zenmeno.drunkmodenew.friends;

import com.zenmeno.drunkmodenew.listitem.UserContact;

import java.util.List;

public interface FriendsDataSource {
    void fetchFriends(ResultCallback<List<UserContact>> callback);
}
