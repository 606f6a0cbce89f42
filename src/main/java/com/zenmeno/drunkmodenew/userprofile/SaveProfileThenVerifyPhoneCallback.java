/*
 * Continues saveProfile: after the profile data is stored it confirms the save to the user and
 * only then checks the entered phone number against the stored one.
 */
package com.zenmeno.drunkmodenew.userprofile;

import com.zenmeno.drunkmodenew.data.ProfileSaveCallback;
import com.parse.ParseObject;

class SaveProfileThenVerifyPhoneCallback implements ProfileSaveCallback {

    final UserProfilePresenterImpl presenter;
    final String phone;

    SaveProfileThenVerifyPhoneCallback(UserProfilePresenterImpl presenter, String phone) {

        this.presenter = presenter;
        this.phone = phone;
    }

    @Override
    public void onProfileSaved(ParseObject profile) {
        presenter.view.showInfo("Your profile was saved.");
        presenter.checkPhoneNumber(phone);
    }
}
