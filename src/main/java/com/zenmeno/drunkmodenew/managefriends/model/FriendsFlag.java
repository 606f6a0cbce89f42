/*
 * Mutable boolean holder that starts false and changes only through setEnabled.
 */
package com.zenmeno.drunkmodenew.managefriends.model;

public class FriendsFlag {

    boolean enabled = false;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
