/*
 * Handles a row's display-on-map switch by recording the choice in default shared preferences and
 * on the row's data item, with a toast for each change. The row position comes from the switch's
 * tag map. The adapter's prefs field is opened on first use and kept on the adapter for later
 * calls.
 */
package com.zenmeno.drunkmodenew.managefriends;

import android.preference.PreferenceManager;
import android.support.v7.widget.SwitchCompat;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.zenmeno.drunkmodenew.datamodels.ManageFriendsData;

import java.util.List;
import java.util.HashMap;

class DisplayOnMapCheckedListener implements CompoundButton.OnCheckedChangeListener {

    final FriendsAdapter adapter;

    DisplayOnMapCheckedListener(FriendsAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        List<ManageFriendsData> datumList = adapter.getItems();
        // With no items there is no row to update, so the change is ignored.
        if (datumList != null && !datumList.isEmpty()) {
            SwitchCompat switchCompat = (SwitchCompat) compoundButton;
            // The tag must be a HashMap; a tag of another type fails this cast.
            HashMap<?, ?> tagMap = (HashMap<?, ?>) switchCompat.getTag();
            // the row position is stored in the switch's tag map under key 4
            Integer position = (Integer) tagMap.get(4);

            if (adapter.prefs == null) {
                // Stored on the adapter, so the first call fills the field for every later one.
                adapter.prefs = PreferenceManager.getDefaultSharedPreferences(adapter.context);
            }
            ManageFriendsData manageFriendsData = adapter.getItems().get(position);
            String username = manageFriendsData.getUsername();
            // A row without a username has no preference key, so nothing is stored or changed.
            if (username != null) {
                if (isChecked) {        //User will appear on the map
                    Toast.makeText(adapter.context, "User will be visible on the map.", Toast.LENGTH_SHORT).show();
                    // The key is the username with "dontshow" appended, so "sam" gives
                    // "samdontshow"; checked stores 20 and unchecked stores 10. apply() writes
                    // asynchronously.
                    adapter.prefs.edit().putInt(username.concat("dontshow"), 20).apply();
                    // Sets the same flag on the item so the adapter's list matches the stored
                    // value.
                    datumList.get(position).setDisplayOnMap(true);
                } else {        //User can no longer be seen on the map
                    Toast.makeText(adapter.context, "User will no longer be visible on the map.", Toast.LENGTH_SHORT).show();
                    adapter.prefs.edit().putInt(username.concat("dontshow"), 10).apply();
                    datumList.get(position).setDisplayOnMap(false);
                }
            }
        }

    }
}
