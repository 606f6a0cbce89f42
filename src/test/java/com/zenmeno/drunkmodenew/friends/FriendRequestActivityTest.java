/*
 * Drives the friend-request pager through Robolectric with a real Parse backend and fake contacts.
 * Each test signs up users and installs contacts, then start() builds the activity and list()
 * finds a tab's RecyclerView by fragment class. Rows load asynchronously, so tests poll the child
 * count before clicking. Outcomes are read back from the backend, from toasts, or from the intents
 * the activity started. The controller is kept in a field so the teardown can close the activity
 * before Parse is reset.
 */
package com.zenmeno.drunkmodenew.friends;

import static com.zenmeno.drunkmodenew.TestFixture.idle;
import static com.zenmeno.drunkmodenew.TestFixture.listOf;
import static com.zenmeno.drunkmodenew.TestFixture.logIn;
import static com.zenmeno.drunkmodenew.TestFixture.phone;
import static com.zenmeno.drunkmodenew.TestFixture.randomDigits;
import static com.zenmeno.drunkmodenew.TestFixture.signUp;
import static com.zenmeno.drunkmodenew.TestFixture.signUpWithPhone;
import static com.zenmeno.drunkmodenew.TestFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.parse.ParseTestReset;
import com.parse.ParseUser;
import com.zenmeno.drunkmodenew.R;
import com.zenmeno.drunkmodenew.blockcontact.FakeContactsProvider;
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
 * The "Add Drinking Buddies" pager against the local parse-server: the Add tab lists the phone's contacts that use
 * the app and sends them friend requests, the Invite tab lists the others and invites them by SMS.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendRequestActivityTest {

    /**
     * Null until start() runs; resetParse closes it only when set, so a test that fails before
     * start() still tears down.
     */
    private ActivityController<FriendRequestActivity> controller;
    private FriendRequestActivity activity;

    @After
    public void resetParse() {
        if (controller != null) {
            controller.close();
        }
        ParseTestReset.reset();
    }

    @Test
    public void opensWithAddAndInviteTabs() throws Exception {
        signUp();
        start();

        TabLayout tabs = activity.findViewById(R.id.add_friend_tab_layout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Add", tabs.getTabAt(0).getText().toString());
        assertEquals("Invite", tabs.getTabAt(1).getText().toString());
        assertEquals("Add Drinking Buddies",
                ((TextView) activity.findViewById(R.id.toolbar_header_text_view)).getText().toString());
        // Selecting the second tab must move the pager to page 1, which shows the tabs and pages
        // are linked.
        tabs.getTabAt(1).select();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.add_friends_view_pager)).getCurrentItem());

        // The activity handles the home (up) item itself and starts the map screen.
        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
        assertEquals(MapsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void addTabListsContactsUsingTheAppAndSendsThemRequests() throws Exception {
        String digits = randomDigits();
        String friend = signUpWithPhone(phone(digits)).getUsername();
        String me = signUp().getUsername();
        // Pat's number carries a '+1 ' prefix yet must match the user who signed up with
        // phone(digits). Nia's random number matches no user, so exactly one row is expected.
        FakeContactsProvider.install(new String[]{"Pat Friend", "+1 " + digits, null}, new String[]{"Nia Nouser", randomDigits(), null});
        start();

        RecyclerView list = list(AddFriendsFragment.class);
        // Rows arrive only after the contacts and the backend answer, so the test polls instead of
        // asserting at once.
        waitFor(() -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals("Username: " + friend, ((TextView) row.findViewById(R.id.textview_third_line)).getText().toString());

        row.findViewById(R.id.right_top_accept_image_button).performClick();

        // The request lands in the friend's entry of findMyDrunk_requests as a JSON array holding
        // only my username; it is polled because the save is asynchronous.
        waitFor(() -> ("[\"" + me + "\"]").equals(listOf("findMyDrunk_requests", "requests", friend)));
    }

    @Test
    public void inviteTabListsContactsNotUsingTheAppAndInvitesBySms() throws Exception {
        String digits = randomDigits();
        String userDigits = randomDigits();
        signUpWithPhone(phone(userDigits));
        signUp();
        // The roles swap here: Pat is a user and must be left out, while Nia is not a user and is
        // the only row.
        FakeContactsProvider.install(new String[]{"Nia Nouser", digits, null}, new String[]{"Pat Friend", userDigits, null});
        start();
        ((ViewPager) activity.findViewById(R.id.add_friends_view_pager)).setCurrentItem(1, false);

        RecyclerView list = list(InviteFragment.class);
        waitFor(() -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals("Nia Nouser", ((TextView) row.findViewById(R.id.textview_first_line)).getText().toString());
        Button invite = row.findViewById(R.id.right_top_accept_image_button);
        assertEquals("Invite", invite.getText().toString());

        invite.performClick();

        // With an SMS handler, the click starts ACTION_VIEW on the sms: URI for Nia's formatted
        // number, with the invite text in sms_body.
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("sms:" + phone(digits), sms.getData().toString());
        assertTrue(sms.getStringExtra("sms_body").startsWith("Join me on Drunk Mode"));
    }

    @Test
    public void failedFriendRequestIsReported() throws Exception {
        String digits = randomDigits();
        ParseUser friend = signUpWithPhone(phone(digits));
        ParseUser me = signUp();
        FakeContactsProvider.install(new String[]{"Pat Friend", "+1 " + digits, null});
        start();
        RecyclerView list = list(AddFriendsFragment.class);
        waitFor(() -> list.getChildCount() == 1);
        // the friend leaves the app meanwhile
        logIn(friend);
        // The deletion runs as the friend, so the test logs back in as me before clicking. The
        // request then targets a deleted user and must fail with a toast.
        ParseUser.getCurrentUser().delete();
        logIn(me);

        list.getChildAt(0).findViewById(R.id.right_top_accept_image_button).performClick();

        // The failure is reported asynchronously, so the latest toast is polled.
        waitFor(() -> "Friend request could not be made at this time.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void inviteWithoutSmsAppOffersShareSheet() throws Exception {
        signUp();
        FakeContactsProvider.install(new String[]{"Nia Nouser", randomDigits(), null});
        start();
        ((ViewPager) activity.findViewById(R.id.add_friends_view_pager)).setCurrentItem(1, false);
        RecyclerView list = list(InviteFragment.class);
        waitFor(() -> list.getChildCount() == 1);
        // no app handles sms: here, only the system's share sheet is there
        ComponentName chooser = new ComponentName("android", "com.android.internal.app.ChooserActivity");
        IntentFilter chooserFilter = new IntentFilter(Intent.ACTION_CHOOSER);
        chooserFilter.addCategory(Intent.CATEGORY_DEFAULT);
        // The chooser is registered, and checkActivities(true) makes starting an intent with no
        // handler throw, so only the share-sheet path can succeed.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(chooser);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(chooser, chooserFilter);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        list.getChildAt(0).findViewById(R.id.right_top_accept_image_button).performClick();

        // The started intent is the chooser, which wraps in EXTRA_INTENT a share intent whose
        // EXTRA_TEXT holds the invite.
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
                .startsWith("Join me on Drunk Mode"));
    }

    private void start() {
        // setup() takes the activity through create, start and resume; idle() then runs before any
        // views are read.
        controller = Robolectric.buildActivity(FriendRequestActivity.class).setup();
        idle();
        activity = controller.get();
    }

    /** The friend list of the pager's tab fragment of that class. */
    private RecyclerView list(Class<? extends Fragment> type) {
        // Matches on the exact class and not on subclasses. getView() is the tab's inflated
        // layout, and an AssertionError names the class when no such fragment is in the manager.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.getClass() == type) {
                return fragment.getView().findViewById(R.id.recycler_view_friends_list);
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }
}
