/*
 * Mutable state for a search view: a result list, a SearchResult outcome, visibility, title and
 * subtitle. Plain setters store values without checks. Title can be set but not read back. All
 * references start null, and visible starts false.
 */
package com.zenmeno.drunkmodenew.managefriends.model;

import com.zenmeno.drunkmodenew.datamodels.ManageFriendsData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class SearchState {
    ArrayList<ManageFriendsData> friends;

    SearchResult result;

    boolean visible;
    String title;
    String subtitle;
    /**
     * Taken from Calendar at construction, so it marks when this state was created.
     */
    Date createdAt = Calendar.getInstance().getTime();

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public SearchResult getResult() {
        return result;
    }

    public void setResult(SearchResult result) {
        this.result = result;
    }

    public ArrayList<ManageFriendsData> getFriends() {
        return friends;
    }

    public void setFriends(ArrayList<ManageFriendsData> friends) {
        this.friends = friends;
    }
}
