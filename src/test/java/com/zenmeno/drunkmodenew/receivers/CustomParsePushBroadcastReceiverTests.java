/*
 * Tests the push receivers by broadcasting Parse's receive intent and inspecting what follows:
 * notifications in the shadow NotificationManager and the services the receiver started. push()
 * drains every started service into startedServices and returns the CloudCallIntentService
 * intents. The first test runs those intents by hand, then polls the backend for the events they
 * saved. The alternative receiver is called directly through receive() and checked by the
 * notification on the channel named by its group.
 */
package com.zenmeno.drunkmodenew.receivers;

import static com.zenmeno.drunkmodenew.TestFixture.idle;
import static com.zenmeno.drunkmodenew.TestFixture.signUp;
import static com.zenmeno.drunkmodenew.TestFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.parse.ParseConfig;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseTestReset;
import com.parse.ParseUser;
import com.zenmeno.drunkmodenew.FirstLandingPageActivity;
import com.zenmeno.drunkmodenew.TrustedPendingFriendsActivity;
import com.zenmeno.drunkmodenew.services.CloudCallIntentService;
import com.zenmeno.drunkmodenew.services.GoogleApiIntentServiceConnection;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

/**
 * The Parse push receivers: the registered one (notification, reports to the cloud, control pushes) and
 * the alternative CustomParsePushBroadcastReceiverTest (an app class, hence this class's name).
 */
@RunWith(RobolectricTestRunner.class)
public class CustomParsePushBroadcastReceiverTests {

    /**
     * Every service class that push() saw started, across all pushes of one test, with '' for
     * intents without a component.
     */
    private final List<String> startedServices = new ArrayList<>();

    @After
    public void resetParse() {
        ParseTestReset.reset();
    }

    @Test
    public void pushIsShownAndReportedToTheCloud() throws Exception {
        ParseUser user = signUp();
        ParseConfig.get();

        // A plain alert must post a notification and start two cloud calls, one per function name
        // under the 'key' extra.
        List<Intent> cloudCalls = push("{\"alert\":\"Ann is home\"}");

        assertEquals("Ann is home", notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(Arrays.asList("onPushReceiveAndroid", "onReceiveAndroid"), names(cloudCalls));
        for (Intent call : cloudCalls) {
            // Robolectric only records started services, so each cloud call is run here.
            Robolectric.buildIntentService(CloudCallIntentService.class, call).create().handleIntent();
        }
        TreeSet<String> reported = new TreeSet<>();
        // Saving is asynchronous, so PushEvent rows are polled. The TreeSet keeps each function
        // name once however many polls see it, and every row must carry the alert payload.
        waitFor(() -> {
            for (ParseObject event : ParseQuery.getQuery("PushEvent").whereEqualTo("user", user).find()) {
                assertEquals("Ann is home", event.getJSONObject("payload").getString("alert"));
                reported.add(event.getString("functionName"));
            }
            return reported.size() >= 2;
        });
        assertEquals("[onPushReceiveAndroid, onReceiveAndroid]", reported.toString());
    }

    @Test
    public void controlPushesAreNotShownAsMessages() {
        // A command push shows no notification and reports only through onReceiveAndroid.
        List<Intent> cloudCalls = push("{\"alert\":\"x\",\"command\":\"refresh.parse.config\"}");
        assertTrue(notifications().isEmpty());
        assertEquals(Arrays.asList("onReceiveAndroid"), names(cloudCalls));

        shadowOf(getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // With location permission granted, the restart command starts the location service
        // connection, and this push, unlike the first, posts a notification.
        push("{\"alert\":\"Where are you?\",\"command\":\"restart.location.service\"}");
        assertEquals(1, notifications().size());
        assertTrue(startedServices.contains(GoogleApiIntentServiceConnection.class.getName()));
    }

    @Test
    public void alternativeReceiverAddsANotificationOpeningTheNamedScreen() {
        receive("{\"alert\":\"Bob asks\",\"data\":{\"title\":\"Friend request\",\"message\":\"Bob asks\","
                + "\"activityName\":\"" + TrustedPendingFriendsActivity.class.getName() + "\",\"group\":\"friends\"}}");

        Notification own = onChannel("friends");
        assertEquals("Friend request", own.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Bob asks", own.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent target = shadowOf(own.contentIntent).getSavedIntent();
        assertEquals(TrustedPendingFriendsActivity.class.getName(), target.getComponent().getClassName());
        assertNotNull(target.getStringExtra("com.parse.Data"));
        // The flags must be exactly new task plus clear task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, target.getFlags());

        // A misspelled screen name opens the launcher.
        receive("{\"data\":{\"title\":\"T\",\"message\":\"M\",\"activityName\":\"NoSuchActivity\",\"group\":\"misc\"}}");
        Intent launcher = shadowOf(onChannel("misc").contentIntent).getSavedIntent();
        // An unknown activityName falls back to FirstLandingPageActivity.
        assertEquals(FirstLandingPageActivity.class.getName(), launcher.getComponent().getClassName());
    }

    /** Broadcasts a received push as Parse does; returns the cloud-call intents it started. */
    private List<Intent> push(String json) {
        // setPackage limits the broadcast to this app's receivers, and the JSON goes in the
        // com.parse.Data extra as Parse sends it.
        getApplication().sendBroadcast(new Intent("com.parse.push.intent.RECEIVE")
                .setPackage(getApplication().getPackageName()).putExtra("com.parse.Data", json));
        idle();
        List<Intent> cloudCalls = new ArrayList<>();
        // Drains every started service; null components map to '' so the class-name check does not
        // fail on them.
        for (Intent started; (started = shadowOf(getApplication()).getNextStartedService()) != null; ) {
            String service = started.getComponent() == null ? "" : started.getComponent().getClassName();
            startedServices.add(service);
            if (service.equals(CloudCallIntentService.class.getName())) {
                cloudCalls.add(started);
            }
        }
        return cloudCalls;
    }

    private static List<String> names(List<Intent> cloudCalls) {
        List<String> names = new ArrayList<>();
        for (Intent call : cloudCalls) {
            names.add(call.getStringExtra("key"));
        }
        return names;
    }

    private static List<Notification> notifications() {
        return shadowOf(getApplication().getSystemService(NotificationManager.class)).getAllNotifications();
    }

    private static void receive(String json) {
        // onReceive is called directly, so no other receiver sees this intent.
        new CustomParsePushBroadcastReceiverTest().onReceive(getApplication(),
                new Intent("com.parse.push.intent.RECEIVE").putExtra("com.parse.Data", json));
    }

    private static Notification onChannel(String channel) {
        for (Notification notification : notifications()) {
            // In these tests the channel id is the push's group field.
            if (channel.equals(notification.getChannelId())) {
                return notification;
            }
        }
        throw new AssertionError("no notification on channel " + channel);
    }
}
