/*
 * Clears Parse's static state between tests. It logs out with a bounded wait, then destroys Parse
 * and turns the local datastore off, so logout runs while Parse is still set up.
 */
package com.parse;

import java.util.concurrent.TimeUnit;

/**
 * Robolectric makes a new Application for each test, but Parse keeps its set-up in statics: tests call
 * {@link #reset()} after each test so that the next Application can initialise Parse again.
 */
public final class ParseTestReset {

    private ParseTestReset() {
    }

    public static void reset() {
        try {
            // bounded: a Parse task that died with an Error (e.g. a missing library method) never completes
            ParseUser.logOutInBackground().waitForCompletion(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag and still goes on to destroy Parse.
            Thread.currentThread().interrupt();
        }
        Parse.destroy();
        Parse.disableLocalDatastore();
    }
}
