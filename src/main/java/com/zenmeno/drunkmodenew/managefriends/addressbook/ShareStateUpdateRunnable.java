/*
 * A Runnable that, when run, passes a ShareState to the fragment's handleResultEvent, but only
 * when the state's friends list is non-null and non-empty. Otherwise it does nothing.
 */
package com.zenmeno.drunkmodenew.managefriends.addressbook;

import com.zenmeno.drunkmodenew.managefriends.model.ShareState;

class ShareStateUpdateRunnable implements Runnable {
    final FriendRequestsFragment fragment;
    final ShareState state;

    ShareStateUpdateRunnable(FriendRequestsFragment fragment, ShareState state) {
        this.fragment = fragment;
        this.state = state;
    }

    @Override
    public void run() {
        // The null check must come first, since isEmpty is then called on the same getFriends
        // result.
        if (state.getFriends() != null && !state.getFriends().isEmpty()) {
            fragment.handleResultEvent(state);
        }
    }
}
