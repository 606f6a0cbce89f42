/*
 * Binds a list of UserContact entries to the rows of a RecyclerView. onCreateViewHolder inflates
 * the row layout into a FriendViewHolder that shares this adapter and the click listener.
 * onBindViewHolder fills each row's text, avatar and button from the contact at that position.
 * updateFriends replaces the whole list and redraws every row. The holder calls back into
 * getFriend at click time, so the list held here is what clicks resolve against.
 */
package com.zenmeno.drunkmodenew.friends.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenmeno.drunkmodenew.R;
import com.zenmeno.drunkmodenew.listitem.UserContact;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Adapter for a {@link RecyclerView} used to bind a friend list
 */
public class FriendListAdapter extends RecyclerView.Adapter<FriendViewHolder>
{


	/**
	 * Every assignment to this list goes through storeFriends, so all reads below see the list as
	 * returned by Preconditions.checkNotNull.
	 */
	private List<UserContact> friends;
	private FriendClickListener clickListener;

	/**
	 * Used both to start Picasso loads and to fetch the fallback logo drawable in bindFriend.
	 */
	private Context context;
	public FriendListAdapter(List<UserContact> friends, FriendClickListener clickListener, Context context)
	{
		storeFriends(friends);
		this.clickListener = clickListener;
		this.context = context;

	}


	@Override
	public FriendViewHolder onCreateViewHolder(ViewGroup viewGroup, int
			viewType)
	{
		return inflateViewHolder(viewGroup,viewType);
	}

	@Override
	public void onBindViewHolder(FriendViewHolder itemViewHolder, int position)
	{
		bindFriend(itemViewHolder, position);
	}


	public FriendViewHolder inflateViewHolder(ViewGroup viewGroup, int viewType)
	{
		// The parent is passed so the row gets layout params that suit it, but attachToRoot is
		// false because RecyclerView attaches the row itself.
		View view = LayoutInflater.from(viewGroup.getContext())
								  .inflate(R.layout.listview_row_with_imagebutton_new,
										  viewGroup, false);
		return new FriendViewHolder(this, view, clickListener);
	}

	public void bindFriend(FriendViewHolder holder, int position)
	{
		UserContact friend = friends.get(position);
		holder.firstLine.setText(friend.getName());


		// The source ID is appended as is, so a contact with source 3 shows "Friend from 3".
		holder.secondLine.setText("Friend from "+friend.getSourceId());

		// setIcon the main avatar to the best available image
		if (friend.getUrl() != null
				&& !friend.getUrl()
						  .equalsIgnoreCase(""))
		{
			// Picasso loads asynchronously, so this catch only covers exceptions raised while the
			// request is being built; failures during the download are handled inside Picasso.
			try
			{
				Picasso
						.with(context)
						.load(friend.getUrl())
						.into(holder.avatar);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			// A null or empty URL falls back to the bundled small app logo.
			holder.avatar.setImageDrawable(context.getResources().getDrawable(R.drawable.drunk_mode_app_logo_small));
		}

		// A contact with a username shows it on the third line; one with an empty username instead
		// gets its button relabelled "Invite".
		if(!friend.getUsername().isEmpty()) {
			holder.thirdLine.setText("Username: "+friend.getUsername());
			Log.i("Woo","The username is: "+friend.getUsername() + friend.getUrl());
		}
		else
			holder.acceptButton.setText("Invite");

	}

	public void updateFriends(List<UserContact> friends)
	{
		storeFriends(friends);
		// Rebinds every visible row, because the new list may differ from the old one in any
		// position.
		this.notifyDataSetChanged();
	}

	public List<UserContact> getFriends()
	{
		return friends;
	}

	private void storeFriends(List<UserContact> friends)
	{
		this.friends = com.parse.internal.gdata.Preconditions.checkNotNull(friends);
	}

	@Override
	public int getItemCount()
	{
		// Sizes the list from the stored friends, so it matches the positions that bindFriend and
		// getFriend index into.
		return friends.size();
	}

	public UserContact getFriend(int position)
	{
		return friends.get(position);
	}
}
