/*
 * Declares what the presenter and its callbacks can do to the profile screen: fill individual
 * fields; show status, error, info and progress messages; display pictures; report phone
 * verification results; and move to login or close.
 */
package com.zenmeno.drunkmodenew.userprofile;

import android.net.Uri;

import java.util.Date;

public interface UserProfileView {

    void setEmail(String email);

    void setName(String name);

    void setBirthday(Date date);

    void setGender(String gender);

    void setCollege(String college);

    void setHometown(String hometown);

    void setUsername(String username);

    void setPhoneNumber(String number);

    void setWantsEmailCommunique(Boolean wantsEmail);

    void setWantsPhoneCommunique(Boolean wantsPhone);

    void showPasswordResetStatus(String message);

    void showError(String error);

    void showInfo(String info);

    void showProgress(boolean loading);

    void hideProgress();

    /**
     * Takes an Android string resource id, such as
     * R.string.unable_to_download_social_network_image.
     */
    void showMessageResource(Integer messageResourceId);

    void showProfilePicture(byte[] picBytes);

    void showSocialImage(Uri picUri);

    void showPhoneVerified();

    void showPhoneMismatch(String phone);

    void navigateToLogin();

    void finish();
}
