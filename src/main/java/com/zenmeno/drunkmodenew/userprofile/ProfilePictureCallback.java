/*
 * Shows the stored profile picture once the repository returns its bytes, and a null result leaves
 * the view's current picture untouched.
 */
package com.zenmeno.drunkmodenew.userprofile;

import com.zenmeno.drunkmodenew.data.ImageBytesCallback;

class ProfilePictureCallback implements ImageBytesCallback {

    final UserProfilePresenterImpl presenter;

    ProfilePictureCallback(UserProfilePresenterImpl presenter) {

        this.presenter = presenter;
    }

    @Override
    public void onBytes(byte[] picBytes) {
        if (picBytes != null) {
            presenter.view.showProfilePicture(picBytes);
        }
    }

}
