// Stand-in for Twitter Kit's TwitterSession (not served; Twitter's sign-in service is not reachable here).
package com.twitter.sdk.android.core;

/** A signed-in Twitter user; made only from the result of the sign-in activity (see TwitterLoginButton). */
public final class TwitterSession {

    private final TwitterAuthToken authToken;
    private final long userId;
    private final String userName;

    public TwitterSession(TwitterAuthToken authToken, long userId, String userName) {
        this.authToken = authToken;
        this.userId = userId;
        this.userName = userName;
    }

    public TwitterAuthToken getAuthToken() {
        return authToken;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }
}
