package com.zenmeno.drunkmodenew;

import static com.zenmeno.drunkmodenew.TestFixture.acceptRequest;
import static com.zenmeno.drunkmodenew.TestFixture.endSessionOnServer;
import static com.zenmeno.drunkmodenew.TestFixture.idle;
import static com.zenmeno.drunkmodenew.TestFixture.listOf;
import static com.zenmeno.drunkmodenew.TestFixture.nextStartedService;
import static com.zenmeno.drunkmodenew.TestFixture.phone;
import static com.zenmeno.drunkmodenew.TestFixture.randomDigits;
import static com.zenmeno.drunkmodenew.TestFixture.requestsTo;
import static com.zenmeno.drunkmodenew.TestFixture.signUp;
import static com.zenmeno.drunkmodenew.TestFixture.signUpWithPhone;
import static com.zenmeno.drunkmodenew.TestFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseTestReset;
import com.parse.ParseUser;
import com.zenmeno.drunkmodenew.blockcontact.FakeContactsProvider;
import com.zenmeno.drunkmodenew.datamodels.ManageFriendsData;
import com.zenmeno.drunkmodenew.landingmap.MapsActivity;
import com.zenmeno.drunkmodenew.managefriends.FriendsAdapter;
import com.zenmeno.drunkmodenew.managefriends.addressbook.AddressBookFragment;
import com.zenmeno.drunkmodenew.managefriends.addressbook.FriendRequestsFragment;
import com.zenmeno.drunkmodenew.managefriends.model.FriendsListType;
import com.zenmeno.drunkmodenew.managefriends.store.FriendsDataStore;
import com.zenmeno.drunkmodenew.services.ContactsIntentService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** The "Add Drinking Buddies" screen (tabs: Facebook, address book, search) against the local parse-server. */
@RunWith(RobolectricTestRunner.class)
public class ManageFriendsActivityTest {

    private ActivityController<ManageFriendsActivity> controller;

    @After
    public void resetParse() {
        if (controller != null) {
            controller.close();
        }
        forgetAppProcess();
        ParseTestReset.reset();
    }

    @Test
    public void opensWithThreeTabsAndStartsImmediateContactsSearch() throws Exception {
        signUp();
        ManageFriendsActivity activity = start(new Intent());

        TabLayout tabs = activity.findViewById(R.id.sliding_tabs);
        String titles = "";
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles += tabs.getTabAt(i).getText() + ";";
        }
        assertEquals("Facebook;Address Book;Search;", titles);
        assertEquals("Add Drinking Buddies",
                ((TextView) activity.findViewById(R.id.manage_friends_toolbar_header)).getText().toString());
        Intent service = nextStartedService(ContactsIntentService.class);
        assertEquals(ContactsIntentService.class.getName(), service.getComponent().getClassName());
        assertTrue(service.getBooleanExtra("runSearchImmediately", false));
    }

    @Test
    public void loadsTrustedFriendsAndPendingRequests() throws Exception {
        String[] asking = requestsTo(signUp(), 2);
        acceptRequest(asking[0]);

        start(new Intent());

        waitFor(() -> ManageFriendsActivity.friendsStore.getTrustedFriendsState() != null
                && ManageFriendsActivity.friendsStore.getPendingRequestsState() != null);
        FriendsDataStore store = ManageFriendsActivity.friendsStore;
        assertEquals(asking[0], store.getTrustedFriendsState().getFriends().get(0).getUsername());
        assertEquals(1, store.getPendingRequestsState().getFriends().size());
        assertEquals(asking[1], store.getPendingRequestsState().getFriends().get(0).getUsername());
    }

    @Test
    public void shareButtonOpensChooserWithUsernameInLink() throws Exception {
        String me = signUp().getUsername();
        ManageFriendsActivity activity = start(new Intent());

        activity.findViewById(R.id.manage_friends_button_share_drunk_mode).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("username is " + me + ":"));
    }

    @Test
    public void upGoesToMapAndBackFromNotificationGoesToFriendsList() throws Exception {
        signUp();
        ManageFriendsActivity activity = start(new Intent());
        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
        assertEquals(MapsActivity.class, Class.forName(NavUtils.getParentActivityName(activity)));
        controller.close();

        activity = start(new Intent().putExtra("wherefrom", "service"));
        activity.onBackPressed();
        assertEquals(TrustedPendingFriendsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void addressBookTabListsContactsThatUseTheAppHoldSendsRequestAndListIsKept() throws Exception {
        String digits = randomDigits();
        String friend = signUpWithPhone(phone(digits)).getUsername();
        String me = signUp().getUsername();
        // written on the phone in another form than on the server
        FakeContactsProvider.install(new String[]{"Pat Friend", "+1 " + digits.substring(0, 3) + "-"
                + digits.substring(3, 6) + "-" + digits.substring(6), null});
        ManageFriendsActivity activity = start(new Intent());
        Robolectric.buildIntentService(ContactsIntentService.class, nextStartedService(ContactsIntentService.class))
                .create().handleIntent();

        ListView list = tab(activity, AddressBookFragment.class).findViewById(R.id.list_view_in_frag);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Pat Friend", ((TextView) row.findViewById(R.id.textview_first_line)).getText().toString());
        assertEquals(phone(digits), ((TextView) row.findViewById(R.id.textview_second_line)).getText().toString());
        assertEquals(friend, ((TextView) row.findViewById(R.id.textview_third_line)).getText().toString());

        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        waitFor(() -> "Username was successful sent a request!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("[\"" + me + "\"]", listOf("findMyDrunk_requests", "requests", friend));

        // the saved list (not the status of the send) is shown again when the app process restarts
        controller.close();
        forgetAppProcess();
        ListView restored = tab(start(new Intent()), AddressBookFragment.class).findViewById(R.id.list_view_in_frag);
        assertEquals(friend, ((FriendsAdapter) restored.getAdapter()).getItems().get(0).getUsername());
    }

    @Test
    public void trustedRowSwitchIsStoredUnderTheUsernameAndRebindingLeavesOtherFriendsAlone() throws Exception {
        signUp();
        ManageFriendsActivity activity = start(new Intent());
        ArrayList<ManageFriendsData> rows = new ArrayList<>();
        for (String name : new String[]{"amy", "bob"}) {
            rows.add(new ManageFriendsData());
            rows.get(rows.size() - 1).setUsername(name);
            rows.get(rows.size() - 1).setEmail(name + "@example.com");
        }
        FriendsAdapter adapter = new FriendsAdapter(activity, R.layout.listview_row_with_imagebutton, rows,
                FriendsListType.TrustedFriendsEvent);
        ListView parent = new ListView(activity);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

        View row = adapter.getView(0, null, parent);
        ((SwitchCompat) row.findViewById(R.id.right_switchcompat)).setChecked(false);
        assertEquals(10, prefs.getInt("amydontshow", -1));

        // the row is reused for bob, who is still shown on the map
        adapter.getView(1, row, parent);
        assertTrue(((SwitchCompat) row.findViewById(R.id.right_switchcompat)).isChecked());
        assertEquals(10, prefs.getInt("amydontshow", -1));
        assertEquals(20, prefs.getInt("bobdontshow", -1));
    }

    @Test
    public void reusedTrustedAndPendingRowsShowTheLogoForAFriendWithoutPhoto() throws Exception {
        signUp();
        ManageFriendsActivity activity = start(new Intent());
        for (FriendsListType type : new FriendsListType[]{FriendsListType.TrustedFriendsEvent,
                FriendsListType.PendingRequestsEvent}) {
            ArrayList<ManageFriendsData> rows = new ArrayList<>();
            for (String name : new String[]{"amy", "bob"}) {
                rows.add(new ManageFriendsData());
                rows.get(rows.size() - 1).setUsername(name);
            }
            rows.get(0).setPhotoUrl("http://localhost:1337/parse/files/drunkmode/amy.png");
            FriendsAdapter adapter = new FriendsAdapter(activity, R.layout.listview_row_with_imagebutton, rows, type);
            ListView parent = new ListView(activity);

            View row = adapter.getView(0, null, parent);
            adapter.getView(1, row, parent);
            ImageView photo = row.findViewById(R.id.left_image_view_in_row_photo);
            assertTrue(type + " row shows no logo", photo.getDrawable() != null
                    && shadowOf(photo.getDrawable()).getCreatedFromResId() == R.drawable.drunk_mode_app_logo_small);
        }
    }

    @Test
    public void searchTabSendsRequestToTypedUsername() throws Exception {
        String friend = signUp().getUsername();
        String me = signUp().getUsername();
        ManageFriendsActivity activity = start(new Intent());
        ((ViewPager) activity.findViewById(R.id.sliding_tabs_pager)).setCurrentItem(2, false);
        idle();
        EditText input = activity.findViewById(R.id.search_friends_username_edittext);
        Button send = activity.findViewById(R.id.search_friends_button);
        ListView list = activity.findViewById(R.id.search_friends_list_view_in_frag);

        input.setText("abc");
        send.performClick();
        assertEquals("Please enter an actual username", ShadowToast.getTextOfLatestToast());

        input.setText(friend + "x");
        send.performClick();
        waitFor(() -> "That username does not exist on Drunk Mode. Check your spelling or invite them."
                .equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("There is no user that matches that username.",
                ((FriendsAdapter) list.getAdapter()).getItems().get(0).getUsername());

        input.setText(friend);
        send.performClick();
        assertEquals("", input.getText().toString());
        waitFor(() -> ("[\"" + me + "\"]").equals(listOf("findMyDrunk_requests", "requests", friend)));
        waitFor(() -> ("A friend request was successfully sent to " + friend + "!")
                .equals(ShadowToast.getTextOfLatestToast()));

        endSessionOnServer();
        input.setText(friend);
        send.performClick();
        waitFor(() -> "Try again later.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void pendingRowAcceptAndDenyButtonsAnswerTheRequests() throws Exception {
        String me = signUp().getUsername();
        String[] asking = requestsTo(ParseUser.getCurrentUser(), 2);
        ManageFriendsActivity activity = start(new Intent());
        ArrayList<ManageFriendsData> rows = new ArrayList<>();
        for (String name : asking) {
            rows.add(new ManageFriendsData());
            rows.get(rows.size() - 1).setUsername(name);
        }
        FriendsAdapter adapter = new FriendsAdapter(activity, R.layout.listview_row_with_imagebutton, rows,
                FriendsListType.PendingRequestsEvent);
        ListView parent = new ListView(activity);

        View acceptButton = adapter.getView(0, null, parent).findViewById(R.id.right_top_accept_image_button);
        assertEquals(View.VISIBLE, acceptButton.getVisibility());
        acceptButton.performClick();
        waitFor(() -> listOf("findMyDrunk_accepted", "accepted", me).equals("[\"" + asking[0] + "\"]"));

        adapter.getView(1, null, parent).findViewById(R.id.right_bottom_deny_image_button).performClick();
        assertEquals(1, adapter.getCount());
        waitFor(() -> "[]".equals(listOf("findMyDrunk_requests", "requests", me)));
        assertEquals("[\"" + asking[0] + "\"]", listOf("findMyDrunk_accepted", "accepted", me));
    }

    @Test
    public void facebookTabAsksUnlinkedUserToLogIn() throws Exception {
        signUp();
        ManageFriendsActivity activity = start(new Intent());
        View tab = tab(activity, FriendRequestsFragment.class);
        View login = tab.findViewById(R.id.custom_facebook_login_share);
        assertEquals(View.GONE, tab.findViewById(R.id.list_view_in_frag).getVisibility());
        assertEquals(View.VISIBLE, login.getVisibility());

        login.performClick();
        idle();
        // Facebook's login screen is started to link the account (not run here: it talks to Facebook)
        assertEquals("com.facebook.FacebookActivity",
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    private ManageFriendsActivity start(Intent intent) {
        controller = Robolectric.buildActivity(ManageFriendsActivity.class,
                intent.setClass(RuntimeEnvironment.getApplication(), ManageFriendsActivity.class)).setup();
        idle();
        return controller.get();
    }

    /** Drops what the screen keeps in statics, as the end of the app's process does. */
    private static void forgetAppProcess() {
        ManageFriendsActivity.friendsStore = null;
        ManageFriendsActivity.contactsServiceStarted = false;
    }

    /** The view of the tab of that class: a child fragment of the tab pager. */
    private static View tab(ManageFriendsActivity activity, Class<?> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().findFragmentById(R.id.sample_content_fragment)
                .getChildFragmentManager().getFragments()) {
            if (fragment.getClass() == type) {
                return fragment.getView();
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }
}
