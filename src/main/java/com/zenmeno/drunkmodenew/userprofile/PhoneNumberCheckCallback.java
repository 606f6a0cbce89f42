/*
 * Compares a newly entered phone number with the one stored on the current user and tells the view
 * whether it is unchanged or needs verification.
 */
package com.zenmeno.drunkmodenew.userprofile;

import android.telephony.PhoneNumberUtils;

import com.zenmeno.drunkmodenew.data.UserCallback;
import com.parse.ParseUser;

class PhoneNumberCheckCallback implements UserCallback {

    final UserProfilePresenterImpl presenter;
    final String phone;

    PhoneNumberCheckCallback(UserProfilePresenterImpl presenter, String phone) {

        this.presenter = presenter;
        this.phone = phone;
    }

    @Override
    public void onUser(ParseUser user) {
        // Separators are stripped from both numbers so that, for example, "555-0100" and "555
        // 0100" both become "5550100" and compare equal.
        String newPhoneNumber = PhoneNumberUtils.stripSeparators(phone);
        String oldPhoneNumber = PhoneNumberUtils.stripSeparators(user.getString("phoneNumber"));
        // A user with no stored number counts as a mismatch.
        if (oldPhoneNumber != null && oldPhoneNumber.equalsIgnoreCase(newPhoneNumber)) {
            // Nothing changed. Do not require phone number verification again.
            presenter.view.showPhoneVerified();
        } else {
            presenter.view.showPhoneMismatch(phone);
        }
    }
}
