/*
 * A mutable holder; items stays null until the sender sets a list, so receivers must check for
 * null.
 */
package com.zenmeno.drunkmodenew.events;

import com.twitter.sdk.android.core.models.User;

import java.util.List;

/**
 * Carries the Twitter users to show in the Twitter feed; the answer to an UpdateTwitterDataEvent.
 */
public class TwitterListEvent {

    private List<User> items;

    public List<User> getItems() {
        return items;
    }

    public void setItems(List<User> items) {
        this.items = items;
    }
}
