/*
 * Caches one row's views so that FriendsAdapter.getView looks them up once per inflated row, then
 * reads them back from the row tag whenever that row is recycled.
 */
package com.zenmeno.drunkmodenew.managefriends;

import android.support.v7.widget.SwitchCompat;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder {
    final FriendsAdapter adapter;
    public TextView firstLine;
    public TextView secondLine;
    public TextView thirdLine;
    public ImageView photoView;
    public SwitchCompat rightSwitch;
    public Button acceptButton;
    public Button denyButton;

    public ViewHolder(FriendsAdapter parent) {
        adapter = parent;
    }
} // end class ViewHolder
