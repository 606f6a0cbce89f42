package com.zenmeno.drunkmodenew.managefriends.model;

/**
 * A new constant falls to the default of FriendsAdapter's switch and gets no per-type binding.
 */
public enum FriendsListType {
    //tells the adapter which list it is rendering
    TrustedFriendsEvent, PendingRequestsEvent, FBShareWithFriendsEvent,TWShareWithFriendsEvent, AddressBookEvent, SearchFriendsEvent,
}
