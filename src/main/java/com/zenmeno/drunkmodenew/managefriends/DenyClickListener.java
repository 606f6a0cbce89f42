/*
 * Turns a tap on a pending friend request's deny control into a deny request posted on the default
 * EventBus. It follows the accept listener's steps. The view tag gives the row position, rows
 * without a real username are only logged, and other rows send Deny_Friend_Request for the
 * pending-requests list.
 */
package com.zenmeno.drunkmodenew.managefriends;

import android.view.View;

import com.zenmeno.drunkmodenew.datamodels.ManageFriendsData;
import com.zenmeno.drunkmodenew.managefriends.model.FriendsAction;
import com.zenmeno.drunkmodenew.managefriends.model.FriendsActionRequest;
import com.zenmeno.drunkmodenew.managefriends.model.FriendsListType;

import de.greenrobot.event.EventBus;

class DenyClickListener implements View.OnClickListener {

    final FriendsAdapter adapter;

    DenyClickListener(FriendsAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        // The tag must hold an Integer row position; a tag of another type fails the cast.
        Integer position = (Integer) view.getTag();
        ManageFriendsData friendsData = adapter.getItems().get(position);
        String username = friendsData.getUsername();
        adapter.log("onItemClickListener username is = " + username);
        if (username == null) {
            adapter.log("there's an error because username = " + username);
        } else if (username.equals("none")) {
            adapter.log("there's an error because username = " + username);
        } else if (username.equals("\nYou currently do not have any friend requests.")) {
            adapter.log("user tried to send request for non-user populated item");
        } else {
            FriendsActionRequest request = new FriendsActionRequest();
            request.setAction(FriendsAction.Deny_Friend_Request);
            request.setListType(FriendsListType.PendingRequestsEvent);
            request.setUsername(username);
            EventBus.getDefault().post(request);
        }
    }
}
