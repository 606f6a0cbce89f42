package com.zenmeno.drunkmodenew.managefriends;

import android.view.View;

import com.zenmeno.drunkmodenew.datamodels.ManageFriendsData;
import com.zenmeno.drunkmodenew.managefriends.model.FriendsAction;
import com.zenmeno.drunkmodenew.managefriends.model.FriendsActionRequest;
import com.zenmeno.drunkmodenew.managefriends.model.FriendsListType;

import de.greenrobot.event.EventBus;

/**
 * Sends a deny request for the pending-request row whose button was tapped.
 */
class DenyClickListener implements View.OnClickListener {

    final FriendsAdapter fa;

    DenyClickListener(FriendsAdapter f) {
        fa = f;
    }

    @Override
    public void onClick(View view) {
        // The view tag must hold the row position as an Integer, or this cast throws.
        Integer position = (Integer) view.getTag();
        ManageFriendsData friendsData = fa.getItems().get(position);
        String username = friendsData.getUsername();
        fa.handleUsername("onItemClickListener username is = " + username);
        if (username == null) {
            fa.handleUsername("there's an error because username = " + username);
        } else if (username.equals("none")) {
            fa.handleUsername("there's an error because username = " + username);
        } else if (username.equals("\nYou currently do not have any friend requests.")) {
            fa.handleUsername("user tried to send request for non-user populated item");
        } else {
            // This local shadows the field, so fa here is the request.
            FriendsActionRequest fa = new FriendsActionRequest();
            fa.setAction(FriendsAction.Deny_Friend_Request);
            fa.setListType(FriendsListType.PendingRequestsEvent);
            fa.setUsername(username);
            EventBus.getDefault().post(fa);
        }
    }
}
