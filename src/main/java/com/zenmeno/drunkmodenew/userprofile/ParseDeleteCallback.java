/*
 * First stage of log-out, run after locally pinned data is unpinned: on success it starts the
 * Parse log-out with ParseLogOutCallback as the next step, and on failure it shows the error code
 * and stops.
 */
package com.zenmeno.drunkmodenew.userprofile;

import com.parse.DeleteCallback;
import com.parse.ParseException;
import com.parse.ParseUser;

class ParseDeleteCallback implements DeleteCallback {

    final UserProfilePresenterImpl presenter;

    ParseDeleteCallback(UserProfilePresenterImpl presenter) {

        this.presenter = presenter;
    }

    @Override
    public void done(ParseException e) {
        if (e == null) {
            ParseUser.logOutInBackground(new ParseLogOutCallback(this));
        } else {
            presenter.view.showInfo("Could not log out, try again later. code = " + e.getCode());
        }
    }

}
