package com.zenmeno.drunkmodenew.navigation;

/**
 * Implemented by the activity hosting a NavigationDrawerFragment to hear which drawer item was
 * chosen.
 */
public interface NavigationDrawerCallbacks {

    /**
     * @param position      the position of the chosen item in the drawer list
     * @param menuItemTitle the title shown for that item
     */
    void onNavigationItemSelected(int position, String menuItemTitle);
}
