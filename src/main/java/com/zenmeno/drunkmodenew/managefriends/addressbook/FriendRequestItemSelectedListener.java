/*
 * Selection listener for FriendRequestsFragment's list. It reads the username at the selected
 * position from the fragment's friendsAdapter and passes a message to the fragment's logDebug;
 * neither callback changes any state.
 */
package com.zenmeno.drunkmodenew.managefriends.addressbook;

import android.view.View;
import android.widget.AdapterView;

class FriendRequestItemSelectedListener implements AdapterView.OnItemSelectedListener {
    final FriendRequestsFragment fragment;

    FriendRequestItemSelectedListener(FriendRequestsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String username = fragment.friendsAdapter.getItems().get(position).getUsername();
        fragment.logDebug("username for on item selected listener = " + username);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        fragment.logDebug("parent " + parent);
    }
}
