package com.zenmeno.drunkmodenew.friends.adapter;

import com.zenmeno.drunkmodenew.listitem.UserContact;

/**
 * Provides a single click callback for a friend in a {@link android.support.v7.widget.RecyclerView}
 */
public interface FriendClickListener
{
	/**
	 * Called with the contact of the row whose accept button was pressed.
	 */
	void onFriendSelected(UserContact listItem);
}
