/*
 * Reports the outcome of a password-reset request to the view and records a RequestPasswordReset
 * analytics event whether the request succeeded or failed.
 */
package com.zenmeno.drunkmodenew.userprofile;

import com.flurry.android.FlurryAgent;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.RequestPasswordResetCallback;

import java.util.HashMap;

class PasswordResetCallback implements RequestPasswordResetCallback {

    final UserProfilePresenterImpl presenter;

    PasswordResetCallback(UserProfilePresenterImpl presenter) {

        this.presenter = presenter;
    }

    @Override
    public void done(ParseException e) {
        // The parameter map stays empty on failure, or when there is no current user with an
        // object id, so the user id is added only after a success.
        HashMap<String, String> params = new HashMap<>();
        if (e == null) {
            if (ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().getObjectId() != null) {
                params.put("user", ParseUser.getCurrentUser().getObjectId());
            }
            presenter.view.showPasswordResetStatus("Success! Check your e-mail.");
        } else {
            presenter.view.showPasswordResetStatus("Your request for a password reset didn't go through. Make another request after a few minutes.");
        }
        FlurryAgent.logEvent("RequestPasswordReset", params);
    }
}
