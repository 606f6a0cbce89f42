/*
 * Lets a tab fragment reach the host activity's FriendsDataStore without depending on the
 * activity's concrete class.
 */
package com.zenmeno.drunkmodenew.managefriends.interfaces;

import com.zenmeno.drunkmodenew.managefriends.store.FriendsDataStore;

/**
 * Implemented by the manage-friends host activity: hands its tab fragments the store that holds
 * the latest state of each list.
 */
public interface ManageFriendsDataContainer {

    FriendsDataStore getDataStore();
}
