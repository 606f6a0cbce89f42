/*
 * Mutable state for a pending requests list: friends, a PendingRequestResult, a busy flag and
 * title texts. Setters store values as given. Title and subtitle cannot be read back, and state
 * and friends start null.
 */
package com.zenmeno.drunkmodenew.managefriends.model;

import com.zenmeno.drunkmodenew.datamodels.ManageFriendsData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class PendingRequestsState {
    ArrayList<ManageFriendsData> friends;

    PendingRequestResult state;

    boolean busy;
    String title;
    String subtitle;

    /**
     * Set at construction from the current Calendar time.
     */
    Date createdAt = Calendar.getInstance().getTime();

    public boolean isBusy() {
        return busy;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public PendingRequestResult getState() {
        return state;
    }

    public void setState(PendingRequestResult state) {
        this.state = state;
    }

    public ArrayList<ManageFriendsData> getFriends() {
        return friends;
    }

    public void setFriends(ArrayList<ManageFriendsData> friends) {
        this.friends = friends;
    }
}
