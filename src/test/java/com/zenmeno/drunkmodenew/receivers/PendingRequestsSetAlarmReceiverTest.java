/*
 * Calls setAlarm on the receiver, then reads the Robolectric alarm-manager shadow for the
 * scheduled repeating alarm and checks that the boot receiver is enabled. It then fires the
 * alarm's PendingIntent and idles the main looper. After that it scans every service the
 * application was asked to start for the one aimed at DrunkModeParseQueryService, and checks its
 * action and the two extras that name the query and the event to post back. The @After hook resets
 * Parse so the next test starts with no signed-in user.
 */
package com.zenmeno.drunkmodenew.receivers;

import static com.zenmeno.drunkmodenew.TestFixture.alarms;
import static com.zenmeno.drunkmodenew.TestFixture.bootReceiverState;
import static com.zenmeno.drunkmodenew.TestFixture.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.parse.ParseTestReset;
import com.zenmeno.drunkmodenew.services.DrunkModeParseQueryService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** The hourly alarm that polls the server for pending friend requests. */
@RunWith(RobolectricTestRunner.class)
public class PendingRequestsSetAlarmReceiverTest {

    @After
    public void resetParse() {
        ParseTestReset.reset();
    }

    @Test
    public void armsHourlyAlarmWhoseBroadcastStartsThePendingPoll() throws Exception {
        Application app = RuntimeEnvironment.getApplication();

        new PendingRequestsSetAlarmReceiver().setAlarm(app);

        // setAlarm is the only scheduling step in this test, so the next scheduled alarm is the
        // one it just armed.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(AlarmManager.INTERVAL_HOUR, alarm.getIntervalMs());
        // so that the alarm is armed again after a reboot
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, bootReceiverState());

        // send runs the alarm's PendingIntent as the alarm manager would, and idle then drains the
        // queued main-looper work so the broadcast has been delivered before the started services
        // are read.
        alarm.operation.send();
        idle();

        Intent poll = null;
        // (the Facebook SDK may start a Play services lookup of its own meanwhile)
        for (Intent started : shadowOf(app).getAllStartedServices()) {
            // When more than one intent matches this component, the loop keeps the last one, so
            // the latest poll is the one checked.
            if (new ComponentName(app, DrunkModeParseQueryService.class).equals(started.getComponent())) {
                poll = started;
            }
        }
        // Null here means the broadcast never led to a start of the poll service.
        assertNotNull(poll);
        assertEquals("com.zenmeno.drunkmode.parsequeryservice.1985.dmode.jpt", poll.getAction());
        assertEquals("Get_Usernames_In_Request_List", poll.getStringExtra("single_parse_query_type_service_key_1985"));
        assertEquals("PendingRequestsEvent", poll.getStringExtra("single_parse_query_return_type_service_key_1985"));
    }
}
