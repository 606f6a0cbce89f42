/*
 * A contract the host activity fulfils, so that tab fragments rely on this interface rather than
 * on the activity's concrete class to reach the shared FriendsDataStore.
 */
package com.zenmeno.drunkmodenew.managefriends.interfaces;

import com.zenmeno.drunkmodenew.managefriends.store.FriendsDataStore;

/**
 * Implemented by the manage-friends host activity. Both methods return the store the tabs read
 * their saved lists from (address book, Facebook) when they are created.
 */
public interface ManageFriendsStateHolder {

    FriendsDataStore getManageFriendsState();

    FriendsDataStore getState();
}
