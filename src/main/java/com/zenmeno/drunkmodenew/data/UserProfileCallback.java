/*
 * The object may be new and unsaved when the user has no profile yet.
 */
package com.zenmeno.drunkmodenew.data;

import com.parse.ParseObject;

/**
 * Receives the user's profile object (name, gender, birthday, collegeString, hometown,
 * profilePicFile), on the main thread.
 */
public interface UserProfileCallback {

    void onProfile(ParseObject profile);
}
