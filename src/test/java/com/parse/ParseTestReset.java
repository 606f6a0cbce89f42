package com.parse;

/**
 * Robolectric makes a new Application for each test, but Parse keeps its set-up in statics: tests call
 * {@link #reset()} after each test so that the next Application can initialise Parse again.
 */
public final class ParseTestReset {

    private ParseTestReset() {
    }

    public static void reset() {
        ParseUser.logOut();
        Parse.destroy();
        Parse.disableLocalDatastore();
    }
}
