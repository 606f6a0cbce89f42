/*
 * Filled and called at once by getPictureUrls; the values are String URLs typed as Object.
 */
package com.zenmeno.drunkmodenew.data;

import java.util.HashMap;

/**
 * Receives the picture URLs of the linked accounts under "facebook" and "twitter" ("" for none),
 * on the main thread.
 */
public interface ProfileDataCallback {

    void onData(HashMap<String, Object> data);
}
