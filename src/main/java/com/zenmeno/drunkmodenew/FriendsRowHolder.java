/*
 * Holds the views of one friend row, so the adapter looks each one up once when it inflates a row
 * and reuses them through the row's view tag.
 */
package com.zenmeno.drunkmodenew;

import android.support.v7.widget.SwitchCompat;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class FriendsRowHolder {
	
	final FriendsExpandableAdapter adapter;
	
	public TextView firstLine;
    public TextView secondLine;
    public TextView thirdLine;
    public SwitchCompat switchButton;
    public Button acceptButton;
    public Button denyButton;
    public ImageView photo;
	
	public FriendsRowHolder (FriendsExpandableAdapter adapter) {
		
		this.adapter = adapter;
		
	}

}
