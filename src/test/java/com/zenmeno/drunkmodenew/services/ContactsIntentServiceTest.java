package com.zenmeno.drunkmodenew.services;

import static com.zenmeno.drunkmodenew.TestFixture.phone;
import static com.zenmeno.drunkmodenew.TestFixture.randomDigits;
import static com.zenmeno.drunkmodenew.TestFixture.signUp;
import static com.zenmeno.drunkmodenew.TestFixture.signUpWithPhone;
import static com.zenmeno.drunkmodenew.TestFixture.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.AlarmManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.parse.ParseTestReset;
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

/** Matching the phone's contacts with the app's users by phone number, at most once a day. */
@RunWith(RobolectricTestRunner.class)
public class ContactsIntentServiceTest {

    private static final String LAST_RUN = "lastTimeLaunchedContactsIntentService";
    private FriendsScreenState posted;

    @After
    public void resetParse() {
        EventBus.getDefault().unregister(this);
        ParseTestReset.reset();
    }

    public void onEvent(FriendsScreenState state) {
        posted = state;
    }

    @Test
    public void matchesContactsByPhoneAtMostOncePerDay() throws Exception {
        String digits = randomDigits();
        String friend = signUpWithPhone(phone(digits)).getUsername();
        signUp();
        FakeContactsProvider.install(new String[]{"Sam", "1" + digits, null}, new String[]{"Nobody", randomDigits(), null});
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putLong(LAST_RUN, System.currentTimeMillis() - AlarmManager.INTERVAL_DAY - 60000).commit();

        run(new Intent());
        waitFor(() -> posted != null);
        assertEquals(ContactsResult.Contacts_retrieved_display_results, posted.getResult());
        assertEquals(1, posted.getFriends().size());
        assertEquals(friend, posted.getFriends().get(0).getUsername());
        assertEquals("Sam", posted.getFriends().get(0).getName());

        long earlier = prefs.getLong(LAST_RUN, 0) - 1000;
        prefs.edit().putLong(LAST_RUN, earlier).commit();
        run(new Intent());
        assertEquals(earlier, prefs.getLong(LAST_RUN, 0));
    }

    @Test
    public void reportsWhenNoContactUsesTheApp() throws Exception {
        signUp();
        FakeContactsProvider.install(new String[]{"Nobody", randomDigits(), null});

        run(new Intent().putExtra("runSearchImmediately", true));
        waitFor(() -> posted != null);
        assertEquals(ContactsResult.No_Matching_contacts_Notify_User, posted.getResult());
        assertEquals("\n No one in your address book is using Drunk Mode.", posted.getFriends().get(0).getUsername());
    }

    private void run(Intent intent) {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        Robolectric.buildIntentService(ContactsIntentService.class, intent).create().handleIntent();
    }
}
