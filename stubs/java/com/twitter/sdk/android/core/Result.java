// Stand-in for Twitter Kit's Result (not served; Twitter's sign-in service is not reachable here).
package com.twitter.sdk.android.core;

/** The value a successful Twitter Kit call hands to {@link Callback#success}. */
public class Result<T> {

    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
