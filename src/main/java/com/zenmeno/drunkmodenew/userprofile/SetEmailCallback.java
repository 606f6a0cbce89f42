/*
 * Applies an email address that setEmail has already validated to the current user, then asks the
 * repository to save the user.
 */
package com.zenmeno.drunkmodenew.userprofile;

import com.zenmeno.drunkmodenew.data.UserCallback;
import com.parse.ParseUser;

class SetEmailCallback implements UserCallback {

    final UserProfilePresenterImpl presenter;
    final String email;

    SetEmailCallback(UserProfilePresenterImpl presenter, String email) {

        this.presenter = presenter;
        this.email = email;
    }

    @Override
    public void onUser(ParseUser user) {
        user.setEmail(email);
        presenter.dataService.saveUser(user);
    }
}
