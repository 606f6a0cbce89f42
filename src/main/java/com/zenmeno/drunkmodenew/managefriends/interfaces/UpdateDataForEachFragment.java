/*
 * SlidingTabsFragment calls onFragmentStart with the title of each tab as it becomes visible, but
 * only when the host implements this interface.
 */
package com.zenmeno.drunkmodenew.managefriends.interfaces;

/**
 * Implemented by the manage-friends host activity so that each tab can set the screen's title.
 * setTitle is Activity.setTitle(CharSequence).
 */
public interface UpdateDataForEachFragment {

    void updateTitle(String title);

    void setTitle(CharSequence title);

    void onFragmentStart(String headerText);
}
