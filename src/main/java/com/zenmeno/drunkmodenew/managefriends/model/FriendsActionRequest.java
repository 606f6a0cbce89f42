/*
 * Mutable event carrying an action, the list type it came from and a target username.
 * FriendsAdapter sets all three before posting it on the default EventBus. Any field that is never
 * set stays null.
 */
package com.zenmeno.drunkmodenew.managefriends.model;

public class FriendsActionRequest {
    FriendsAction action;
    FriendsListType listType;
    String username;

    public FriendsAction getAction() {
        return action;
    }

    public void setAction(FriendsAction action) {
        this.action = action;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public FriendsListType getListType() {
        return listType;
    }

    public void setListType(FriendsListType listType) {
        this.listType = listType;
    }
}
