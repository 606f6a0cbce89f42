/*
 * On each click, posts a new FriendsFlag with enabled set to true on the default EventBus, for
 * whichever subscribers are registered at that moment.
 */
package com.zenmeno.drunkmodenew.managefriends.addressbook;

import android.view.View;

import com.zenmeno.drunkmodenew.managefriends.model.FriendsFlag;

class FriendsFlagClickListener implements View.OnClickListener {
    final FriendRequestsFragment fragment;

    FriendsFlagClickListener(FriendRequestsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        FriendsFlag flag = new FriendsFlag();
        flag.setEnabled(true);
        de.greenrobot.event.EventBus.getDefault().post(flag);
    }
}
