/*
 * Tests the drunk mode alarm: firing it turns drunk mode off under a wake lock, and the boot
 * receiver re-arms it for the time still left. State is seeded in default shared preferences and
 * the alarm is fired through the shadow AlarmManager. The scheduling service it starts is run by
 * hand, because Robolectric only records it.
 */
package com.zenmeno.drunkmodenew.receivers;

import static com.zenmeno.drunkmodenew.TestFixture.alarms;
import static com.zenmeno.drunkmodenew.TestFixture.assertDrunkModeAlarmIn;
import static com.zenmeno.drunkmodenew.TestFixture.bootReceiverState;
import static com.zenmeno.drunkmodenew.TestFixture.idle;
import static com.zenmeno.drunkmodenew.TestFixture.nextStartedService;
import static com.zenmeno.drunkmodenew.TestFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import com.parse.ParseTestReset;
import com.zenmeno.drunkmodenew.services.DrunkModeSchedulingService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class DrunkModeAlarmSetAlarmReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @After
    public void resetParse() {
        ParseTestReset.reset();
    }

    @Test
    public void timeUpTurnsDrunkModeOffUnderAWakeLock() throws Exception {
        // commit() writes synchronously, so the values are in place before setAlarm runs.
        prefs.edit().putBoolean("drunk_mode", true).putInt("drunk_mode_timeframe", 3).commit();
        new DrunkModeAlarmSetAlarmReceiver().setAlarm(app);

        // Fires the alarm just scheduled without waiting for its time.
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        idle();
        Intent turnOff = nextStartedService(DrunkModeSchedulingService.class);
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        // The wake lock taken when the alarm fired is still held before the service runs, and it
        // must be released once the service finishes, which the poll waits for.
        assertTrue(wakeLock.isHeld());
        Robolectric.buildIntentService(DrunkModeSchedulingService.class, turnOff).create().startCommand(0, 1);
        waitFor(() -> !wakeLock.isHeld());

        assertFalse(prefs.getBoolean("drunk_mode", true));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, bootReceiverState());
    }

    @Test
    public void bootRestoresTheAlarmForTheTimeLeft() {
        // Two hours ahead, which is 7200000 ms.
        prefs.edit().putBoolean("drunk_mode", true)
                .putLong("drunk_mode_timetofire", System.currentTimeMillis() + 7200000L).commit();

        new DrunkModeAlarmBootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));

        // The restored alarm is due in the two hours left, not in a full timeframe, and the boot
        // receiver stays enabled.
        assertDrunkModeAlarmIn(7200000L);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, bootReceiverState());
    }
}
