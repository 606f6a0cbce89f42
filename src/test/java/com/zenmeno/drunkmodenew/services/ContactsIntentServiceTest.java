/*
 * Installs a fake contacts provider, signs up users whose phone numbers do or do not match those
 * contacts, and runs ContactsIntentService synchronously through Robolectric's handleIntent. In
 * run, the test object registers on the default EventBus and records the last FriendsScreenState
 * posted; each test waits for that state and then checks the result code and the matched users.
 * Whether a search happens depends on the time of the last run stored in default shared
 * preferences, or on the runSearchImmediately extra. resetParse unregisters from the bus before
 * resetting Parse.
 */
package com.zenmeno.drunkmodenew.services;

import static com.zenmeno.drunkmodenew.TestFixture.endSessionOnServer;
import static com.zenmeno.drunkmodenew.TestFixture.phone;
import static com.zenmeno.drunkmodenew.TestFixture.randomDigits;
import static com.zenmeno.drunkmodenew.TestFixture.signUp;
import static com.zenmeno.drunkmodenew.TestFixture.signUpWithPhone;
import static com.zenmeno.drunkmodenew.TestFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.AlarmManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.parse.ParseTestReset;
import com.parse.ParseUser;
import com.zenmeno.drunkmodenew.blockcontact.FakeContactsProvider;
import com.zenmeno.drunkmodenew.managefriends.model.ContactsResult;
import com.zenmeno.drunkmodenew.managefriends.model.FriendsScreenState;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;

/** Matching the phone's contacts with the app's users by phone number, at most once a day. */
@RunWith(RobolectricTestRunner.class)
public class ContactsIntentServiceTest {

    /**
     * This is the preference key where the service keeps the time of its last search, in
     * milliseconds.
     */
    private static final String LAST_RUN = "lastTimeLaunchedContactsIntentService";
    /**
     * Holds the last event delivered by the bus; it stays null until the service posts, and
     * waitFor polls for that.
     */
    private FriendsScreenState posted;

    @After
    public void resetParse() {
        // Without this, the subscription made in run would outlive the test and catch events from
        // the next one.
        EventBus.getDefault().unregister(this);
        ParseTestReset.reset();
    }

    /**
     * EventBus delivers to public methods named onEvent by their parameter type, so the name and
     * signature must stay as they are.
     */
    public void onEvent(FriendsScreenState state) {
        posted = state;
    }

    @Test
    public void matchesContactsByPhoneAtMostOncePerDay() throws Exception {
        String digits = randomDigits();
        // The stored number is built by phone(digits), but the contact below holds "1" plus the
        // same digits, so the match has to bridge the two forms.
        String friend = signUpWithPhone(phone(digits)).getUsername();
        // The last sign-up stays signed in, and it is this user's contacts that get matched.
        signUp();
        // Each array is one contact row: a name, a number, and a third value left null. The second
        // contact's random digits match no user.
        FakeContactsProvider.install(new String[]{"Sam", "1" + digits, null}, new String[]{"Nobody", randomDigits(), null});
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Setting the time one day and one minute back means the once-a-day gate lets this run
        // search.
        prefs.edit().putLong(LAST_RUN, System.currentTimeMillis() - AlarmManager.INTERVAL_DAY - 60000).commit();

        run(new Intent());
        waitFor(() -> posted != null);
        assertEquals(ContactsResult.Contacts_retrieved_display_results, posted.getResult());
        assertEquals(1, posted.getFriends().size());
        assertEquals(friend, posted.getFriends().get(0).getUsername());
        assertEquals("Sam", posted.getFriends().get(0).getName());

        // The first run stored a new time; moving it one second back and running again must leave
        // it unchanged, because a second search would write a fresh time.
        long earlier = prefs.getLong(LAST_RUN, 0) - 1000;
        prefs.edit().putLong(LAST_RUN, earlier).commit();
        run(new Intent());
        assertEquals(earlier, prefs.getLong(LAST_RUN, 0));
    }

    @Test
    public void reportsWhenNoContactUsesTheApp() throws Exception {
        signUp();
        FakeContactsProvider.install(new String[]{"Nobody", randomDigits(), null});

        // runSearchImmediately skips the daily gate, so no last-run time is set here.
        run(new Intent().putExtra("runSearchImmediately", true));
        waitFor(() -> posted != null);
        assertEquals(ContactsResult.No_Matching_contacts_Notify_User, posted.getResult());
        // A result with no match carries the message for the user as the username of a single
        // placeholder entry.
        assertEquals("\n No one in your address book is using Drunk Mode.", posted.getFriends().get(0).getUsername());
    }

    @Test
    public void matchesNumbersWrittenWithSpacesOrACountryCode() throws Exception {
        // The first seven digits are stored with a dash after the third, while the contact holds
        // them plain.
        String seven = randomDigits().substring(0, 7);
        // This number keeps five random digits, then a "1", then the digits from index six on; the
        // contact writes it as groups of three, three and the rest, separated by spaces.
        String spaced = randomDigits().substring(0, 5) + "1" + randomDigits().substring(6);
        // The stored form comes from phone(abroad), while the contact puts a "+44 " prefix in
        // front of the same digits.
        String abroad = randomDigits();
        HashSet<String> friends = new HashSet<>();
        friends.add(signUpWithPhone(seven.substring(0, 3) + "-" + seven.substring(3)).getUsername());
        friends.add(signUpWithPhone(phone(spaced)).getUsername());
        friends.add(signUpWithPhone(phone(abroad)).getUsername());
        signUp();
        FakeContactsProvider.install(new String[]{"Seven", seven, null},
                new String[]{"Spaced", spaced.substring(0, 3) + " " + spaced.substring(3, 6) + " " + spaced.substring(6), null},
                new String[]{"Abroad", "+44 " + abroad, null});

        run(new Intent().putExtra("runSearchImmediately", true));
        waitFor(() -> posted != null);
        HashSet<String> matched = new HashSet<>();
        for (int i = 0; i < posted.getFriends().size(); i++) {
            matched.add(posted.getFriends().get(i).getUsername());
        }
        // Comparing sets ignores order and fails on any extra or missing match.
        assertEquals(friends, matched);
    }

    @Test
    public void reportsFailureWhenTheServerRejectsTheQuery() throws Exception {
        ParseUser me = signUp();
        FakeContactsProvider.install(new String[]{"Nobody", randomDigits(), null});
        // the session ends on the server (e.g. logged out elsewhere); the app still holds it
        endSessionOnServer();

        run(new Intent().putExtra("runSearchImmediately", true));
        waitFor(() -> posted != null);
        assertEquals(ContactsResult.No_Matching_contacts_Notify_User, posted.getResult());
        // Failure reuses the no-match result but with a null list, while a real no-match carries
        // one placeholder entry.
        assertNull(posted.getFriends());
    }

    private void run(Intent intent) {
        // EventBus rejects a second register of the same subscriber, so a test that calls run
        // twice has to skip it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // handleIntent runs onHandleIntent on the calling thread, so the service's own work starts
        // before this returns.
        Robolectric.buildIntentService(ContactsIntentService.class, intent).create().handleIntent();
    }
}
