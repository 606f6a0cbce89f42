/*
 * An immutable request; its flag is fixed when the event is built and only read afterwards.
 */
package com.zenmeno.drunkmodenew.events;

/**
 * Posted on the event bus to ask for the Twitter list; answered with a TwitterListEvent.
 */
public class UpdateTwitterDataEvent {

    private final boolean update;

    public UpdateTwitterDataEvent(boolean update) {
        this.update = update;
    }

    public boolean shouldUpdate() {
        return update;
    }
}
