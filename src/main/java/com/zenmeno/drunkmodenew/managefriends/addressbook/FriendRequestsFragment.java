/*
 * Plugs four listener objects into its superclass through an instance initializer. They are set
 * when the fragment is constructed, before any view exists. Share-state events are not handled in
 * the event call itself but posted to the main looper, where ShareStateUpdateRunnable passes them
 * on to handleResultEvent.
 */
package com.zenmeno.drunkmodenew.managefriends.addressbook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListView;

import com.zenmeno.drunkmodenew.DebugLog;
import com.zenmeno.drunkmodenew.R;
import com.zenmeno.drunkmodenew.managefriends.model.ShareState;

/**
 * Facebook tab of the manage-friends screen: FacebookFriendsFragment with working listeners. A
 * tap shows a hint, a long press sends a friend request to the held user, and the login button
 * posts a FriendsFlag so the host activity links the account to Facebook.
 */
public class FriendRequestsFragment extends FacebookFriendsFragment {
    private static final String TAG = FriendRequestsFragment.class.getSimpleName();

    {
        clickListener = new FriendsFlagClickListener(this);
        itemClickListener = new FriendRequestItemClickListener(this);
        itemLongClickListener = new FriendRequestItemLongClickListener(this);
        itemSelectedListener = new FriendRequestItemSelectedListener(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Attached after the superclass has built the view, so the list view already exists when
        // it is looked up.
        super.onViewCreated(view, savedInstanceState);
        ((ListView) view.findViewById(R.id.list_view_in_frag)).setOnItemSelectedListener(itemSelectedListener);
    }

    /**
     * Only states carrying friends reach handleResultEvent; ShareStateUpdateRunnable drops the
     * others on the main looper.
     */
    @Override
    public void onEventMainThread(ShareState shareState) {
        // A null state is ignored.
        if (shareState != null) {
            // Posting defers the handling to a later pass of the main loop, after the current
            // event delivery has returned.
            new Handler(Looper.getMainLooper()).post(new ShareStateUpdateRunnable(this, shareState));
        }
    }

    /**
     * Package-private entry point for the runnable; it only delegates to handleShareResult.
     */
    void handleResultEvent(ShareState shareState) {
        handleShareResult(shareState);
    }

    void logDebug(String msg) {
        // getActivity is null once the fragment is detached, and DebugLog receives that value as
        // it is.
        DebugLog.log(getActivity(), TAG, msg);
    }
}
