/*
 * View contract for the add-friends screen: show suggestions and toggle add-all.
 */
package com.zenmeno.drunkmodenew.friends;

import com.zenmeno.drunkmodenew.listitem.UserContact;

import java.util.List;

public interface FriendSuggestionsView {
    void showSuggestions(List<UserContact> contacts);

    void setAddAllVisible(boolean isVisible);
}
