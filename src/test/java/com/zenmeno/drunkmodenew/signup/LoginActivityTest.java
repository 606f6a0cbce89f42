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
import android.widget.TextView;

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
        ParseUser.logOut();
        final LoginActivity activity = start();
        activity.usernameField.setText(user.getUsername());
        activity.passwordField.setText(PASSWORD);
        activity.loginButton.performClick();
        assertEquals(MapsActivity.class.getName(), waitForStartedActivity(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertEquals(user.getObjectId(), ParseUser.getCurrentUser().getObjectId());
    }

    @Test
    public void wrongPasswordOrShortNameStaysOnLogin() throws Exception {
        ParseUser user = signUp();
        ParseUser.logOut();
        LoginActivity activity = start();
        activity.usernameField.setText("abc");
        activity.passwordField.setText("secret-pw");
        activity.loginButton.performClick();
        assertTrue(ShadowToast.showedToast("Please enter a username with four or more characters."));

        activity.usernameField.setText(user.getUsername());
        activity.passwordField.setText("wrong-pw");
        activity.loginButton.performClick();
        waitFor(() -> ShadowToast.showedToast("Unsuccessful Login."));
        assertFalse(activity.isAuthenticating);
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).peekNextStartedActivity());
        assertNull(ParseUser.getCurrentUser());
    }

    @Test
    public void termsDialogShowsUntilAgreed() {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        idle();
        String tag = TosDialogFragment.class.getSimpleName();
        Dialog dialog = ((TosDialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
        assertTrue(dialog.isShowing());
        TextView text = (TextView) dialog.findViewById(R.id.tos_text_view_in_scroll_view);
        assertTrue(text.getText().toString().contains("privacypolicy"));

        dialog.findViewById(R.id.tos_dialog_agree).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(controller.get()).getBoolean("tos_agree", false));
        controller.pause().resume();
        idle();
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag(tag));
    }

    /**
     * Starts the screen with the terms already agreed to.
     */
    private static LoginActivity start() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("tos_agree", true).commit();
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }
}
