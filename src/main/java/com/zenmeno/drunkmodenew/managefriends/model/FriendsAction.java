/*
 * Six action kinds; FriendsAdapter posts Accept_Friend_Request and Deny_Friend_Request inside
 * FriendsActionRequest.
 */
package com.zenmeno.drunkmodenew.managefriends.model;

public enum FriendsAction {
    Search_For_Username,  Check_AddressBook_For_Matches, Send_Friend_Request, Deny_Friend_Request, Accept_Friend_Request, Get_Usernames_In_Request_List
}
