/*
 * Writes the email-contact choice onto the current user under wantsEmailCommunique, the key
 * LoadProfileCallback reads back, then saves the user through the repository.
 */
package com.zenmeno.drunkmodenew.userprofile;

import com.zenmeno.drunkmodenew.data.UserCallback;
import com.parse.ParseUser;

class SetWantsEmailCallback implements UserCallback {

    final UserProfilePresenterImpl presenter;
    final Boolean wantsEmail;

    SetWantsEmailCallback(UserProfilePresenterImpl presenter, Boolean wantsEmail) {

        this.presenter = presenter;
        this.wantsEmail = wantsEmail;
    }

    @Override
    public void onUser(ParseUser user) {
        user.put("wantsEmailCommunique", wantsEmail);
        presenter.dataService.saveUser(user);
    }
}
