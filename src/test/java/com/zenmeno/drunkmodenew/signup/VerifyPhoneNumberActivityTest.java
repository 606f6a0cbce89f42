/*
 * Signs a user up, opens the phone-number screen as if arriving from sign-up, types a number and
 * taps verify. It then checks the number stored on the server for that user's session and the
 * screen started next.
 */
package com.zenmeno.drunkmodenew.signup;

import static com.zenmeno.drunkmodenew.TestFixture.signUpWithBirthday;
import static com.zenmeno.drunkmodenew.TestFixture.userOfSession;
import static com.zenmeno.drunkmodenew.TestFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.parse.ParseTestReset;
import com.parse.ParseUser;
import com.zenmeno.drunkmodenew.FirstLandingPageActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Phone number entry after sign-up, against the local parse-server.
 */
@RunWith(RobolectricTestRunner.class)
public class VerifyPhoneNumberActivityTest {

    /**
     * JUnit runs this after every test, whether it passed or failed, so ParseTestReset.reset()
     * always runs.
     */
    @After
    public void resetParse() {
        ParseTestReset.reset();
    }

    @Test
    public void phoneIsStoredInMatcherFormatThenLauncherTakesOver() throws Exception {
        ParseUser user = signUpWithBirthday("Jul 04, 1990");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VerifyPhoneNumberActivity.class);
        // The "wherefrom" extra is "signup", the same path the app takes right after account
        // creation.
        VerifyPhoneNumberActivity activity = Robolectric.buildActivity(VerifyPhoneNumberActivity.class,
                intent.putExtra("wherefrom", "signup")).setup().get();
        activity.phoneField.setText("+1 555 123 4567");
        activity.verifyButton.performClick();
        waitFor(activity::isFinishing);
        // The input "+1 555 123 4567" must come back as "(555) 123-4567": the leading +1 is
        // dropped and the ten digits are grouped into area code, exchange and line.
        assertEquals("(555) 123-4567", userOfSession(user.getSessionToken()).getString("phoneNumber"));
        Intent launcher = shadowOf(activity).getNextStartedActivity();
        assertEquals(FirstLandingPageActivity.class.getName(), launcher.getComponent().getClassName());
        // Only the CLEAR_TASK bit is tested, so other flags may be set as well.
        assertTrue((launcher.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}
