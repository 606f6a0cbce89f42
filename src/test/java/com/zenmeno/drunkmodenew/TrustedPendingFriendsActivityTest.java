/*
 * Drives TrustedPendingFriendsActivity under Robolectric against a running Parse server. Each test
 * creates users and friend requests through TestFixture, starts the activity with start(), then
 * polls with waitFor until the expandable list matches the server, because loading and the Accept
 * and Deny calls finish asynchronously. The helpers headers() and row() look only at the child
 * views currently laid out in the ExpandableListView, so a row scrolled off screen counts as
 * absent. Server results are read with listOf from the signed-up user's findMyDrunk_requests and
 * findMyDrunk_accepted lists. The teardown closes the activity, clears the static friendsStore and
 * resets Parse, so no state carries into the next test.
 */
package com.zenmeno.drunkmodenew;

import static com.zenmeno.drunkmodenew.TestFixture.acceptRequest;
import static com.zenmeno.drunkmodenew.TestFixture.idle;
import static com.zenmeno.drunkmodenew.TestFixture.listOf;
import static com.zenmeno.drunkmodenew.TestFixture.requestsTo;
import static com.zenmeno.drunkmodenew.TestFixture.signUp;
import static com.zenmeno.drunkmodenew.TestFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.parse.ParseCloud;
import com.parse.ParseTestReset;
import com.parse.ParseUser;
import com.zenmeno.drunkmodenew.datamodels.ManageFriendsData;
import com.zenmeno.drunkmodenew.friends.FriendRequestActivity;
import com.zenmeno.drunkmodenew.managefriends.model.FriendsListType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * The pending / trusted friends screen against the local parse-server: its two lists, the Accept and Deny
 * buttons of a pending row, INVITE ALL, the show-on-map switch, sharing and the add-friends button.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp") // tall enough to show both groups without scrolling
public class TrustedPendingFriendsActivityTest {

    /**
     * Set only by start(); it is still null when a test fails before start, which is why the
     * teardown checks it.
     */
    private ActivityController<TrustedPendingFriendsActivity> controller;
    /**
     * Taken from the controller after the main looper has drained; headers() and row() read their
     * views from it.
     */
    private TrustedPendingFriendsActivity activity;

    @After
    public void resetParse() {
        if (controller != null) {
            controller.close();
        }
        // friendsStore is static on the activity, so clearing it keeps the next test from starting
        // with this test's data.
        TrustedPendingFriendsActivity.friendsStore = null;
        ParseTestReset.reset();
    }

    @Test
    public void showsPendingRequestWithAcceptDenyAndTrustedFriend() throws Exception {
        String[] trustedAndAsking = startWithTrustedFriendAndRequest();
        String trusted = trustedAndAsking[0];
        String asking = trustedAndAsking[1];

        // The headers and both rows can appear after separate server replies, so all three are
        // polled together; the header list is in screen order, so the pending group must come
        // before the trusted group.
        waitFor(() -> headers().equals(Arrays.asList("1 Pending", "1 Trusted")) && row(asking) != null && row(trusted) != null);

        // A pending row shows both Accept and Deny.
        assertEquals(View.VISIBLE, row(asking).findViewById(R.id.right_top_accept_image_button).getVisibility());
        assertEquals(View.VISIBLE, row(asking).findViewById(R.id.right_bottom_deny_image_button).getVisibility());
        // A trusted row hides Accept with INVISIBLE rather than GONE, so the row keeps its layout.
        assertEquals(View.INVISIBLE, row(trusted).findViewById(R.id.right_top_accept_image_button).getVisibility());
        // INVITE ALL is shown while a request is pending; the accept test checks that it becomes
        // GONE at zero.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.invite_all_pending_button).getVisibility());
    }

    @Test
    public void acceptMovesRequesterToTrusted() throws Exception {
        ParseUser me = signUp();
        String asking = startWithRequestTo(me);

        // The server call is asynchronous, so nothing is asserted until waitFor sees the row move.
        row(asking).findViewById(R.id.right_top_accept_image_button).performClick();

        // The same username now sits under Trusted with Accept hidden; row() finds it again
        // because it matches on text, not on a view saved earlier.
        waitFor(() -> headers().equals(Arrays.asList("0 Pending", "1 Trusted"))
                && row(asking).findViewById(R.id.right_top_accept_image_button).getVisibility() == View.INVISIBLE);
        // listOf returns the server list as JSON text, so a single accepted name reads as ["name"]
        // and an emptied list reads as [].
        assertEquals("[\"" + asking + "\"]", listOf("findMyDrunk_accepted", "accepted", me.getUsername()));
        assertEquals("[]", listOf("findMyDrunk_requests", "requests", me.getUsername()));
        // With no requests left the button is GONE, unlike the accept image, which is only
        // INVISIBLE.
        assertEquals(View.GONE, activity.findViewById(R.id.invite_all_pending_button).getVisibility());
    }

    @Test
    public void denyRemovesRequestWithoutTrusting() throws Exception {
        ParseUser me = signUp();
        String asking = startWithRequestTo(me);

        row(asking).findViewById(R.id.right_bottom_deny_image_button).performClick();

        // Deny drops the row completely: both counts fall to zero and row() returns null because
        // no laid-out row carries the name.
        waitFor(() -> headers().equals(Arrays.asList("0 Pending", "0 Trusted")) && row(asking) == null);
        // Both lists are empty, so the requester is neither pending nor trusted.
        assertEquals("[]", listOf("findMyDrunk_requests", "requests", me.getUsername()));
        assertEquals("[]", listOf("findMyDrunk_accepted", "accepted", me.getUsername()));
    }

    @Test
    public void acceptOfRequestNoLongerPendingReportsError() throws Exception {
        ParseUser me = signUp();
        String asking = startWithRequestTo(me);
        // answered meanwhile (e.g. on another device)
        ParseCloud.callFunction("denyFriendRequest", Collections.singletonMap("deniedUsername", asking));

        // The row is still on screen from before the deny, so this click reaches a request the
        // server no longer holds.
        row(asking).findViewById(R.id.right_top_accept_image_button).performClick();

        // The failure is judged only by the toast text, and waitFor polls because the error
        // arrives asynchronously.
        waitFor(() -> "Friend request could not be made at this time. Try again later."
                .equals(ShadowToast.getTextOfLatestToast()));
        // The failed accept must not have added the requester to the accepted list.
        assertEquals("[]", listOf("findMyDrunk_accepted", "accepted", me.getUsername()));
    }

    @Test
    public void inviteAllNeedsLongPressAndAcceptsEveryPendingRequest() throws Exception {
        ParseUser me = signUp();
        String[] asking = requestsTo(me, 2);
        String first = asking[0];
        String second = asking[1];
        start();
        waitFor(() -> row(first) != null && row(second) != null);
        View inviteAll = activity.findViewById(R.id.invite_all_pending_button);

        // A plain click only shows the hint toast and accepts nothing.
        inviteAll.performClick();
        assertEquals("Touch and hold INVITE ALL", ShadowToast.getTextOfLatestToast());
        // performLongClick returns true only when a long-click listener handled the press.
        assertTrue(inviteAll.performLongClick());

        // the accepts run in parallel, so the list may show some of them late: the server decides
        waitFor(() -> "[]".equals(listOf("findMyDrunk_requests", "requests", me.getUsername())));
        // contains is used instead of equality because parallel accepts may store the two names in
        // either order.
        String accepted = listOf("findMyDrunk_accepted", "accepted", me.getUsername());
        assertTrue(accepted.contains(first) && accepted.contains(second));
    }

    @Test
    public void showOnMapSwitchStoresChoiceForThatTrustedFriend() throws Exception {
        String[] trustedAndAsking = startWithTrustedFriendAndRequest();
        String trusted = trustedAndAsking[0];
        String asking = trustedAndAsking[1];
        // The switch belongs to the trusted row; the pending requester is used only to check that
        // its key is never written.
        SwitchCompat showOnMap = row(trusted).findViewById(R.id.right_switchcompat);

        showOnMap.setChecked(true);
        // The choice is stored in default shared preferences under the username plus "dontshow";
        // reading with default 0 keeps an unwritten key apart from the stored values 20 and 10.
        assertEquals(20, PreferenceManager.getDefaultSharedPreferences(activity).getInt(trusted + "dontshow", 0));
        showOnMap.setChecked(false);
        assertEquals(10, PreferenceManager.getDefaultSharedPreferences(activity).getInt(trusted + "dontshow", 0));
        // Toggling one row's switch writes only that friend's key.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).contains(asking + "dontshow"));
    }

    @Test
    public void shareSendsLinkWithUsernameAndAddButtonOpensFriendRequests() throws Exception {
        String me = signUp().getUsername();
        start();

        activity.findViewById(R.id.manage_friends_button_share_drunk_mode).performClick();
        // getNextStartedActivity removes the intent it returns, so the second call below yields
        // the add-friends intent and not this chooser again.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Only the part that carries the username is checked, so the rest of the share text is not
        // pinned by this test.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("my username is " + me + ":"));

        activity.findViewById(R.id.fab_add_friends).performClick();
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(FriendRequestActivity.class.getName(), add.getComponent().getClassName());
        // Masking with the flag checks that REORDER_TO_FRONT is set, whatever other flags the
        // intent has.
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, add.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    }

    @Test
    public void twitterRowWithoutPhotoShowsTheLogo() throws Exception {
        signUp();
        start();
        // A follower with only a username and no photo, so the row has no picture of its own to
        // load.
        ManageFriendsData follower = new ManageFriendsData();
        follower.setUsername("follower");
        HashMap<String, ArrayList<ManageFriendsData>> rows = new HashMap<>();
        rows.put("Twitter", new ArrayList<>(Collections.singletonList(follower)));
        // The adapter is built directly with one group and the TWShareWithFriendsEvent list type,
        // so the row is not affected by the activity's own lists.
        FriendsExpandableAdapter adapter = new FriendsExpandableAdapter(activity, R.layout.listview_row_with_imagebutton,
                Collections.singletonList("Twitter"), rows, FriendsListType.TWShareWithFriendsEvent);

        // A null convertView makes the adapter inflate a new row; the FrameLayout serves only as
        // the parent for inflation.
        View row = adapter.getChildView(0, 0, true, null, new FrameLayout(activity));

        // Without a photo, the photo view must still be VISIBLE, because it then shows the logo.
        assertEquals(View.VISIBLE, row.findViewById(R.id.left_image_view_in_row_photo).getVisibility());
    }

    private void start() {
        // setup() runs create, start, post-create, resume and visible in turn, and idle() then
        // drains queued main-looper work before the activity is read.
        controller = Robolectric.buildActivity(TrustedPendingFriendsActivity.class).setup();
        idle();
        activity = controller.get();
    }

    /** A new user asks me to be friends; the screen is started and shows the request: returns the requester. */
    private String startWithRequestTo(ParseUser me) throws Exception {
        String asking = requestsTo(me, 1)[0];
        start();
        // Waiting here means the caller can click the row at once.
        waitFor(() -> row(asking) != null);
        return asking;
    }

    /**
     * Signs me up; two users ask me to be friends and I accept the first; the screen is started and shows both:
     * returns {trusted, asking}.
     */
    private String[] startWithTrustedFriendAndRequest() throws Exception {
        String[] trustedAndAsking = requestsTo(signUp(), 2);
        // Both requests already exist, so accepting the first moves that user to trusted while the
        // second stays pending.
        acceptRequest(trustedAndAsking[0]);
        start();
        waitFor(() -> row(trustedAndAsking[0]) != null && row(trustedAndAsking[1]) != null);
        return trustedAndAsking;
    }

    /** The group headers shown, e.g. "1 Pending". */
    private List<String> headers() {
        List<String> headers = new ArrayList<>();
        ExpandableListView list = activity.findViewById(R.id.expandable_list_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only group header views contain lblListHeader; child rows return null and are
            // skipped.
            TextView header = list.getChildAt(i).findViewById(R.id.lblListHeader);
            if (header != null) {
                headers.add(header.getText().toString());
            }
        }
        return headers;
    }

    /** The row shown for the username (first line, or second line under a name), or null. */
    private View row(String username) {
        ExpandableListView list = activity.findViewById(R.id.expandable_list_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView first = row.findViewById(R.id.textview_first_line);
            TextView second = row.findViewById(R.id.textview_second_line);
            // A view with no first line, such as a header, is skipped; the second line is read
            // without a null check, so any view that has a first line must also have a second.
            if (first != null && (username.contentEquals(first.getText()) || username.contentEquals(second.getText()))) {
                return row;
            }
        }
        return null;
    }
}
