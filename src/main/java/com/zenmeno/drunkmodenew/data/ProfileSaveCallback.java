/*
 * The profile passed in is the saved object, holding an object id after its first save.
 */
package com.zenmeno.drunkmodenew.data;

import com.parse.ParseObject;

/**
 * Called on the main thread once the profile is saved; a failed save does not call it.
 */
public interface ProfileSaveCallback {

    void onProfileSaved(ParseObject profile);
}
