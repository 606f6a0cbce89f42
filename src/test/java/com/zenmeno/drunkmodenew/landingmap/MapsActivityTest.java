package com.zenmeno.drunkmodenew.landingmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.gson.Gson;
import com.parse.ParseCloud;
import com.parse.ParseTestReset;
import com.parse.ParseUser;
import com.zenmeno.drunkmodenew.R;
import com.zenmeno.drunkmodenew.breadcrumbs.BreadcrumbsActivity;
import com.zenmeno.drunkmodenew.datamodels.ContactData;
import com.zenmeno.drunkmodenew.datamodels.ContactsListContainer;
import com.zenmeno.drunkmodenew.navigation.NavigationDrawerFragment;
import com.zenmeno.drunkmodenew.receivers.DrunkModeAlarmBootReceiver;
import com.zenmeno.drunkmodenew.receivers.DrunkModeAlarmSetAlarmReceiver;
import com.zenmeno.drunkmodenew.services.DrunkModeSchedulingService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest {

    private static final String PASSWORD = "secret123";
    private static final long HOUR = 3600000L;

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private ActivityController<MapsActivity> controller;

    @After
    public void resetParse() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // The map state is static: it outlives the screen, as in the app's process.
        MapsActivity.mapState = null;
        MapsActivity.zoomMode = 2;
        ParseTestReset.reset();
    }

    @Test
    public void screenWelcomesUserAndShowsTrustedFriendOnMap() throws Exception {
        ParseUser friend = signUp("mapfriend");
        ParseCloud.callFunction("saveCurrentLocation", params("latitudeString", "40.758", "longitudeString", "-73.9855"));
        ParseUser me = signUp("mapuser");
        ParseCloud.callFunction("sendFriendRequest", params("acceptorUsername", friend.getUsername()));
        ParseUser.logIn(friend.getUsername(), PASSWORD);
        ParseCloud.callFunction("acceptFriendRequest", params("requesterUsername", me.getUsername()));
        ParseUser.logIn(me.getUsername(), PASSWORD);

        MapsActivity activity = start();

        assertEquals("Welcome " + me.getUsername() + "!", text(activity.findViewById(R.id.maps_toolbar_header)));
        waitFor(() -> mapText(activity).contains("> " + friend.getUsername() + "\n"));
    }

    @Test
    public void locationFixMovesCameraToDevice() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        signUp("maploc");
        MapsActivity activity = start();

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(40.7128);
        fix.setLongitude(-74.006);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(mapText(activity), mapText(activity).startsWith("Camera 40.71280, -74.00600  zoom 14.0"));
    }

    @Test
    public void drunkModeTurnsOnThroughItsDialogs() throws Exception {
        ContactsFixture contacts = ContactsFixture.blockContact(app, "7", "5551234");
        signUp("mapdrunk");
        MapsActivity activity = start();

        turnDrunkModeOn(activity);

        assertTrue(prefs.getBoolean("drunk_mode", false));
        assertEquals(StructuredName.CONTENT_ITEM_TYPE + " 0004321555", contacts.row("7"));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
        assertTrue(Math.abs(SystemClock.elapsedRealtime() + 3 * HOUR - alarm.triggerAtTime) < 60000L);
        assertEquals(DrunkModeAlarmSetAlarmReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, bootReceiverState());
    }

    @Test
    public void drunkModeNeedsABlockedContact() throws Exception {
        signUp("mapnoblock");
        MapsActivity activity = start();

        activity.findViewById(R.id.landing_page_drunk_mode_button).performClick();
        tap(activity, "drunk_mode_options", 1);
        tap(activity, "BLOCK", 1);

        assertFalse(prefs.getBoolean("drunk_mode", false));
        assertNull(alarms().peekNextScheduledAlarm());
    }

    @Test
    public void solvingTheQuestionTurnsDrunkModeOff() throws Exception {
        ContactsFixture contacts = ContactsFixture.blockContact(app, "7", "5551234");
        signUp("mapsolve");
        MapsActivity activity = start();
        turnDrunkModeOn(activity);

        answerQuestion(activity, 1);
        assertEquals("Nope, try again.", ShadowToast.getTextOfLatestToast());
        assertNull(nextStartedService(DrunkModeSchedulingService.class));

        answerQuestion(activity, 0);
        Intent turnOff = nextStartedService(DrunkModeSchedulingService.class);
        assertNotNull(turnOff);
        Robolectric.buildIntentService(DrunkModeSchedulingService.class, turnOff).create().startCommand(0, 1);
        waitFor(() -> !prefs.getBoolean("drunk_mode", true));

        assertNull(alarms().peekNextScheduledAlarm());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, bootReceiverState());
        assertEquals(Phone.CONTENT_ITEM_TYPE + " 5551234", contacts.row("7"));
    }

    @Test
    public void drawerOpensFromToolbarClosesOnBackAndOpensBreadcrumbs() throws Exception {
        signUp("mapdrawer");
        MapsActivity activity = start();
        NavigationDrawerFragment drawer = (NavigationDrawerFragment) activity.getFragmentManager()
                .findFragmentById(R.id.fragment_drawer);
        Toolbar toolbar = activity.findViewById(R.id.toolbar_in_map_include);
        ArrayList<View> navigationButton = new ArrayList<>();
        toolbar.findViewsWithText(navigationButton, toolbar.getNavigationContentDescription(),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);

        navigationButton.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        android.support.v4.widget.DrawerLayout dl = activity.findViewById(R.id.drawer_layout);
        System.out.println("DBG nav=" + navigationButton + " visible=" + dl.isDrawerVisible(android.view.Gravity.START) + " open=" + dl.isDrawerOpen(android.view.Gravity.START) + " w=" + dl.getWidth() + " frag=" + drawer.getView().getLayoutParams() + " left=" + drawer.getView().getLeft());
        assertTrue(drawer.isDrawerOpen());
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(drawer.isDrawerOpen());
        assertFalse(activity.isFinishing());

        ListView items = activity.findViewById(R.id.navigation_drawer_list);
        shadowOf(items).performItemClick(1);
        assertEquals(BreadcrumbsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Drunk mode button, option one, "Continue", "3 Hours", "Activate!". */
    private void turnDrunkModeOn(MapsActivity activity) {
        activity.findViewById(R.id.landing_page_drunk_mode_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tap(activity, "drunk_mode_options", 1);
        tap(activity, "continue", 1);
        tap(activity, "timeframe", 3);
        tap(activity, "activate", 1);
    }

    /** Opens the question with the drunk mode button and answers it, off by the given amount. */
    private void answerQuestion(MapsActivity activity, int offBy) {
        activity.findViewById(R.id.landing_page_drunk_mode_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = dialogView(activity, "drunk_mode_solve_dialog");
        Matcher question = Pattern.compile("(\\d+) - (\\d+) = \\?").matcher(text(dialog.findViewWithTag("solve_body")));
        assertTrue(question.find());
        int answer = Integer.parseInt(question.group(1)) - Integer.parseInt(question.group(2)) + offBy;
        ((EditText) dialog.findViewWithTag("solve_edit_text")).setText(String.valueOf(answer));
        tap(activity, "drunk_mode_solve_dialog", 1);
    }

    private void tap(MapsActivity activity, String dialogTag, Object viewTag) {
        dialogView(activity, dialogTag).findViewWithTag(viewTag).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View dialogView(MapsActivity activity, String dialogTag) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(dialogTag);
        assertNotNull(dialogTag, dialog);
        return dialog.getDialog().getWindow().getDecorView();
    }

    private MapsActivity start() {
        controller = Robolectric.buildActivity(MapsActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private Intent nextStartedService(Class<?> service) {
        Intent intent;
        do {
            intent = shadowOf(app).getNextStartedService();
        } while (intent != null && !service.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private int bootReceiverState() {
        return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, DrunkModeAlarmBootReceiver.class));
    }

    private static ParseUser signUp(String prefix) throws Exception {
        ParseUser.logOut();
        ParseUser user = new ParseUser();
        user.setUsername(prefix + UUID.randomUUID().toString().substring(0, 8));
        user.setPassword(PASSWORD);
        user.signUp();
        return user;
    }

    private static java.util.Map<String, String> params(String... keysAndValues) {
        java.util.Map<String, String> params = new java.util.HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return params;
    }

    private static String mapText(FragmentActivity activity) {
        return text(((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getView());
    }

    /** The texts of a view and its children, one per line. */
    static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder texts = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(text(((ViewGroup) view).getChildAt(i))).append('\n');
        }
        return texts.toString();
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }

    /**
     * Robolectric has no contacts provider: this one keeps the data rows (_id, mimetype, data1) in an
     * in-memory table under the contacts authority, so blocking and restoring a number shows.
     */
    public static class ContactsFixture extends ContentProvider {

        private SQLiteDatabase rows;

        /** Adds a phone row and lists it as blocked, as the blocked-contacts screen stores it. */
        static ContactsFixture blockContact(Context context, String id, String number) {
            ContactsFixture provider = Robolectric.setupContentProvider(ContactsFixture.class, ContactsContract.AUTHORITY);
            ContentValues row = new ContentValues();
            row.put(Phone._ID, id);
            row.put(Phone.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
            row.put(Phone.NUMBER, number);
            provider.rows.insert("data", null, row);
            ContactData contact = new ContactData();
            contact.setIdContact(id);
            contact.setPhoneNumber(number);
            ContactsListContainer blocked = new ContactsListContainer();
            blocked.setContactDataArrayList(new ArrayList<>(Collections.singletonList(contact)));
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString("drunkmode_contacts", new Gson().toJson(blocked)).commit();
            return provider;
        }

        /** @return "mimetype number" of the row */
        String row(String id) {
            try (Cursor cursor = rows.rawQuery("SELECT mimetype, data1 FROM data WHERE _id=?", new String[]{id})) {
                cursor.moveToFirst();
                return cursor.getString(0) + " " + cursor.getString(1);
            }
        }

        @Override
        public boolean onCreate() {
            rows = SQLiteDatabase.create(null);
            rows.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, mimetype TEXT, data1 TEXT)");
            return true;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return rows.update("data", values, selection, args);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return rows.query("data", projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return rows.delete("data", selection, args);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }
}
