/*
 * Writes the phone-contact choice onto the current user under wantsPhoneCommunique, the key
 * LoadProfileCallback reads back, then saves the user through the repository.
 */
package com.zenmeno.drunkmodenew.userprofile;

import com.zenmeno.drunkmodenew.data.UserCallback;
import com.parse.ParseUser;

class SetWantsPhoneCallback implements UserCallback {

    final UserProfilePresenterImpl presenter;
    final Boolean wantsPhone;

    SetWantsPhoneCallback(UserProfilePresenterImpl presenter, Boolean wantsPhone) {

        this.presenter = presenter;
        this.wantsPhone = wantsPhone;
    }

    @Override
    public void onUser(ParseUser user) {
        user.put("wantsPhoneCommunique", wantsPhone);
        presenter.dataService.saveUser(user);
    }
}
