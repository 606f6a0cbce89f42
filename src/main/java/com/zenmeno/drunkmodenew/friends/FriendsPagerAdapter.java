/*
 * Supplies the two pages of the friend request screen: position 0 is AddFriendsFragment titled
 * "Add", and position 1 is InviteFragment titled "Invite". FragmentStatePagerAdapter can destroy
 * and recreate page fragments, so getItem builds a new instance on each call.
 */
package com.zenmeno.drunkmodenew.friends;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

class FriendsPagerAdapter extends FragmentStatePagerAdapter {
    final FriendRequestActivity activity;

    /**
     * Constructor, calling the superclass constructor
     *
     * @param fragmentManager
     */
    public FriendsPagerAdapter(FriendRequestActivity activity, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        switch (position) {
            case 0:
                fragment = AddFriendsFragment.newInstance();
                break;
            case 1:
                fragment = InviteFragment.newInstance();
                break;
            // Positions past 1 are not requested while getCount returns 2; they fall back to the
            // add page.
            default:
                fragment = AddFriendsFragment.newInstance();
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // Must match the cases handled in getItem and getPageTitle.
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        CharSequence title;

        switch (position) {
            case 0:
                title = "Add";
                break;
            case 1:
                title = "Invite";
            break;
            default:
                title = "Connect";
                break;
        }
        return title;
    }
}
