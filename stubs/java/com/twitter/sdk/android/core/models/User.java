// Stand-in for Twitter Kit's models.User (not served; Twitter's API is not reachable here).
package com.twitter.sdk.android.core.models;

/** A Twitter user as the API describes one. */
public class User {

    public final String name;
    public final String screenName;

    /**
     * Only name and screen name are kept in this stub, while Twitter Kit's User carries many more
     * fields, such as id.
     */
    public User(String name, String screenName) {
        this.name = name;
        this.screenName = screenName;
    }
}
