/*
 * Handles a long press in FriendRequestsFragment's list. It reads the username at that position
 * from the fragment's friendsAdapter and posts a Send_Friend_Request on the default EventBus, with
 * FBShareWithFriendsEvent as the list type. Rows whose username is null, the literal "none", or
 * the text shown when there are no requests return false and post nothing. Returning true after
 * posting marks the long press as consumed.
 */
package com.zenmeno.drunkmodenew.managefriends.addressbook;

import android.view.View;
import android.widget.AdapterView;

import com.zenmeno.drunkmodenew.managefriends.model.FriendsAction;
import com.zenmeno.drunkmodenew.managefriends.model.FriendsActionRequest;
import com.zenmeno.drunkmodenew.managefriends.model.FriendsListType;

class FriendRequestItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final FriendRequestsFragment fragment;

    FriendRequestItemLongClickListener(FriendRequestsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        String username = fragment.friendsAdapter.getItems().get(position).getUsername();
        fragment.logDebug("onItemClickListener username is = " + username);
        if (username == null) {
            fragment.logDebug("there's an error because username = " + username);
            return false;
        } else if (username.equals("none")) {
            fragment.logDebug("there's an error because username = " + username);
            return false;
        } else if (username.equals("\nYou currently do not have any friend requests.")) {
            fragment.logDebug("user tried to send request for non-user populated item");
            return false;
        }

        FriendsActionRequest request = new FriendsActionRequest();
        request.setAction(FriendsAction.Send_Friend_Request);
        request.setListType(FriendsListType.FBShareWithFriendsEvent);
        request.setUsername(username);
        de.greenrobot.event.EventBus.getDefault().post(request);
        return true;
    }
}
