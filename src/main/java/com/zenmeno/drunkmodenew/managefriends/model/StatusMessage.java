/*
 * Enabled flag plus message text. The message can be set but not read back, and enabled starts
 * false.
 */
package com.zenmeno.drunkmodenew.managefriends.model;

public class StatusMessage {

    boolean enabled;
    String message;

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
