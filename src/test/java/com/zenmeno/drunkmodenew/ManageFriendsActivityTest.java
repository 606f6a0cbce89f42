package com.zenmeno.drunkmodenew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseCloud;
import com.parse.ParseTestReset;
import com.parse.ParseUser;
import com.zenmeno.drunkmodenew.datamodels.ManageFriendsData;
import com.zenmeno.drunkmodenew.landingmap.MapsActivity;
import com.zenmeno.drunkmodenew.managefriends.ContactsProviderFixture;
import com.zenmeno.drunkmodenew.managefriends.FriendsAdapter;
import com.zenmeno.drunkmodenew.managefriends.addressbook.AddressBookFragment;
import com.zenmeno.drunkmodenew.managefriends.addressbook.FriendRequestsFragment;
import com.zenmeno.drunkmodenew.managefriends.model.FriendsListType;
import com.zenmeno.drunkmodenew.services.ContactsIntentService;

import org.json.JSONObject;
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
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * The "Add Drinking Buddies" screen against the local parse-server: its tabs (Facebook, address book,
 * search), share button, navigation, the friend lists it loads and the requests its rows send.
 */
@RunWith(RobolectricTestRunner.class)
public class ManageFriendsActivityTest {

    private ActivityController<ManageFriendsActivity> controller;

    @After
    public void resetParse() {
        if (controller != null) {
            controller.close();
        }
        ManageFriendsActivity.friendsStore = null;
        ManageFriendsActivity.contactsServiceStarted = false;
        ParseTestReset.reset();
    }

    @Test
    public void opensWithThreeTabsAndStartsImmediateContactsSearch() throws Exception {
        signUp(null);
        ManageFriendsActivity activity = start(new Intent());

        TabLayout tabs = activity.findViewById(R.id.sliding_tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Facebook", tabs.getTabAt(0).getText().toString());
        assertEquals("Address Book", tabs.getTabAt(1).getText().toString());
        assertEquals("Search", tabs.getTabAt(2).getText().toString());
        assertEquals("Share with friends",
                ((Button) activity.findViewById(R.id.manage_friends_button_share_drunk_mode)).getText().toString());
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(ContactsIntentService.class.getName(), service.getComponent().getClassName());
        assertTrue(service.getBooleanExtra("runSearchImmediately", false));
    }

    @Test
    public void loadsTrustedFriendsAndPendingRequests() throws Exception {
        ParseUser me = signUp(null);
        String trusted = signUp(null).getUsername();
        ParseCloud.callFunction("sendFriendRequest", Collections.singletonMap("acceptorUsername", me.getUsername()));
        String asking = signUp(null).getUsername();
        ParseCloud.callFunction("sendFriendRequest", Collections.singletonMap("acceptorUsername", me.getUsername()));
        ParseUser.logIn(me.getUsername(), "pw");
        ParseCloud.callFunction("acceptFriendRequest", Collections.singletonMap("requesterUsername", trusted));

        start(new Intent());

        waitFor(() -> ManageFriendsActivity.friendsStore.getTrustedFriendsState() != null
                && ManageFriendsActivity.friendsStore.getPendingRequestsState() != null);
        assertEquals(trusted, ManageFriendsActivity.friendsStore.getTrustedFriendsState().getFriends().get(0).getUsername());
        assertEquals(1, ManageFriendsActivity.friendsStore.getPendingRequestsState().getFriends().size());
        assertEquals(asking, ManageFriendsActivity.friendsStore.getPendingRequestsState().getFriends().get(0).getUsername());
    }

    @Test
    public void shareButtonOpensChooserWithUsernameInLink() throws Exception {
        String me = signUp(null).getUsername();
        ManageFriendsActivity activity = start(new Intent());

        activity.findViewById(R.id.manage_friends_button_share_drunk_mode).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("username is " + me + ":"));
    }

    @Test
    public void upGoesToMapAndBackFromNotificationGoesToFriendsList() throws Exception {
        signUp(null);
        ManageFriendsActivity activity = start(new Intent());
        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
        assertEquals(MapsActivity.class.getName(), NavUtils.getParentActivityIntent(activity).getComponent().getClassName());
        controller.close();

        activity = start(new Intent().putExtra("wherefrom", "service"));
        activity.onBackPressed();
        assertEquals(TrustedPendingFriendsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void addressBookTabListsContactsThatUseTheAppAndHoldSendsRequest() throws Exception {
        String digits = String.format("5%09d", Math.floorMod(new Random().nextLong(), 1000000000L));
        String phone = "(" + digits.substring(0, 3) + ") " + digits.substring(3, 6) + "-" + digits.substring(6);
        String friend = signUp(phone).getUsername();
        String me = signUp(null).getUsername();
        // stored on the phone in another form than on the server
        ContactsProviderFixture.install(new String[]{"Pat Friend", "+1 " + digits.substring(0, 3) + "-"
                + digits.substring(3, 6) + "-" + digits.substring(6), null});
        ManageFriendsActivity activity = start(new Intent());
        Robolectric.buildIntentService(ContactsIntentService.class, shadowOf(activity).getNextStartedService())
                .create().handleIntent();
        ((ViewPager) activity.findViewById(R.id.sliding_tabs_pager)).setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = tab(activity, AddressBookFragment.class).findViewById(R.id.list_view_in_frag);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals(friend, ((FriendsAdapter) list.getAdapter()).getItems().get(0).getUsername());
        assertEquals(phone, ((FriendsAdapter) list.getAdapter()).getItems().get(0).getPhonenumber());

        View rowView = list.getAdapter().getView(0, null, list);
        assertEquals("Pat Friend", ((TextView) rowView.findViewById(R.id.textview_first_line)).getText().toString());
        list.getOnItemLongClickListener().onItemLongClick(list, rowView, 0, 0);

        waitFor(() -> "Username was successful sent a request!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("[\"" + me + "\"]", listOf("findMyDrunk_requests", "requests", friend));
        // the status of the send must not replace the saved contact list
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity)
                .getString("manage_friends_data_list_class", "").contains(friend));
    }

    @Test
    public void searchTabSendsRequestToTypedUsername() throws Exception {
        String friend = signUp(null).getUsername();
        String me = signUp(null).getUsername();
        ManageFriendsActivity activity = start(new Intent());
        ((ViewPager) activity.findViewById(R.id.sliding_tabs_pager)).setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        EditText input = activity.findViewById(R.id.search_friends_username_edittext);
        Button send = activity.findViewById(R.id.search_friends_button);

        input.setText("abc");
        send.performClick();
        assertEquals("Please enter an actual username", ShadowToast.getTextOfLatestToast());

        input.setText(friend);
        send.performClick();
        assertEquals("", input.getText().toString());
        waitFor(() -> ("A friend request was successfully sent to " + friend + "!")
                .equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("[\"" + me + "\"]", listOf("findMyDrunk_requests", "requests", friend));
    }

    @Test
    public void pendingRowAcceptAndDenyButtonsAnswerTheRequests() throws Exception {
        ParseUser me = signUp(null);
        String accepted = signUp(null).getUsername();
        ParseCloud.callFunction("sendFriendRequest", Collections.singletonMap("acceptorUsername", me.getUsername()));
        String denied = signUp(null).getUsername();
        ParseCloud.callFunction("sendFriendRequest", Collections.singletonMap("acceptorUsername", me.getUsername()));
        ParseUser.logIn(me.getUsername(), "pw");
        ManageFriendsActivity activity = start(new Intent());
        ArrayList<ManageFriendsData> rows = new ArrayList<>();
        for (String name : new String[]{accepted, denied}) {
            ManageFriendsData row = new ManageFriendsData();
            row.setUsername(name);
            rows.add(row);
        }
        FriendsAdapter adapter = new FriendsAdapter(activity, R.layout.listview_row_with_imagebutton, rows,
                FriendsListType.PendingRequestsEvent);
        ListView parent = new ListView(activity);

        View acceptButton = adapter.getView(0, null, parent).findViewById(R.id.right_top_accept_image_button);
        assertEquals(View.VISIBLE, acceptButton.getVisibility());
        acceptButton.performClick();
        waitFor(() -> listOf("findMyDrunk_accepted", "accepted", me.getUsername()).contains(accepted));

        adapter.getView(1, null, parent).findViewById(R.id.right_bottom_deny_image_button).performClick();
        assertEquals(1, adapter.getCount());
        waitFor(() -> "[]".equals(listOf("findMyDrunk_requests", "requests", me.getUsername())));
        assertFalse(listOf("findMyDrunk_accepted", "accepted", me.getUsername()).contains(denied));
    }

    @Test
    public void facebookTabAsksUnlinkedUserToLogIn() throws Exception {
        signUp(null);
        ManageFriendsActivity activity = start(new Intent());

        View tab = tab(activity, FriendRequestsFragment.class);
        ListView list = tab.findViewById(R.id.list_view_in_frag);
        View login = tab.findViewById(R.id.custom_facebook_login_share);
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, login.getVisibility());
        login.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the Facebook login screen is started (and left unrun: it would talk to Facebook's servers)
        assertEquals("com.facebook.FacebookActivity",
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    private ManageFriendsActivity start(Intent intent) {
        controller = Robolectric.buildActivity(ManageFriendsActivity.class,
                intent.setClass(RuntimeEnvironment.getApplication(), ManageFriendsActivity.class)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** The view of the tab fragment of that class (the tabs live in the tab pager's child fragments). */
    private static View tab(ManageFriendsActivity activity, Class<?> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().findFragmentById(R.id.sample_content_fragment)
                .getChildFragmentManager().getFragments()) {
            if (fragment.getClass() == type) {
                return fragment.getView();
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    private static ParseUser signUp(String phone) throws Exception {
        ParseUser user = new ParseUser();
        String name = "mf" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        user.setUsername(name);
        user.setPassword("pw");
        user.setEmail(name + "@example.com");
        if (phone != null) {
            user.put("phoneNumber", phone);
        }
        user.signUp();
        return user;
    }

    /** A field of the user's row in a list class, read with the master key. */
    static String listOf(String className, String field, String username) throws Exception {
        URL url = new URL("http://localhost:1337/parse/classes/" + className + "?where="
                + URLEncoder.encode("{\"username\":\"" + username + "\"}", "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestProperty("X-Parse-Application-Id", "drunkmode");
        connection.setRequestProperty("X-Parse-Master-Key", "drunkmode-master-key");
        try (Scanner body = new Scanner(connection.getInputStream(), "UTF-8")) {
            return new JSONObject(body.useDelimiter("\\A").next()).getJSONArray("results").getJSONObject(0)
                    .getJSONArray(field).toString();
        }
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }
}
