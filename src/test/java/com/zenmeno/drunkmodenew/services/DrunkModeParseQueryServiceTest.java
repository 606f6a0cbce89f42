/*
 * Drives DrunkModeParseQueryService with intents that carry a query type, the name of the event to
 * post back and an optional username. It sees the outcome through PendingRequestsState and
 * SearchState events on the default EventBus, and through the notification manager's shadow. The
 * first test follows the real path: the alarm receiver's onReceive starts the service, the started
 * intent is taken from the application and handled synchronously, and the notification's content
 * intent must open ManageFriendsActivity marked as coming from the service, with the wake lock
 * released. The other tests cover a search with no match, errors after the session ends on the
 * server, a request-list fetch filtered to one name, and a request row that lacks its list field.
 */
package com.zenmeno.drunkmodenew.services;

import static com.zenmeno.drunkmodenew.TestFixture.endSessionOnServer;
import static com.zenmeno.drunkmodenew.TestFixture.findWithMasterKey;
import static com.zenmeno.drunkmodenew.TestFixture.nextStartedService;
import static com.zenmeno.drunkmodenew.TestFixture.requestsTo;
import static com.zenmeno.drunkmodenew.TestFixture.signUp;
import static com.zenmeno.drunkmodenew.TestFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.parse.ParseTestReset;
import com.parse.ParseUser;
import com.zenmeno.drunkmodenew.ManageFriendsActivity;
import com.zenmeno.drunkmodenew.managefriends.model.PendingRequestResult;
import com.zenmeno.drunkmodenew.managefriends.model.PendingRequestsState;
import com.zenmeno.drunkmodenew.managefriends.model.SearchResult;
import com.zenmeno.drunkmodenew.managefriends.model.SearchState;
import com.zenmeno.drunkmodenew.receivers.PendingRequestsSetAlarmReceiver;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** The hourly poll for pending friend requests that the alarm receiver starts. */
@RunWith(RobolectricTestRunner.class)
public class DrunkModeParseQueryServiceTest {

    /**
     * Holds the last PendingRequestsState delivered; it stays null until the service posts one.
     */
    private PendingRequestsState posted;
    /**
     * Holds the last SearchState delivered; a test sets it back to null before a second query it
     * needs to wait on.
     */
    private SearchState searched;

    @After
    public void resetParse() {
        EventBus.getDefault().unregister(this);
        ParseTestReset.reset();
    }

    /**
     * EventBus chooses between the two onEvent overloads by the event's parameter type.
     */
    public void onEvent(PendingRequestsState state) {
        posted = state;
    }

    public void onEvent(SearchState state) {
        searched = state;
    }

    @Test
    public void alarmPollNotifiesPendingRequests() throws Exception {
        // requestsTo returns the usernames expected in the new user's pending request list; here
        // there is only one.
        String asking = requestsTo(signUp(), 1)[0];
        EventBus.getDefault().register(this);
        Application app = RuntimeEnvironment.getApplication();

        // The receiver is given an empty intent. nextStartedService then takes the intent it
        // started, so the service runs on exactly what the receiver sent.
        new PendingRequestsSetAlarmReceiver().onReceive(app, new Intent());
        Robolectric.buildIntentService(DrunkModeParseQueryService.class, nextStartedService(DrunkModeParseQueryService.class))
                .create().handleIntent();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // The notification and the event can arrive in either order, so the wait is on both.
        waitFor(() -> shadowOf(manager).getNotification(194450) != null && posted != null);

        Notification notification = shadowOf(manager).getNotification(194450);
        assertEquals("You have 1 waiting for you!", notification.extras.getString(Notification.EXTRA_TEXT));
        // getSavedIntents returns the stack the PendingIntent was built from, and its last element
        // is the activity that opens on tap.
        Intent[] stack = shadowOf(notification.contentIntent).getSavedIntents();
        assertEquals(ManageFriendsActivity.class.getName(), stack[stack.length - 1].getComponent().getClassName());
        assertEquals("service", stack[stack.length - 1].getStringExtra("wherefrom"));
        assertEquals(asking, posted.getFriends().get(0).getUsername());
        // The latest wake lock created must no longer be held once the poll has finished.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void searchForUnknownUsernameReportsNoMatch() throws Exception {
        String me = signUp().getUsername();
        EventBus.getDefault().register(this);

        // Adding "x" to the user's own name gives a name no user is expected to have.
        query("Search_For_Username", "SearchFriendsEvent", me + "x");

        waitFor(() -> searched != null);
        assertEquals(SearchResult.No_matching_users_to_display, searched.getResult());
    }

    @Test
    public void failedQueriesReportAnError() throws Exception {
        String me = signUp().getUsername();
        // Every query below then fails on the server with a session error.
        endSessionOnServer();
        EventBus.getDefault().register(this);

        query("Search_For_Username", "SearchFriendsEvent", me);
        waitFor(() -> searched != null);
        assertEquals(SearchResult.Error_occurred, searched.getResult());

        // No username is needed for the pending-list query, so the extra is stored as null.
        query("Get_Usernames_In_Request_List", "PendingRequestsEvent", null);
        waitFor(() -> posted != null);
        assertEquals(PendingRequestResult.Dont_remove_username_and_report_error, posted.getState());
        // A failed poll must not post the pending-requests notification.
        assertNull(shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class))
                .getNotification(194450));
    }

    @Test
    public void requestListFetchForSearchListsOnlyTheSearchedName() throws Exception {
        String[] asking = requestsTo(signUp(), 2);
        EventBus.getDefault().register(this);

        // With SearchFriendsEvent as the return type, the request-list query reports only the
        // entry named by the username extra.
        query("Get_Usernames_In_Request_List", "SearchFriendsEvent", asking[1]);
        waitFor(() -> searched != null);
        assertEquals(SearchResult.Notify_friends_request_was_sent, searched.getResult());
        assertEquals(1, searched.getFriends().size());
        assertEquals(asking[1], searched.getFriends().get(0).getUsername());

        // Resetting this makes waitFor wait for the second query's event instead of the first
        // one's.
        searched = null;
        query("Get_Usernames_In_Request_List", "SearchFriendsEvent", asking[1] + "x");
        waitFor(() -> searched != null);
        assertEquals(SearchResult.No_matching_users_to_display, searched.getResult());
        // A filtered fetch with no match carries an empty list, not null.
        assertEquals(0, searched.getFriends().size());
    }

    @Test
    public void requestRowWithoutItsListYetIsReadAsEmpty() throws Exception {
        ParseUser me = signUp();
        // a row as the backend may hold it before the first request arrives
        String row = findWithMasterKey("findMyDrunk_requests", new JSONObject().put("username", me.getUsername()))
                .getString("objectId");
        // The Delete operation drops the requests field from the row entirely, so the row has no
        // list at all.
        sendWithMasterKey("PUT", "classes/findMyDrunk_requests/" + row, "{\"requests\":{\"__op\":\"Delete\"}}");
        EventBus.getDefault().register(this);

        // The first query runs on the row with no list; a request then arrives, and the second
        // query must list it.
        query("Get_Usernames_In_Request_List", "PendingRequestsEvent", null);
        String asking = requestsTo(me, 1)[0];
        query("Get_Usernames_In_Request_List", "PendingRequestsEvent", null);

        // posted holds the latest event, so this checks the result of the second query.
        waitFor(() -> posted != null);
        assertEquals(asking, posted.getFriends().get(0).getUsername());
    }

    /** Runs the service on an intent as the app sends it: query type, event to return, username. */
    private static void query(String type, String returnEvent, String username) {
        // The three extras are the query type, the event name to post back, and a username that
        // may be null.
        Intent intent = new Intent("com.zenmeno.drunkmode.parsequeryservice.1985.dmode.jpt")
                .putExtra("single_parse_query_type_service_key_1985", type)
                .putExtra("single_parse_query_return_type_service_key_1985", returnEvent)
                .putExtra("single_parse_query_other_usernames_key_1985", username);
        Robolectric.buildIntentService(DrunkModeParseQueryService.class, intent).create().handleIntent();
    }

    /** A REST call to the local server with the master key. */
    private static void sendWithMasterKey(String method, String path, String body) throws Exception {
        // The path is relative to the server's REST root.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:1337/parse/" + path).openConnection();
        connection.setRequestMethod(method);
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("X-Parse-Application-Id", "drunkmode");
        connection.setRequestProperty("X-Parse-Master-Key", "drunkmode-master-key");
        // The body is sent as UTF-8 JSON; try-with-resources closes the stream before the response
        // is read.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes("UTF-8"));
        }
        // Reading the response code completes the request, and any status other than 200 fails the
        // calling test.
        assertEquals(200, connection.getResponseCode());
    }
}
