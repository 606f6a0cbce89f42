/*
 * Robolectric tests for FirstLandingPageActivity. They cover onboarding paging and skip, the
 * sign-up and log-in buttons, the forgotten-password mail, where a logged-in user is sent, the
 * Facebook sign-up fallback and the log-out landing. Most tests first mark onboarding as done
 * through startLanding, then build the activity with setup and read the activities it started from
 * Robolectric's shadow queue. Parse work finishes on background threads, so server-side effects
 * are polled with TestFixture helpers such as waitFor and userOfSession. resetParse runs after
 * every test so the next test's Application can set Parse up again.
 */
package com.zenmeno.drunkmodenew;

import static com.zenmeno.drunkmodenew.TestFixture.endSessionOnServer;
import static com.zenmeno.drunkmodenew.TestFixture.hasResetMail;
import static com.zenmeno.drunkmodenew.TestFixture.idle;
import static com.zenmeno.drunkmodenew.TestFixture.serverUser;
import static com.zenmeno.drunkmodenew.TestFixture.signUp;
import static com.zenmeno.drunkmodenew.TestFixture.signUpWithBirthday;
import static com.zenmeno.drunkmodenew.TestFixture.userOfSession;
import static com.zenmeno.drunkmodenew.TestFixture.waitFor;
import static com.zenmeno.drunkmodenew.TestFixture.waitForStartedActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.parse.ParseTestReset;
import com.parse.ParseUser;
import com.zenmeno.drunkmodenew.friends.FriendRequestActivity;
import com.zenmeno.drunkmodenew.landingmap.MapsActivity;
import com.zenmeno.drunkmodenew.services.AdvertIntentService;
import com.zenmeno.drunkmodenew.services.ContactsIntentService;
import com.zenmeno.drunkmodenew.signup.DMSignupActivity;
import com.zenmeno.drunkmodenew.signup.LoginActivity;
import com.zenmeno.drunkmodenew.signup.SignupFacebookActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Starts the launcher as the app does (through its Application class) and checks the first screen. The README's
 * start command runs this test: it saves the screen as target/launcher.png and prints the texts on it. The other
 * tests run the launcher's jobs against the local parse-server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FirstLandingPageActivityTest {

    @After
    public void resetParse() {
        ParseTestReset.reset();
    }

    @Test
    public void freshStartShowsOnboarding() throws Exception {
        // setup drives create, start and resume. idle then lets work posted to the main looper run
        // before the screen is read.
        FirstLandingPageActivity activity = Robolectric.buildActivity(FirstLandingPageActivity.class).setup().get();
        idle();

        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        saveScreen(root, new File("target/launcher.png"));
        System.out.println("Launcher screen texts:");
        for (String text : texts) {
            System.out.println("  " + text);
        }

        // The test expects both of the first two FIND_FRIENDS strings on the first onboarding
        // page.
        String[] firstPage = activity.getResources().getStringArray(R.array.FIND_FRIENDS);
        assertTrue(texts.contains(firstPage[0]));
        assertTrue(texts.contains(firstPage[1]));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.container).getVisibility());
    }

    @Test
    public void onboardingNextPagesThroughThenOpensSignupLogin() {
        FirstLandingPageActivity activity = Robolectric.buildActivity(FirstLandingPageActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.container);
        // Each Next click moves the pager on by one page. On the last page (index 2), the click
        // starts an activity instead.
        activity.nextButton.performClick();
        assertEquals(1, pager.getCurrentItem());
        activity.nextButton.performClick();
        assertEquals(2, pager.getCurrentItem());
        assertNull(shadowOf(activity).peekNextStartedActivity());
        activity.nextButton.performClick();
        assertRelaunchShowsSignupLogin(activity);
    }

    @Test
    public void onboardingSkipOpensSignupLogin() {
        FirstLandingPageActivity activity = Robolectric.buildActivity(FirstLandingPageActivity.class).setup().get();
        idle();
        activity.findViewById(R.id.skip_textview).performClick();
        assertRelaunchShowsSignupLogin(activity);
    }

    @Test
    public void signUpAndLogInButtonsOpenTheirScreens() {
        FirstLandingPageActivity landing = startLanding(null);
        // nextStarted takes the intent out of the queue, so the second check sees the log-in
        // intent and not the sign-up one again.
        landing.signupButton.performClick();
        assertEquals(DMSignupActivity.class.getName(), nextStarted(landing).getComponent().getClassName());
        landing.loginButton.performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(landing).getComponent().getClassName());
    }

    @Test
    public void forgotPasswordSendsResetMail() throws Exception {
        final ParseUser user = signUp();
        // Logging out keeps the launcher from routing the new user away, so its forgot-password
        // controls stay on screen.
        ParseUser.logOut();
        final FirstLandingPageActivity landing = startLanding(null);
        landing.forgotPasswordText.performClick();
        assertEquals(View.VISIBLE, landing.resetPasswordButton.getVisibility());
        // The address is lower-cased before it is sent.
        landing.forgotPasswordEmail.setText(user.getEmail().toUpperCase());
        landing.resetPasswordButton.performClick();
        // The reset request runs in the background. The link showing again marks that it has
        // finished.
        waitFor(() -> landing.forgotPasswordText.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, landing.forgotPasswordEmail.getVisibility());
        assertEquals("Please check your e-mail for a forgot password email.", ShadowToast.getTextOfLatestToast());
        waitFor(() -> hasResetMail(user.getEmail()));
    }

    @Test
    public void forgotPasswordRefusesBadAndUnknownAddresses() throws Exception {
        FirstLandingPageActivity landing = startLanding(null);
        landing.forgotPasswordText.performClick();
        landing.forgotPasswordEmail.setText("not-an-address");
        landing.resetPasswordButton.performClick();
        // Asserted right after the click with no wait, so a bad address is rejected without any
        // server round trip.
        assertEquals("Invalid e-mail.", ShadowToast.getTextOfLatestToast());
        // A random address passes the syntax check but is unknown to the server, which rejects it.
        landing.forgotPasswordEmail.setText("nobody-" + UUID.randomUUID() + "@example.com");
        landing.resetPasswordButton.performClick();
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Error, message :"));
        // After a server error the address field stays open for another try.
        assertEquals(View.VISIBLE, landing.forgotPasswordEmail.getVisibility());
    }

    @Test
    public void loggedInNewUserGoesToFriendRequestsAndBirthdayIsSaved() throws Exception {
        // The birthday is given in the same text form that DateParser reads.
        final ParseUser user = signUpWithBirthday("Jul 04, 1990");
        FirstLandingPageActivity landing = startLanding(null);
        assertTrue(landing.isFinishing());
        Intent next = nextStarted(landing);
        assertEquals(FriendRequestActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isSignup", false));
        List<String> services = new ArrayList<>();
        // Drains the queue of started services, so that both expected services can be checked
        // together.
        for (Intent service; (service = shadowOf(landing).getNextStartedService()) != null; ) {
            services.add(String.valueOf(service.getComponent()));
        }
        assertTrue(services.toString().contains(AdvertIntentService.class.getName()));
        assertTrue(services.toString().contains(ContactsIntentService.class.getName()));
        // The birthday and time zone are saved in the background, so the test polls until
        // dateOfBirth appears and only then checks timeZone.
        waitFor(() -> userOfSession(user.getSessionToken()).has("dateOfBirth"));
        assertTrue(userOfSession(user.getSessionToken()).has("timeZone"));
    }

    @Test
    public void knownUserGoesToMapAndIncompleteUnlinkedUserStays() throws Exception {
        ParseUser user = signUpWithBirthday("Jul 04, 1990");
        // With currentTimestamp set, the test expects the launcher to open MapsActivity.
        user.put("currentTimestamp", new Date());
        user.save();
        assertEquals(MapsActivity.class.getName(), nextStarted(startLanding(null)).getComponent().getClassName());

        ParseUser.logOut();
        signUp();
        // A fresh user with no birthday and no linked account: the launcher neither finishes nor
        // starts anything.
        FirstLandingPageActivity landing = startLanding(null);
        assertFalse(landing.isFinishing());
        assertNull(shadowOf(landing).peekNextStartedActivity());
    }

    @Test
    public void failedUsernameSaveAfterFacebookProfileStillOpensFacebookSignup() throws Exception {
        ParseUser user = signUp();
        FirstLandingPageActivity landing = startLanding(null);
        landing.saveFacebookProfile(new JSONObject().put("id", "fb" + user.getObjectId()).put("name", "Ann " + user.getObjectId()));
        // The profile is on the server; the callback that saves the username waits on the main looper.
        for (int i = 0; i < 200 && !serverUser(user).has("fbId"); i++) {
            Thread.sleep(50);
        }
        // The session ends before that save, so it fails with a code other than 202.
        endSessionOnServer();
        // waitForStartedActivity waits for the start that comes from the failed save's callback.
        assertEquals(SignupFacebookActivity.class.getName(), waitForStartedActivity(landing).getComponent().getClassName());
    }

    @Test
    public void logOutLandingEndsSessionAndClearsSettings() throws Exception {
        final ParseUser user = signUpWithBirthday("Jul 04, 1990");
        // Seeds a setting so the test can see log-out clear it.
        prefs().edit().putString("drunkmode_contacts", "x").commit();
        // Passes the same extras that UserProfileActivity.navigateToLogin sends.
        FirstLandingPageActivity landing = startLanding("logout");
        assertNull(ParseUser.getCurrentUser());
        waitFor(() -> userOfSession(user.getSessionToken()) == null);
        assertFalse(landing.isFinishing());
        assertNull(shadowOf(landing).peekNextStartedActivity());
        assertEquals(View.VISIBLE, landing.signupButton.getVisibility());
        assertFalse(prefs().contains("drunkmode_contacts"));
        // Clearing still leaves ranFirstTime true, so onboarding is not shown again.
        assertTrue(prefs().getBoolean("ranFirstTime", false));
    }

    private static void assertRelaunchShowsSignupLogin(Activity activity) {
        Intent relaunch = nextStarted(activity);
        assertEquals(FirstLandingPageActivity.class.getName(), relaunch.getComponent().getClassName());
        assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // Builds the relaunch from its own intent. No pager container means the sign-up/log-in
        // layout is showing.
        FirstLandingPageActivity landing = Robolectric.buildActivity(FirstLandingPageActivity.class, relaunch).setup().get();
        assertNull(landing.findViewById(R.id.container));
        assertEquals(View.VISIBLE, landing.signupButton.getVisibility());
        assertEquals(View.VISIBLE, landing.loginButton.getVisibility());
    }

    /**
     * Starts the launcher after onboarding has run; with wherefrom as the log-out screen sends it.
     */
    private static FirstLandingPageActivity startLanding(String whereFrom) {
        // commit writes the value synchronously, before the activity is built.
        prefs().edit().putBoolean("ranFirstTime", true).commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FirstLandingPageActivity.class);
        if (whereFrom != null) {
            intent.putExtra("ranFirstTime", true).putExtra("wherefrom", whereFrom);
        }
        return Robolectric.buildActivity(FirstLandingPageActivity.class, intent).setup().get();
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static Intent nextStarted(Activity activity) {
        // Unlike peekNextStartedActivity, this removes the intent from the queue.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertTrue("no activity started", intent != null);
        return intent;
    }

    private static void collectTexts(View view, List<String> texts) {
        // Skips hidden or off-screen views together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    private static void saveScreen(View root, File file) throws Exception {
        // At least 1 pixel each way, because createBitmap rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Creates the target directory on the first run.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + file.getPath());
    }
}
