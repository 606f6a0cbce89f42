/*
 * A plain tap on any row of FriendRequestsFragment's list shows a long toast telling the user to
 * touch and hold; the tap itself sends nothing.
 */
package com.zenmeno.drunkmodenew.managefriends.addressbook;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

class FriendRequestItemClickListener implements AdapterView.OnItemClickListener {
    final FriendRequestsFragment fragment;

    FriendRequestItemClickListener(FriendRequestsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Toast.makeText(fragment.getActivity(), "Touch and hold to send a request", Toast.LENGTH_LONG).show();
    }
}
