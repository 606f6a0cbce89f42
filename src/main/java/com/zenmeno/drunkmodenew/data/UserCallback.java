/*
 * The user passed may hold cached data when the server refresh failed.
 */
package com.zenmeno.drunkmodenew.data;

import com.parse.ParseUser;

/**
 * Receives the logged-in user from UserProfileRepository.getCurrentUser, on the main thread.
 */
public interface UserCallback {

    void onUser(ParseUser user);
}
