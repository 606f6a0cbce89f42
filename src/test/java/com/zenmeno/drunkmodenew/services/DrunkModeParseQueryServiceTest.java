package com.zenmeno.drunkmodenew.services;

import static com.zenmeno.drunkmodenew.TestFixture.nextStartedService;
import static com.zenmeno.drunkmodenew.TestFixture.requestsTo;
import static com.zenmeno.drunkmodenew.TestFixture.signUp;
import static com.zenmeno.drunkmodenew.TestFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.parse.ParseTestReset;
import com.zenmeno.drunkmodenew.ManageFriendsActivity;
import com.zenmeno.drunkmodenew.managefriends.model.PendingRequestsState;
import com.zenmeno.drunkmodenew.receivers.PendingRequestsSetAlarmReceiver;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

/** The hourly poll for pending friend requests that the alarm receiver starts. */
@RunWith(RobolectricTestRunner.class)
public class DrunkModeParseQueryServiceTest {

    private PendingRequestsState posted;

    @After
    public void resetParse() {
        EventBus.getDefault().unregister(this);
        ParseTestReset.reset();
    }

    public void onEvent(PendingRequestsState state) {
        posted = state;
    }

    @Test
    public void alarmPollNotifiesPendingRequests() throws Exception {
        String asking = requestsTo(signUp(), 1)[0];
        EventBus.getDefault().register(this);
        Application app = RuntimeEnvironment.getApplication();

        new PendingRequestsSetAlarmReceiver().onReceive(app, new Intent());
        Robolectric.buildIntentService(DrunkModeParseQueryService.class, nextStartedService(DrunkModeParseQueryService.class))
                .create().handleIntent();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        waitFor(() -> shadowOf(manager).getNotification(194450) != null && posted != null);

        Notification notification = shadowOf(manager).getNotification(194450);
        assertEquals("You have 1 waiting for you!", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent[] stack = shadowOf(notification.contentIntent).getSavedIntents();
        assertEquals(ManageFriendsActivity.class.getName(), stack[stack.length - 1].getComponent().getClassName());
        assertEquals("service", stack[stack.length - 1].getStringExtra("wherefrom"));
        assertEquals(asking, posted.getFriends().get(0).getUsername());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
