/*
 * Holds the views of one friend row and forwards taps on its button. The constructor looks up the
 * avatar, the three text lines and the button, and registers this holder as the button's click
 * listener. onClick asks the owning adapter for the contact at the holder's current position and
 * hands it to the FriendClickListener.
 */
package com.zenmeno.drunkmodenew.friends.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmeno.drunkmodenew.R;
import com.zenmeno.drunkmodenew.listitem.UserContact;

/**
 * The {@link RecyclerView.ViewHolder} for each item in
 * the list.
 */
public class FriendViewHolder extends RecyclerView.ViewHolder
		implements View.OnClickListener
{

	public TextView firstLine, secondLine, thirdLine;
	public ImageView avatar;
    public Button acceptButton;

	private FriendClickListener listener;

	/**
	 * Kept so that onClick can resolve its position to a contact through getFriend.
	 */
	final FriendListAdapter adapter;

	public FriendViewHolder(FriendListAdapter adapter, View itemView,
			FriendClickListener listener)
	{
		super(itemView);
		this.adapter = adapter;
		this.listener = listener;

		// Get references to the views of listview_row_with_imagebutton_new.xml
		avatar = (ImageView) itemView.findViewById(R.id.left_image_view_in_row_photo);
		firstLine = (TextView) itemView
				.findViewById(R.id.textview_first_line);
		secondLine = (TextView) itemView
				.findViewById(R.id.textview_second_line);
        thirdLine = (TextView) itemView
                .findViewById(R.id.textview_third_line);
        acceptButton = (Button) itemView.findViewById(R.id.right_top_accept_image_button);
        // Only the button is wired to clicks, so taps elsewhere on the row do nothing here.
        acceptButton.setOnClickListener(this);



	}

	@Override
	public void onClick(View view)
	{
		// The position is read when the click happens rather than stored at bind time, so after
		// the list is updated it still points at the contact now shown in this row.
		int pos = getAdapterPosition();
		UserContact listItem = adapter.getFriend(pos);
		listener.onFriendSelected(listItem);
	}
}
