package com.zenmeno.drunkmodenew.landingmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.parse.ParseUser;
import com.zenmeno.drunkmodenew.data.BreadcrumbStoreProvider;
import com.zenmeno.drunkmodenew.receivers.DrunkModeAlarmBootReceiver;
import com.zenmeno.drunkmodenew.receivers.DrunkModeAlarmSetAlarmReceiver;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.util.UUID;
import java.util.concurrent.Callable;

/** What the map area's tests share. */
public final class MapTestSupport {

    public static final String PASSWORD = "secret123";

    private MapTestSupport() {
    }

    /** Signs up a new user on the local parse-server; it becomes the current user. */
    public static ParseUser signUp(String prefix) throws Exception {
        ParseUser.logOut();
        ParseUser user = new ParseUser();
        user.setUsername(prefix + UUID.randomUUID().toString().substring(0, 8));
        user.setPassword(PASSWORD);
        user.signUp();
        return user;
    }

    /** Runs the main looper for up to 10 s until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }

    /** The texts of a view and its children, one per line. */
    public static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder texts = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(text(((ViewGroup) view).getChildAt(i))).append('\n');
        }
        return texts.toString();
    }

    /** The next start of the given service, skipping the starts of other services; null if none. */
    public static Intent nextStartedService(Class<?> service) {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (intent != null && (intent.getComponent() == null
                || !service.getName().equals(intent.getComponent().getClassName())));
        return intent;
    }

    public static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    /** Checks that the next alarm is the drunk mode alarm and goes off in the given time. */
    public static void assertDrunkModeAlarmIn(long millis) {
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertTrue(Math.abs(SystemClock.elapsedRealtime() + millis - alarm.triggerAtTime) < 60000L);
        assertEquals(DrunkModeAlarmSetAlarmReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    public static int bootReceiverState() {
        Context app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, DrunkModeAlarmBootReceiver.class));
    }

    /** The breadcrumb store keeps the first app it got for the process; each test has a new app. */
    public static void resetBreadcrumbStore() throws Exception {
        Field instance = BreadcrumbStoreProvider.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
