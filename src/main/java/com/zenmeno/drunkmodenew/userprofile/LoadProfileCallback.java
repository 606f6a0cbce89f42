/*
 * Copies the current user's account fields into the profile view once the repository delivers the
 * user: username, email, phone number and the two contact-preference flags.
 */
package com.zenmeno.drunkmodenew.userprofile;

import com.zenmeno.drunkmodenew.data.UserCallback;
import com.parse.ParseUser;

class LoadProfileCallback implements UserCallback {
    final UserProfilePresenterImpl presenter;

    LoadProfileCallback(UserProfilePresenterImpl presenter) {

        this.presenter = presenter;
    }

    @Override
    public void onUser(ParseUser user) {
        presenter.view.setUsername(user.getString("username"));
        presenter.view.setEmail(user.getEmail());
        presenter.view.setPhoneNumber(user.getString("phoneNumber"));
        // These two keys are the same ones SetWantsPhoneCallback and SetWantsEmailCallback write
        // back, so saved choices show here on the next load.
        presenter.view.setWantsPhoneCommunique(user.getBoolean("wantsPhoneCommunique"));
        presenter.view.setWantsEmailCommunique(user.getBoolean("wantsEmailCommunique"));
    }
}
