/*
 * Drives LoginActivity through its public fields against the local Parse backend. A successful
 * log-in opens MapsActivity and finishes the screen, and a Facebook-linked account still logs in
 * with its password. A short name or wrong password keeps the user on the screen and shows toasts,
 * and back first leaves forgot-password mode before finishing. The terms test starts without the
 * agreement preference and checks that one TosDialogFragment is shown, that agreeing stores
 * "tos_agree", and that a later resume shows none. start stores the agreement first so the other
 * tests never see the dialog.
 */
package com.zenmeno.drunkmodenew.signup;

import static com.zenmeno.drunkmodenew.TestFixture.PASSWORD;
import static com.zenmeno.drunkmodenew.TestFixture.idle;
import static com.zenmeno.drunkmodenew.TestFixture.signUp;
import static com.zenmeno.drunkmodenew.TestFixture.waitFor;
import static com.zenmeno.drunkmodenew.TestFixture.waitForStartedActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.parse.ParseFacebookUtils;
import com.parse.ParseTestReset;
import com.parse.ParseUser;
import com.zenmeno.drunkmodenew.R;
import com.zenmeno.drunkmodenew.landingmap.MapsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Username/password log-in and its terms dialog, against the local parse-server.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @After
    public void resetParse() {
        ParseTestReset.reset();
    }

    @Test
    public void logInOpensMap() throws Exception {
        ParseUser user = signUp();
        // Logging out makes the credentials typed below the only way a session is created.
        ParseUser.logOut();
        final LoginActivity activity = start();
        activity.usernameField.setText(user.getUsername());
        activity.passwordField.setText(PASSWORD);
        activity.loginButton.performClick();
        // Log-in finishes asynchronously, so the test waits for the started intent.
        assertEquals(MapsActivity.class.getName(), waitForStartedActivity(activity).getComponent().getClassName());
        // The screen closes itself after opening the map.
        assertTrue(activity.isFinishing());
        assertEquals(user.getObjectId(), ParseUser.getCurrentUser().getObjectId());
    }

    @Test
    public void facebookLinkedUserLogsInWithPassword() throws Exception {
        ParseUser user = signUp();
        // links the account as ParseFacebookUtils does, with the auth data the backend's stand-in accepts
        HttpURLConnection link = (HttpURLConnection) new URL("http://localhost:1337/parse/users/" + user.getObjectId()).openConnection();
        link.setRequestMethod("PUT");
        link.setDoOutput(true);
        link.setRequestProperty("X-Parse-Application-Id", "drunkmode");
        link.setRequestProperty("X-Parse-Client-Key", "drunkmode-client-key");
        link.setRequestProperty("X-Parse-Session-Token", user.getSessionToken());
        link.setRequestProperty("Content-Type", "application/json");
        link.getOutputStream().write(("{\"authData\":{\"facebook\":{\"id\":\"fb" + user.getObjectId()
                + "\",\"access_token\":\"token\",\"expiration_date\":\"2030-01-01T00:00:00.000Z\"}}}").getBytes("UTF-8"));
        // Reading the response code sends the request, and 200 means the link was saved.
        assertEquals(200, link.getResponseCode());
        ParseUser.logOut();
        LoginActivity activity = start();
        activity.usernameField.setText(user.getUsername());
        activity.passwordField.setText(PASSWORD);
        activity.loginButton.performClick();
        assertEquals(MapsActivity.class.getName(), waitForStartedActivity(activity).getComponent().getClassName());
        // After a password log-in, the current user still reports the facebook link.
        assertTrue(ParseFacebookUtils.isLinked(ParseUser.getCurrentUser()));
    }

    @Test
    public void wrongPasswordOrShortNameStaysOnLogin() throws Exception {
        ParseUser user = signUp();
        ParseUser.logOut();
        LoginActivity activity = start();
        // A three-character name is refused before any server call, so its toast can be checked at
        // once.
        activity.usernameField.setText("abc");
        activity.passwordField.setText("secret-pw");
        activity.loginButton.performClick();
        assertTrue(ShadowToast.showedToast("Please enter a username with four or more characters."));

        activity.usernameField.setText(user.getUsername());
        activity.passwordField.setText("wrong-pw");
        activity.loginButton.performClick();
        // The failure toast arrives asynchronously; the second message is checked once the first
        // has shown.
        waitFor(() -> ShadowToast.showedToast("Unsuccessful Login."));
        assertTrue(ShadowToast.showedToast("Email address and/or password are incorrect"));
        // The flag must be cleared after a failure, or the next tap would be ignored.
        assertFalse(activity.isAuthenticating);
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).peekNextStartedActivity());
        assertNull(ParseUser.getCurrentUser());
    }

    @Test
    public void backInForgotPasswordModeReturnsToLogin() {
        LoginActivity activity = start();
        // The forgot-password link swaps the log-in button for the forgot button.
        activity.forgotPasswordText.performClick();
        assertEquals(View.VISIBLE, activity.forgotButton.getVisibility());
        // The first back only leaves forgot-password mode; the second one finishes the screen.
        activity.backToLoginText.performClick();
        assertFalse(activity.isFinishing());
        assertEquals(View.VISIBLE, activity.loginButton.getVisibility());
        assertEquals(View.GONE, activity.forgotButton.getVisibility());
        activity.backToLoginText.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void termsDialogShowsUntilAgreed() {
        // This is built without start, so "tos_agree" is unset and the dialog appears.
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        // idle lets the fragment transaction commit before the fragments are inspected.
        idle();
        String tag = TosDialogFragment.class.getSimpleName();
        // A resume while the dialog is open adds no second one.
        controller.pause().resume();
        idle();
        // Counting every TosDialogFragment, not just the one found by tag, catches a second one
        // added under the same tag.
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof TosDialogFragment).count());
        Dialog dialog = ((TosDialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
        assertTrue(dialog.isShowing());
        TextView text = (TextView) dialog.findViewById(R.id.tos_text_view_in_scroll_view);
        assertTrue(text.getText().toString().contains("privacypolicy"));

        // Tapping agree should dismiss the dialog and store the preference.
        dialog.findViewById(R.id.tos_dialog_agree).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(controller.get()).getBoolean("tos_agree", false));
        controller.pause().resume();
        idle();
        // Once agreed, a resume adds no terms fragment.
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag(tag));
    }

    /**
     * Starts the screen with the terms already agreed to.
     */
    private static LoginActivity start() {
        // commit writes the preference synchronously, so it is stored before the activity is
        // created.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("tos_agree", true).commit();
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }
}
