/*
 * Exercises DMSignupActivity and the Facebook and Twitter completion screens through their public
 * fields, with real saves against the local Parse backend. Tests fill the form, pick a birthday
 * from the date dialog, tap continue and wait for VerifyPhoneNumberActivity to start, then read
 * the saved user back by its session token. A shared helper taps continue twice to show that a tap
 * during a save starts no second screen and shows no toast. Other tests check the client-side
 * validation toasts and server refusals such as a taken username or e-mail. ParseTestReset after
 * each test clears the signed-in user.
 */
package com.zenmeno.drunkmodenew.signup;

import static com.zenmeno.drunkmodenew.TestFixture.idle;
import static com.zenmeno.drunkmodenew.TestFixture.signUp;
import static com.zenmeno.drunkmodenew.TestFixture.userOfSession;
import static com.zenmeno.drunkmodenew.TestFixture.waitFor;
import static com.zenmeno.drunkmodenew.TestFixture.waitForStartedActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.parse.ParseTestReset;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.UUID;

/**
 * E-mail sign-up, and the screens that complete a Facebook or Twitter sign-in, against the local parse-server.
 */
@RunWith(RobolectricTestRunner.class)
public class DMSignupActivityTest {

    @After
    public void resetParse() {
        ParseTestReset.reset();
    }

    @Test
    public void signUpCreatesUserAndOpensPhoneVerification() throws Exception {
        final DMSignupActivity activity = Robolectric.buildActivity(DMSignupActivity.class).setup().get();
        // Twelve lower-case hex characters from a random UUID keep the username and e-mail unique
        // across runs against the same server.
        String id = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        // The username is left blank here and typed one character at a time below.
        fill(activity, "", "signup-" + id + "@example.com", "");
        // Typed as a keyboard does: the username filter lower-cases each letter.
        for (char c : ("New" + id).toCharArray()) {
            activity.usernameField.getText().append(c);
        }
        // Only the capital N changes, since the UUID's hex digits are already lower case.
        assertEquals("new" + id, activity.usernameField.getText().toString());
        activity.birthdayField.performClick();
        // idle runs the pending main-looper work so the date dialog is showing before it is read.
        idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months are zero-based, so the constant is used instead of a number.
        picker.updateDate(1990, Calendar.JULY, 4);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The field shows the picked date as an abbreviated month, a two-digit day and the year.
        assertEquals("Jul 04, 1990", activity.birthdayField.getText().toString());

        activity.continueButton.performClick();
        // This blocks until the sign-up callback starts the next screen.
        Intent verify = waitForStartedActivity(activity);
        assertEquals(VerifyPhoneNumberActivity.class.getName(), verify.getComponent().getClassName());
        assertEquals("signup", verify.getStringExtra("wherefrom"));
        // Reading the user by session token returns the server's stored fields instead of the
        // local copy.
        JSONObject saved = userOfSession(ParseUser.getCurrentUser().getSessionToken());
        assertEquals("new" + id, saved.getString("username"));
        assertEquals("signup-" + id + "@example.com", saved.getString("email"));
        // The birthday text is expected in the "university" column.
        assertEquals("Jul 04, 1990", saved.getString("university"));
        // Only the prefix of the ISO date is compared, so a shift of the stored instant by time
        // zone within the early days of the month still passes.
        assertTrue(saved.getJSONObject("dateOfBirth").getString("iso").startsWith("1990-07-0"));
        assertTrue(saved.getBoolean("isDrinkingAge"));
        assertTrue(saved.getBoolean("wantsEmailCommunique"));
        assertTrue(saved.has("timeZone"));
    }

    @Test
    public void secondTapWhileSigningUpIsIgnored() throws Exception {
        DMSignupActivity activity = Robolectric.buildActivity(DMSignupActivity.class).setup().get();
        String id = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        // The birthday text is set directly here, skipping the dialog.
        fill(activity, "twice" + id, "twice-" + id + "@example.com", "Jul 04, 1990");
        assertOneVerificationForTwoTaps(activity, activity.continueButton);
    }

    @Test
    public void facebookAndTwitterCompletionReportPickedAgeAndSaveOnce() throws Exception {
        // signUp leaves a user signed in, and the completion screens work on that signed-in user.
        ParseUser user = signUp();
        SignupFacebookActivity facebook = Robolectric.buildActivity(SignupFacebookActivity.class).setup().get();
        pickBirthday(facebook.birthdayInput);
        assertOneVerificationForTwoTaps(facebook, facebook.continueButton);
        // Each completion screen has to log an entry starting with "age " under the analytics log
        // tag.
        assertTrue(ShadowLog.getLogsForTag("FlurryAgent").stream().anyMatch(log -> log.msg.startsWith("age ")));

        // Clearing the log means the next check sees only the Twitter screen's entries.
        ShadowLog.reset();
        SignupTwitterActivity twitter = Robolectric.buildActivity(SignupTwitterActivity.class).setup().get();
        // Using the signed-in user's own name and e-mail means the save does not clash with
        // another account.
        twitter.usernameField.setText(user.getUsername());
        twitter.emailField.setText(user.getEmail());
        pickBirthday(twitter.birthdayField);
        assertOneVerificationForTwoTaps(twitter, twitter.continueButton);
        assertTrue(ShadowLog.getLogsForTag("FlurryAgent").stream().anyMatch(log -> log.msg.startsWith("age ")));
    }

    @Test
    public void missingOrShortFieldsAreRefused() throws Exception {
        DMSignupActivity activity = Robolectric.buildActivity(DMSignupActivity.class).setup().get();
        // A username of only spaces counts as missing, so all four messages are expected.
        fill(activity, "   ", "", "");
        activity.passwordField.setText("");
        activity.continueButton.performClick();
        // showedToast looks at every toast shown so far, so the order of the checks does not
        // matter.
        for (String text : new String[]{"Please enter a username.", "Please enter your birthday.",
                "Please enter your email.", "Please enter a password."}) {
            assertTrue(text, ShadowToast.showedToast(text));
        }
        // Every field is valid here except the three-character username.
        fill(activity, "abc", "short@example.com", "Jul 04, 1990");
        activity.continueButton.performClick();
        assertEquals("Username must be at least 4 characters.", ShadowToast.getTextOfLatestToast());
        // The pause and idle give any background save time to deliver a callback, so the null
        // checks below show that none was made.
        Thread.sleep(300);
        idle();
        assertNull(ParseUser.getCurrentUser());
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    @Test
    public void serverRefusalsAreReported() throws Exception {
        ParseUser taken = signUp();
        // Logging out lets the activity run with no current user, while the taken username and
        // e-mail still exist on the server.
        ParseUser.logOut();
        DMSignupActivity activity = Robolectric.buildActivity(DMSignupActivity.class).setup().get();
        String other = "other" + UUID.randomUUID().toString().substring(0, 8);
        fill(activity, taken.getUsername(), other + "@example.com", "Jul 04, 1990");
        submitAndWaitForToast(activity, "Username is already taken.");
        fill(activity, other, taken.getEmail(), "Jul 04, 1990");
        submitAndWaitForToast(activity, "E-Mail address is already registered.");
        // The e-mail has no "@" and no domain.
        fill(activity, other, "no-address", "Jul 04, 1990");
        submitAndWaitForToast(activity, "Invalid e-mail address.");
        assertNull(ParseUser.getCurrentUser());
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    /**
     * fill always sets a valid password, so a test that needs it empty overwrites it afterward.
     */
    private static void fill(DMSignupActivity activity, String username, String email, String birthday) {
        activity.usernameField.setText(username);
        activity.passwordField.setText("secret-pw");
        activity.birthdayField.setText(birthday);
        activity.emailField.setText(email);
    }

    /**
     * These are the same dialog steps as in the first test, applied to any birthday field.
     */
    private static void pickBirthday(View field) {
        field.performClick();
        idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(1990, Calendar.JULY, 4);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Taps twice before the save returns: one verification screen opens and no error is shown. */
    private static void assertOneVerificationForTwoTaps(Activity activity, View continueButton) throws Exception {
        continueButton.performClick();
        // Both taps run back to back on the main thread, before any save result can arrive.
        continueButton.performClick();
        assertEquals(VerifyPhoneNumberActivity.class.getName(), waitForStartedActivity(activity).getComponent().getClassName());
        // The wait outlasts the first screen's start so that a late callback from a second save
        // would show up as another started activity or a toast.
        Thread.sleep(1500);
        idle();
        assertNull(shadowOf(activity).peekNextStartedActivity());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    private static void submitAndWaitForToast(DMSignupActivity activity, final String text) throws Exception {
        activity.continueButton.performClick();
        // Refusals come back from the server asynchronously, so the toast is polled for.
        waitFor(() -> ShadowToast.showedToast(text));
    }
}
