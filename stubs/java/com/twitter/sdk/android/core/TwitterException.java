// Stand-in for Twitter Kit's TwitterException (not served; Twitter's sign-in service is not reachable here).
package com.twitter.sdk.android.core;

/** A failed Twitter Kit call, such as a cancelled sign-in. */
public class TwitterException extends RuntimeException {

    public TwitterException(String detailMessage) {
        super(detailMessage);
    }

    public TwitterException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
