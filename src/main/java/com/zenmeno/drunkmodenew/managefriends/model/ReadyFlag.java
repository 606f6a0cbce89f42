/*
 * Holds a boolean that starts false; the class offers only a getter.
 */
package com.zenmeno.drunkmodenew.managefriends.model;

public class ReadyFlag {
    boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }
}
