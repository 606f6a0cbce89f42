/*
 * Drives the user profile screen, where each action either updates the view directly or starts an
 * asynchronous repository, image-loader or Parse call whose small callback class later updates the
 * view. Those callbacks reach back into the package-visible fields here (repository, image loader,
 * preferences, view and tag), so the presenter is their shared state. Several flows are chained:
 * saveProfile stores data and SaveProfileThenVerifyPhoneCallback then calls checkPhoneNumber,
 * while log-out runs unpin, then the Parse log-out, then the preference wipe and navigation.
 */
package com.zenmeno.drunkmodenew.userprofile;

import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.flurry.android.FlurryAgent;
import com.zenmeno.drunkmodenew.R;
import com.zenmeno.drunkmodenew.data.ImageLoader;
import com.zenmeno.drunkmodenew.data.UserProfileRepository;
import com.zenmeno.drunkmodenew.utilities.DateParser;
import com.zenmeno.drunkmodenew.utilities.EmailValidator;
import com.zenmeno.drunkmodenew.utilities.FileUtils;
import com.zenmeno.drunkmodenew.utilities.ParseUtils;
import com.parse.ParseUser;
import com.parse.RequestPasswordResetCallback;

import java.util.HashMap;

public class UserProfilePresenterImpl implements UserProfilePresenter {

    /**
     * Log tag used here and by the log-out and save callbacks.
     */
    final String tag = getClass().getSimpleName();

    final UserProfileRepository dataService;
    final ImageLoader imageService;
    final SharedPreferences preferences;
    final UserProfileView view;

    /**
     * Created once with the presenter and reused for every reset request.
     */
    RequestPasswordResetCallback passwordResetCallback = new PasswordResetCallback(this);

    public UserProfilePresenterImpl(@NonNull UserProfileRepository dataService, @NonNull ImageLoader imageService, @NonNull SharedPreferences preferences, @NonNull UserProfileView view) {
        this.dataService = dataService;
        this.imageService = imageService;
        this.preferences = preferences;
        this.view = view;
    }

    @Override
    public void requestPasswordReset() {
        // With no current user no request is sent, yet the waiting message below is still shown.
        if (ParseUser.getCurrentUser() != null) {
            ParseUser.requestPasswordResetInBackground(ParseUser.getCurrentUser().getEmail(), passwordResetCallback);
        }
        // Shown right away; PasswordResetCallback replaces it with the result when the request
        // finishes.
        view.showPasswordResetStatus("One moment while we process your forgotten password request...");
    }

    @Override
    public void logOut() {
        HashMap<String, String> params = new HashMap<>();
        if (ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().getObjectId() != null) {
            params.put("user", ParseUser.getCurrentUser().getObjectId());
        }
        // The LogOut event is recorded before the drunk_mode check, so refused log-outs are
        // counted too.
        FlurryAgent.logEvent("LogOut", params);
        // Log-out is refused while the drunk_mode preference is on, and a missing key counts as
        // off.
        if (preferences.getBoolean("drunk_mode", false)) {
            view.showInfo("You cannot log out until you have turned off the Drunk Mode feature.");
            return;
        }
        view.showInfo("Logging you out...wait a minute before logging back in.");

        // The lock only covers starting these calls; the background unpin completes later and
        // hands off to ParseDeleteCallback, which carries on the log-out.
        synchronized (this) {
            ParseUtils.unpinAll();
            ParseUser.unpinAllInBackground(new ParseDeleteCallback(this));
        }
    }

    @Override
    public void loadProfile() {
        // LoadProfileCallback fills the account fields once the user arrives.
        dataService.getCurrentUser(new LoadProfileCallback(this));
    }

    @Override
    public void loadProfileDetails() {
        // The picture and the detail fields come back through separate callbacks, each updating
        // its own part of the view.
        dataService.getProfileImage(new ProfilePictureCallback(this));
        dataService.syncUserProfile(new LoadProfileDetailsCallback(this));
    }

    @Override
    public void goBack() {
        view.finish();
    }

    @Override
    public void setWantsPhoneCommunique(Boolean wantsPhone) {
        // The choice is written only once the repository supplies the current user, and the view
        // is not told anything here.
        dataService.getCurrentUser(new SetWantsPhoneCallback(this, wantsPhone));
    }

    @Override
    public void setWantsEmailCommunique(Boolean wantsEmail) {
        dataService.getCurrentUser(new SetWantsEmailCallback(this, wantsEmail));
    }

    @Override
    public void setEmail(String email) {
        // An invalid address never reaches the repository; only an error is shown.
        if (EmailValidator.isValid(email)) {
            dataService.getCurrentUser(new SetEmailCallback(this, email));
        } else {
            view.showError("Please enter a valid e-mail address.");
        }
    }

    @Override
    public void dismissProgress() {
        view.hideProgress();
    }

    @Override
    public void importFacebookPicture() {
        // Picture URLs are requested only for a linked Facebook account; otherwise the view shows
        // an unavailable message and nothing loads.
        if (ParseUtils.isFacebookLinked()) {
            view.showMessageResource(R.string.user_profile_retrieving_social_network_image);
            dataService.getPictureUrls(new FacebookImageCallback(this));
        } else {
            view.showMessageResource(R.string.unable_to_access_social_network_image);
        }
    }

    @Override
    public void importTwitterPicture() {
        // Same flow as the Facebook import, but the URL is later taken from the twitter entry of
        // the same map.
        if (ParseUtils.isTwitterLinked()) {
            view.showMessageResource(R.string.user_profile_retrieving_social_network_image);
            dataService.getPictureUrls(new TwitterImageCallback(this));
        } else {
            view.showMessageResource(R.string.unable_to_access_social_network_image);
        }
    }

    @Override
    public void uploadPicture(String picturePath) {
        // Progress stays visible until SaveProfileCallback hides it after the save reports
        // success.
        view.showProgress(true);
        byte[] profPicBytes = FileUtils.readFileBytes(picturePath);

        HashMap<String, Object> data = new HashMap<>();
        // An empty file read leaves the picture key out, so the save runs with an empty map rather
        // than storing zero bytes.
        if (profPicBytes.length > 0) {
            data.put("profilePicBytes", profPicBytes);
        }
        dataService.saveProfile(data, new SaveProfileCallback(this));
    }

    @Override
    public void saveProfile(String name, String gender, String birthdayString,
                            String college, String hometown,
                            byte[] profPicBytes, String newPhone) {

        HashMap<String, Object> data = new HashMap<>();
        // An empty or blank name stops the whole save, and no field is written.
        if (name == null || name.trim().isEmpty()) {
            view.showError("Please enter your name.");
        } else {
            if (name != null) {
                // Trimmed, so " x " is stored as "x".
                data.put("nameString", name.trim());
            }

            // Each optional field is put in the map only when it is non-null, and a null simply
            // leaves that key out.
            if (gender != null) {
                data.put("gender", gender);
            }

            if (birthdayString != null) {
                // The entered birthday text is converted by DateParser before it is stored.
                data.put("birthday", DateParser.parse(birthdayString));
            }

            if (college != null) {
                data.put("collegeString", college.trim());
            }

            if (hometown != null) {
                data.put("hometown", hometown.trim());
            }

            if (profPicBytes != null) {
                data.put("profilePicBytes", profPicBytes);
            }

            // newPhone is checked only once the save succeeds.
            dataService.saveProfile(data, new SaveProfileThenVerifyPhoneCallback(this, newPhone));
        }

    }

    /**
     * Called by SaveProfileThenVerifyPhoneCallback after a successful save; a null or empty number
     * means no phone was entered, so no check runs and the view gets no phone message.
     */
    public void checkPhoneNumber(String changedPhoneNumber) {
        if (changedPhoneNumber == null || changedPhoneNumber.length() < 1) {
            //didn't add phone number
            return;
        }
        dataService.getCurrentUser(new PhoneNumberCheckCallback(this, changedPhoneNumber));
    }

}
