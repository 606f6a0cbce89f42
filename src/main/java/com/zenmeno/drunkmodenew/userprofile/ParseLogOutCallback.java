/*
 * Last stage of log-out, run after the Parse session ends: it also logs out of Facebook, wipes the
 * presenter's shared preferences, logs whether the wipe was committed and sends the view to the
 * login screen. On failure the view shows the error code and stays where it is.
 */
package com.zenmeno.drunkmodenew.userprofile;

import android.content.SharedPreferences;

import com.facebook.login.LoginManager;
import com.zenmeno.drunkmodenew.utilities.Logger;
import com.parse.LogOutCallback;
import com.parse.ParseException;

class ParseLogOutCallback implements LogOutCallback {

    final ParseDeleteCallback parent;

    ParseLogOutCallback(ParseDeleteCallback parent) {

        this.parent = parent;
    }

    @Override
    public void done(ParseException e) {
        if (e == null) {
            LoginManager.getInstance().logOut();
            SharedPreferences.Editor editor = parent.presenter.preferences.edit();
            // commit writes synchronously and returns whether the cleared state was stored, and
            // that result is what gets logged below.
            boolean sharedPrefsDelete = editor.clear().commit();
            editor.clear().commit();
            Logger.log(parent.presenter.tag, "sharedPrefsDelete = " + sharedPrefsDelete);
            if (sharedPrefsDelete) {
                Logger.log(parent.presenter.tag, "didSharedPrefsClear true == " + sharedPrefsDelete);
            } else {
                Logger.log(parent.presenter.tag, "didSharedPrefsClear false == " + sharedPrefsDelete);
            }
            parent.presenter.view.navigateToLogin();
        } else {
            parent.presenter.view.showInfo("Could not log out, try again later. code = " + e.getCode());
        }
    }

}
