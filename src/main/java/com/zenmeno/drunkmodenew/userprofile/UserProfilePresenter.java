/*
 * Declares the actions a profile screen can ask for: loading account and profile data, editing
 * contact settings, importing or uploading a picture, saving the profile, resetting the password,
 * logging out and leaving.
 */
package com.zenmeno.drunkmodenew.userprofile;

public interface UserProfilePresenter {

    void requestPasswordReset();

    void logOut();

    void goBack();

    void setWantsPhoneCommunique(Boolean choice);

    void setWantsEmailCommunique(Boolean choice);

    void setEmail(String newEmail);

    void dismissProgress();

    void loadProfile();

    void loadProfileDetails();

    void importFacebookPicture();

    void importTwitterPicture();

    void uploadPicture(String picturePath);

    /**
     * newPhone is checked against the stored number only after this save succeeds.
     */
    void saveProfile(String name, String gender, String birthday, String college,
                     String hometown, byte[] profPicBytes, String newPhone);
}
