/*
 * Fills the view's personal-detail fields from the synced profile object, reading name, gender,
 * hometown, birthday and college and pushing each one to the view only when it is set.
 */
package com.zenmeno.drunkmodenew.userprofile;

import com.zenmeno.drunkmodenew.data.UserProfileCallback;
import com.parse.ParseObject;

import java.util.Date;

class LoadProfileDetailsCallback implements UserProfileCallback {

    final UserProfilePresenterImpl presenter;

    LoadProfileDetailsCallback(UserProfilePresenterImpl presenter) {

        this.presenter = presenter;
    }

    @Override
    public void onProfile(ParseObject profile) {
        String name, gender, hometown, collegeString;
        Date birthday;
        name = profile.getString("name");
        gender = profile.getString("gender");
        hometown = profile.getString("hometown");
        birthday = profile.getDate("birthday");
        // collegeString is the key saveProfile writes the trimmed college under.
        collegeString = profile.getString("collegeString");

        // A null field is skipped rather than passed on, so the view keeps whatever it showed
        // before for that field.
        if (name != null) {
            presenter.view.setName(name);
        }
        if (gender != null) {
            presenter.view.setGender(gender);
        }
        if (birthday != null) {
            presenter.view.setBirthday(birthday);
        }
        if (collegeString != null) {
            presenter.view.setCollege(collegeString);
        }
        if (hometown != null) {
            presenter.view.setHometown(hometown);
        }
    }
}
