// Stand-in for Twitter Kit's TwitterAuthToken (not served; Twitter's sign-in service is not reachable here).
package com.twitter.sdk.android.core;

/** The OAuth 1.0a access token and secret of a signed-in Twitter user. */
public final class TwitterAuthToken {

    public final String token;
    public final String secret;

    public TwitterAuthToken(String token, String secret) {
        this.token = token;
        this.secret = secret;
    }
}
