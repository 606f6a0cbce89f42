// Stand-in for Twitter Kit's Callback (not served; Twitter's sign-in service is not reachable here).
package com.twitter.sdk.android.core;

/** Receives the outcome of a Twitter Kit call. */
public abstract class Callback<T> {

    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
