/*
 * Contract between screens and the backend for the logged-in user and its profile. Every method
 * returns void, so results come only through the callbacks.
 */
package com.zenmeno.drunkmodenew.data;

import com.parse.ParseUser;

import java.util.HashMap;

/**
 * The logged-in user and the profile object it points to under "userProfile". Every callback
 * runs on the main thread.
 */
public interface UserProfileRepository {

    void getCurrentUser(UserCallback callback);

    /**
     * Gives null when the profile holds no picture or the download fails.
     */
    void getProfileImage(ImageBytesCallback callback);

    void syncUserProfile(UserProfileCallback callback);

    void getPictureUrls(ProfileDataCallback callback);

    /**
     * Keys: "nameString", "gender", "birthday" (Date), "collegeString", "hometown",
     * "profilePicBytes" (byte[]). Null values are skipped.
     */
    void saveProfile(HashMap<String, Object> data, ProfileSaveCallback callback);

    void saveUser(ParseUser user);
}
