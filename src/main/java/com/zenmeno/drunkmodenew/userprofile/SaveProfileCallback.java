/*
 * Runs after the picture-only save started by uploadPicture: it hides the progress indicator, logs
 * the success and reloads picture and details so the view shows the stored values.
 */
package com.zenmeno.drunkmodenew.userprofile;

import android.util.Log;

import com.zenmeno.drunkmodenew.data.ProfileSaveCallback;
import com.parse.ParseObject;

class SaveProfileCallback implements ProfileSaveCallback {

    final UserProfilePresenterImpl presenter;

    SaveProfileCallback(UserProfilePresenterImpl presenter) {

        this.presenter = presenter;
    }

    @Override
    public void onProfileSaved(ParseObject profile) {
        presenter.view.showProgress(false);
        Log.i(presenter.tag, "Successfully saved the User Profile");
        presenter.loadProfileDetails();
    }
}
