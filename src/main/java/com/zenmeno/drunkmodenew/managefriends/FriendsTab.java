/*
 * Plain enum of four tab constants carrying no fields or behavior.
 */
package com.zenmeno.drunkmodenew.managefriends;

public enum FriendsTab {
    Pending_Friend_Requests, Share_Facebook_Friends, Address_book, Search_friends
}
