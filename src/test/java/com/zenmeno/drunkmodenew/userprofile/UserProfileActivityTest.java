/*
 * Drives UserProfileActivity against the Parse server. Each test signs up a user through
 * TestFixture, may add data to it, and then opens the screen with start(). start() returns once
 * the username view shows the current user. Input goes through view clicks, dialogs and
 * Robolectric shadows for toasts and started activities. Results are checked on screen and on the
 * server: serverUser fetches the user, and serverProfile fetches the UserProfile object the user
 * points to. Much of the activity's work finishes after the click returns, so most checks sit
 * inside waitFor conditions.
 */
package com.zenmeno.drunkmodenew.userprofile;

import static com.zenmeno.drunkmodenew.TestFixture.hasResetMail;
import static com.zenmeno.drunkmodenew.TestFixture.idle;
import static com.zenmeno.drunkmodenew.TestFixture.mailFolder;
import static com.zenmeno.drunkmodenew.TestFixture.readAll;
import static com.zenmeno.drunkmodenew.TestFixture.readWithMasterKey;
import static com.zenmeno.drunkmodenew.TestFixture.serverUser;
import static com.zenmeno.drunkmodenew.TestFixture.signUp;
import static com.zenmeno.drunkmodenew.TestFixture.signUpWithPhone;
import static com.zenmeno.drunkmodenew.TestFixture.text;
import static com.zenmeno.drunkmodenew.TestFixture.waitFor;
import static com.zenmeno.drunkmodenew.TestFixture.waitForStartedActivity;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;

import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseTestReset;
import com.parse.ParseUser;
import com.zenmeno.drunkmodenew.FirstLandingPageActivity;
import com.zenmeno.drunkmodenew.R;
import com.zenmeno.drunkmodenew.signup.VerifyPhoneNumberActivity;
import com.zenmeno.drunkmodenew.utilities.DateParser;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Date;

/**
 * The profile screen against the local parse-server: each test signs up its own user, starts the real
 * activity (Parse set up by the app's Application) and clicks its views.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserProfileActivityTest {

    /**
     * JUnit runs this after every test, pass or fail.
     */
    @After
    public void resetParse() {
        ParseTestReset.reset();
    }

    @Test
    public void openingShowsAccountFieldsProfileDetailsAndPicture() throws Exception {
        ParseUser user = signUpWithPhone("5551234");
        // All of this is saved with user.save() before start(), so the activity loads it on
        // opening. wantsPhoneCommunique is never set, which is why its box must be unchecked.
        user.put("wantsEmailCommunique", true);
        Date birthday = DateParser.parse("Jul 04, 1990");
        ParseObject profile = ParseObject.create("UserProfile");
        profile.put("name", "Ann Example");
        profile.put("gender", "female");
        profile.put("birthday", birthday);
        profile.put("collegeString", "State College");
        profile.put("hometown", "Springfield");
        ParseFile picture = new ParseFile("p.png", png(7, 5));
        picture.save();
        profile.put("profilePicFile", picture);
        user.put("userProfile", profile);
        user.save();

        UserProfileActivity activity = start();
        // The name and the 7-pixel-wide picture may arrive at different times, so the wait covers
        // both. pictureWidth stays -1 until a bitmap is set.
        waitFor(() -> "Ann Example".equals(activity.nameEditText.getText().toString()) && pictureWidth(activity) == 7);
        assertEquals(user.getEmail(), activity.emailEditText.getText().toString());
        assertEquals("5551234", activity.phoneEditText.getText().toString());
        assertTrue(activity.wantsEmailCheckBox.isChecked());
        assertFalse(activity.wantsPhoneCheckBox.isChecked());
        assertEquals("female", activity.genderEditText.getText().toString());
        // The birthday field is parsed back and compared as a Date, so the test does not pin the
        // exact text shown.
        assertEquals(birthday, DateParser.parse(activity.birthdayEditText.getText().toString()));
        assertEquals("State College", activity.collegeEditText.getText().toString());
        assertEquals("Springfield", activity.hometownEditText.getText().toString());
    }

    @Test
    public void saveStoresProfileOnServerThenAsksToVerifyNewPhone() throws Exception {
        ParseUser user = signUpWithPhone("5551234");
        UserProfileActivity activity = start();
        // The surrounding spaces in name and college must be trimmed on the server ("Bob Example",
        // "Tech").
        activity.nameEditText.setText("  Bob Example ");
        activity.genderEditText.setText("male");
        activity.birthdayEditText.setText("Jul 04, 1990");
        activity.collegeEditText.setText(" Tech ");
        activity.hometownEditText.setText("Shelbyville");
        activity.phoneEditText.setText("555 9876");
        activity.findViewById(R.id.user_profile_save).performClick();

        // The typed number "555 9876" differs from the stored "5551234", so Save must start
        // VerifyPhoneNumberActivity. That screen's input must show the typed number, as passed on
        // in the intent.
        Intent verify = waitForStartedActivity(activity);
        assertEquals(VerifyPhoneNumberActivity.class.getName(), verify.getComponent().getClassName());
        VerifyPhoneNumberActivity verifyScreen = Robolectric.buildActivity(VerifyPhoneNumberActivity.class, verify).setup().get();
        assertEquals("555 9876", text(verifyScreen.findViewById(R.id.verify_phone_number_input)));
        JSONObject profile = serverProfile(user);
        assertEquals("Bob Example", profile.getString("name"));
        assertEquals("male", profile.getString("gender"));
        assertEquals("Tech", profile.getString("collegeString"));
        assertEquals("Shelbyville", profile.getString("hometown"));
        // Parse returns dates as an object with an "iso" string. isoDate reads it in UTC so it can
        // be compared with DateParser's result.
        assertEquals(DateParser.parse("Jul 04, 1990"), isoDate(profile.getJSONObject("birthday").getString("iso")));
        // The number is not stored by the profile: only verification does that.
        assertEquals("5551234", serverUser(user).getString("phoneNumber"));
    }

    @Test
    public void saveRules() throws Exception {
        ParseUser user = signUpWithPhone("555-1234");
        UserProfileActivity activity = start();

        // An empty name saves nothing.
        activity.nameEditText.setText("   ");
        // The check follows the click with no wait, so the empty-name refusal must happen
        // synchronously.
        activity.findViewById(R.id.user_profile_save).performClick();
        assertEquals("Please enter your name.", ShadowToast.getTextOfLatestToast());
        assertFalse(serverUser(user).has("userProfile"));

        // An unchanged number (other separators) needs no verification; an unreadable birthday is left out.
        activity.nameEditText.setText("Cy");
        activity.birthdayEditText.setText("someday");
        // The account was created with "555-1234". "555 1234" differs only in separators, so no
        // verify screen may start and the phone-verified toast must appear instead.
        activity.phoneEditText.setText("555 1234");
        activity.findViewById(R.id.user_profile_save).performClick();
        // serverProfile is read right after this wait, so the test relies on this toast coming
        // only once the profile is stored.
        waitFor(() -> ShadowToast.showedToast(activity.getString(R.string.user_profile_phone_verified)));
        assertNull(shadowOf(activity).peekNextStartedActivity());
        JSONObject profile = serverProfile(user);
        assertEquals("Cy", profile.getString("name"));
        assertFalse(profile.has("birthday"));
    }

    @Test
    public void galleryPictureIsUploadedAsProfileFile() throws Exception {
        ParseUser user = signUp();
        UserProfileActivity activity = start();
        // The image is written into the app's cache directory so its file URI can be returned as
        // the picker's result.
        File picked = new File(activity.getCacheDir(), "picked.png");
        byte[] bytes = png(9, 9);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            out.write(bytes);
        }

        activity.pictureImageView.performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 of the picture dialog's list is chosen. The request it starts must be
        // ACTION_GET_CONTENT.
        dialog.getListView().performItemClick(null, 1, 1);
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        // receiveResult delivers RESULT_OK with the file URI as data to the activity's
        // onActivityResult, as a picker app would.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        waitFor(() -> pictureWidth(activity) == 9);
        // By the time the 9-pixel picture shows, the upload's progress dialog must already be
        // closed.
        assertFalse(activity.progressDialog.isShowing());
        String url = serverProfile(user).getJSONObject("profilePicFile").getString("url");
        // The bytes downloaded from the stored file URL must equal the PNG written, byte for byte.
        assertArrayEquals(bytes, readAll(new URL(url).openStream()));

        // An imported picture goes up with the next Save only.
        activity.showSocialImage(Uri.fromFile(picked));
        activity.nameEditText.setText("Dee");
        // The first Save after the import must give a new picture URL. The second Save must keep
        // that URL, so the imported picture is uploaded once, not on every Save.
        String imported = saveAndGetPictureUrl(activity, user);
        assertFalse(url.equals(imported));
        assertEquals(imported, saveAndGetPictureUrl(activity, user));
    }

    @Test
    public void changedEmailIsSavedAndBadOnesAreRefused() throws Exception {
        ParseUser other = signUp();
        String taken = other.getEmail();
        ParseUser user = signUp();
        String original = user.getEmail();
        UserProfileActivity activity = start();
        // No name: the profile itself is not saved, so only the e-mail change reports back.
        activity.emailEditText.setText("not-an-address");
        activity.findViewById(R.id.user_profile_save).performClick();
        // This is checked with no wait, so a malformed address must be refused before any server
        // call.
        assertTrue(ShadowToast.showedToast("Please enter a valid e-mail address."));

        activity.emailEditText.setText(taken);
        activity.findViewById(R.id.user_profile_save).performClick();
        // The address belongs to another account, so the server refuses it. Both the local user
        // object and the server record must still hold the original address afterwards.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Your account could not be updated"));
        assertEquals(original, user.getEmail());
        assertEquals(original, serverUser(user).getString("email"));

        // Prefixing "new-" keeps the address valid and not yet taken.
        String changed = "new-" + original;
        activity.emailEditText.setText(changed);
        activity.findViewById(R.id.user_profile_save).performClick();
        waitFor(() -> changed.equals(serverUser(user).optString("email")));
    }

    @Test
    public void optInBoxesAreSavedOnTheUser() throws Exception {
        ParseUser user = signUp();
        UserProfileActivity activity = start();
        // Each box is stored on click, with no Save. Both flags are absent on a new user, and
        // optBoolean reads an absent flag as false.
        activity.wantsEmailCheckBox.performClick();
        activity.wantsPhoneCheckBox.performClick();
        waitFor(() -> serverUser(user).optBoolean("wantsEmailCommunique")
                && serverUser(user).optBoolean("wantsPhoneCommunique"));
    }

    @Test
    public void passwordResetWritesMail() throws Exception {
        ParseUser user = signUp();
        UserProfileActivity activity = start();
        activity.findViewById(R.id.user_profile_reset_password).performClick();
        // This status text appears synchronously on the click, before the request finishes.
        assertEquals("One moment while we process your forgotten password request...",
                activity.passwordResetStatusTextView.getText().toString());
        waitFor(() -> activity.passwordResetStatusTextView.getText().toString().startsWith("Success"));
        // The failure message prints the address and the mail folder path, so a missing mail can
        // be traced.
        assertTrue("no reset mail for " + user.getEmail() + " in " + mailFolder().getAbsolutePath(),
                hasResetMail(user.getEmail()));
    }

    @Test
    public void passwordResetWithoutEmailReportsFailure() throws Exception {
        ParseUser user = signUp();
        // With the e-mail removed and saved, the reset request has no address, so the status must
        // report failure.
        user.remove("email");
        user.save();
        UserProfileActivity activity = start();
        activity.findViewById(R.id.user_profile_reset_password).performClick();
        waitFor(() -> activity.passwordResetStatusTextView.getText().toString().contains("didn't go through"));
    }

    @Test
    public void logOutEndsSessionClearsPrefsAndOpensLogin() throws Exception {
        ParseUser user = signUp();
        String session = user.getSessionToken();
        UserProfileActivity activity = start();
        // A contacts preference is planted so the test can check that logout removes it.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("drunkmode_contacts", "x").commit();

        activity.findViewById(R.id.user_profile_log_out).performClick();
        assertTrue(ShadowToast.showedToast("Logging you out...wait a minute before logging back in."));
        Intent login = waitForStartedActivity(activity);
        assertEquals(FirstLandingPageActivity.class.getName(), login.getComponent().getClassName());
        // The login screen must get ranFirstTime=true and wherefrom="logout".
        assertTrue(login.getBooleanExtra("ranFirstTime", false));
        assertEquals("logout", login.getStringExtra("wherefrom"));
        assertTrue(activity.isFinishing());
        assertNull(ParseUser.getCurrentUser());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).contains("drunkmode_contacts"));
        // become() on the old token must fail with INVALID_SESSION_TOKEN. This shows logout ended
        // the session on the server, not only on the device.
        try {
            ParseUser.become(session);
            fail("session still valid after logout");
        } catch (ParseException e) {
            assertEquals(ParseException.INVALID_SESSION_TOKEN, e.getCode());
        }
    }

    @Test
    public void logOutIsRefusedWhileDrunkModeIsOn() throws Exception {
        ParseUser user = signUp();
        UserProfileActivity activity = start();
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("drunk_mode", true).commit();

        activity.findViewById(R.id.user_profile_log_out).performClick();
        // A refusal gives no event to wait for. The test idles, sleeps 500 ms for background work,
        // idles again, and then checks that nothing else happened.
        idle();
        Thread.sleep(500);
        idle();
        assertEquals("You cannot log out until you have turned off the Drunk Mode feature.",
                ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowToast.showedToast("Logging you out...wait a minute before logging back in."));
        // The same user is still current, and the drunk_mode flag is left untouched.
        assertEquals(user.getObjectId(), ParseUser.getCurrentUser().getObjectId());
        assertNull(shadowOf(activity).peekNextStartedActivity());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("drunk_mode", false));
    }

    @Test
    public void unlinkedSocialImportsSayNotLinkedAndUpGoesBack() throws Exception {
        signUp();
        UserProfileActivity activity = start();
        activity.findViewById(R.id.user_profile_import_facebook).performClick();
        activity.findViewById(R.id.user_profile_import_twitter).performClick();
        // A user with no linked account gets one toast per import button, two in all. Only the
        // last toast's text is compared.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(activity.getString(R.string.unable_to_access_social_network_image), ShadowToast.getTextOfLatestToast());

        // The action bar's home item must finish the activity.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    // ---- helpers ----

    /**
     * Starts the screen and waits until the account fields have loaded.
     */
    private static UserProfileActivity start() throws Exception {
        UserProfileActivity activity = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        waitFor(() -> ParseUser.getCurrentUser().getUsername().equals(activity.usernameTextView.getText().toString()));
        return activity;
    }

    /** Clicks Save, waits until it is done and gives the address of the profile picture on the server. */
    private static String saveAndGetPictureUrl(UserProfileActivity activity, ParseUser user) throws Exception {
        // Old toasts are cleared so the wait below matches this Save's toast, not an earlier one.
        ShadowToast.reset();
        activity.findViewById(R.id.user_profile_save).performClick();
        waitFor(() -> ShadowToast.showedToast("Your profile was saved."));
        return serverProfile(user).getJSONObject("profilePicFile").getString("url");
    }

    private static int pictureWidth(UserProfileActivity activity) {
        Object drawable = activity.pictureImageView.getDrawable();
        // -1 means no bitmap has been set yet, so any width check fails until the picture is
        // shown.
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap().getWidth() : -1;
    }

    private static byte[] png(int width, int height) {
        // A solid red ARGB_8888 bitmap compressed to PNG gives real image bytes of a known size.
        // PNG is lossless, so the quality value 100 has no effect.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static Date isoDate(String iso) throws Exception {
        // 'Z' is quoted in the pattern and so not read as a zone, which is why the zone is set to
        // UTC explicitly.
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        return format.parse(iso);
    }

    private static JSONObject serverProfile(ParseUser user) throws Exception {
        // The userProfile field is a pointer object holding className and objectId. These build
        // the REST path "classes/<class>/<id>", which is read with the master key.
        JSONObject pointer = serverUser(user).getJSONObject("userProfile");
        return readWithMasterKey("classes/" + pointer.getString("className") + "/" + pointer.getString("objectId"));
    }
}
