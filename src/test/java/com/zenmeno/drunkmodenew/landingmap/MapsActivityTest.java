/*
 * Exercises the landing map screen end to end: the welcome header and friend markers, location
 * fixes, the review prompt, the drunk mode dialogs and the navigation drawer. Users and locations
 * go to a real Parse backend through sign-up and cloud calls, contacts come from
 * FakeContactsProvider, and the map fragment's view is read as text. Helpers click through dialogs
 * by tag and idle the main looper after each step, so the next dialog exists when it is looked up.
 * Started services are run by hand, and the static map state is cleared after each test.
 */
package com.zenmeno.drunkmodenew.landingmap;

import static com.zenmeno.drunkmodenew.TestFixture.acceptRequest;
import static com.zenmeno.drunkmodenew.TestFixture.assertDrunkModeAlarmIn;
import static com.zenmeno.drunkmodenew.TestFixture.bootReceiverState;
import static com.zenmeno.drunkmodenew.TestFixture.idle;
import static com.zenmeno.drunkmodenew.TestFixture.logIn;
import static com.zenmeno.drunkmodenew.TestFixture.nextStartedService;
import static com.zenmeno.drunkmodenew.TestFixture.scheduledAlarm;
import static com.zenmeno.drunkmodenew.TestFixture.sendRequest;
import static com.zenmeno.drunkmodenew.TestFixture.signUp;
import static com.zenmeno.drunkmodenew.TestFixture.storeBlockedContacts;
import static com.zenmeno.drunkmodenew.TestFixture.text;
import static com.zenmeno.drunkmodenew.TestFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.maps.SupportMapFragment;
import com.parse.ParseCloud;
import com.parse.ParseTestReset;
import com.parse.ParseUser;
import com.zenmeno.drunkmodenew.R;
import com.zenmeno.drunkmodenew.blockcontact.FakeContactsProvider;
import com.zenmeno.drunkmodenew.breadcrumbs.BreadcrumbsActivity;
import com.zenmeno.drunkmodenew.navigation.NavigationDrawerFragment;
import com.zenmeno.drunkmodenew.receivers.DrunkModeAlarmSetAlarmReceiver;
import com.zenmeno.drunkmodenew.receivers.PendingRequestsSetAlarmReceiver;
import com.zenmeno.drunkmodenew.services.DrunkModeSchedulingService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Drunk mode state is checked in the app's default shared preferences under drunk_mode.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private ActivityController<MapsActivity> controller;

    @After
    public void resetParse() {
        if (controller != null) {
            // Walks the activity through pause, stop and destroy, so its teardown code runs before
            // the statics and Parse are reset.
            controller.pause().stop().destroy();
        }
        // The map state is static and outlives the screen, as in the app's process.
        MapsActivity.mapState = null;
        MapsActivity.zoomMode = 2;
        ParseTestReset.reset();
    }

    @Test
    public void screenWelcomesUserAndShowsTrustedFriendOnMap() throws Exception {
        ParseUser friend = signUp();
        // Each location is saved as whichever user is signed in at that moment. The request and
        // its acceptance then make the two users trusted friends, and me is logged in again before
        // the screen opens.
        saveLocation("40.758", "-73.9855");
        ParseUser me = signUp();
        saveLocation("40.7128", "-74.006");
        sendRequest(friend.getUsername());
        logIn(friend);
        acceptRequest(me.getUsername());
        logIn(me);

        MapsActivity activity = start();

        assertEquals("Welcome " + me.getUsername() + "!", text(activity.findViewById(R.id.maps_toolbar_header)));
        // A friend marker shows in the map text as a line holding '> ' and the username.
        waitFor(() -> mapText(activity).contains("> " + friend.getUsername() + "\n"));

        // The friend moves to my place: the camera, fitted to both of us, then centres there.
        logIn(friend);
        saveLocation("40.7128", "-74.006");
        logIn(me);
        activity.findViewById(R.id.maps_toolbar_refresh).performClick();
        // The camera text uses five decimals, and it only lands on the shared spot after the
        // refresh has fetched the friend's new location.
        waitFor(() -> mapText(activity).startsWith("Camera 40.71280, -74.00600"));
        // split with limit -1 keeps trailing empty pieces, so the piece count minus one counts
        // every occurrence: 'x u y' gives 2 pieces, which is 1 occurrence. Exactly one means the
        // refresh moved the marker and did not add a second.
        assertEquals(1, mapText(activity).split(friend.getUsername(), -1).length - 1);
    }

    @Test
    public void openingMapArmsPendingRequestsPoll() throws Exception {
        signUp();
        start();
        // Just opening the screen schedules a repeating alarm for pending friend requests, once
        // per hour.
        assertEquals(AlarmManager.INTERVAL_HOUR, scheduledAlarm(PendingRequestsSetAlarmReceiver.class).getIntervalMs());
    }

    @Test
    public void locationFixMovesCameraToDevice() throws Exception {
        // The permission is granted before start so the screen can listen for fixes when it opens;
        // idle() then delivers the simulated fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        signUp();
        MapsActivity activity = start();

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(40.7128);
        fix.setLongitude(-74.006);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        idle();

        // The camera centres on the fix at zoom 14.0.
        assertTrue(mapText(activity).startsWith("Camera 40.71280, -74.00600  zoom 14.0"));
        // The map state, now holding the fix, can be saved as a serialized object.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(MapsActivity.mapState);
    }

    @Test
    public void screenOpensWithNoUserSignedIn() throws Exception {
        // Opened with no Parse user signed in, the screen must not close itself.
        assertFalse(start().isFinishing());
    }

    @Test
    public void reviewPromptAsksTheStillOpenRatingQuestion() throws Exception {
        ParseUser me = signUp();
        // The first rating question is marked as answered, so of the two names passed in, only the
        // rate question is left to ask.
        me.put("doesUserLikeApp", true);
        me.save();
        MapsActivity activity = start();

        HashMap<String, Object> params = new HashMap<>();
        params.put("dialogNames", Arrays.asList("doesUserLikeApp", "willUserRateApp"));
        // callReviewParams is given the parameters directly, and the dialog is polled for because
        // it shows asynchronously.
        activity.callReviewParams(params);
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("simple_dialog") != null);
        assertTrue(text(dialogView(activity, "simple_dialog")).contains("Rate the app"));
    }

    @Test
    public void drunkModeTurnsOnThroughItsDialogs() throws Exception {
        // The blocked list stores the number with its hyphen, as given.
        long blocked = blockContact("555-1234");
        signUp();

        turnDrunkModeOn(start());

        assertTrue(prefs.getBoolean("drunk_mode", false));
        // While drunk mode is on, the contact's row no longer holds the blocked number: 555-1234
        // reads 0004321555, its digits reversed behind zeros. Turning drunk mode off restores it,
        // as the solve test checks.
        assertEquals(Phone.CONTENT_ITEM_TYPE + " 0004321555", FakeContactsProvider.row(blocked));
        // 3 * 3600000 ms is the three hours picked in the timeframe dialog.
        assertDrunkModeAlarmIn(3 * 3600000L);
        // The boot receiver is enabled so the alarm can be restored after a reboot, as the alarm
        // receiver test shows.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, bootReceiverState());
    }

    @Test
    public void drunkModeStaysOffWhenContactsCannotBeChanged() throws Exception {
        // Registering this provider for the contacts authority replaces the plain fake, so every
        // contact update throws.
        Robolectric.setupContentProvider(ContactsWithoutWritePermission.class, ContactsContract.AUTHORITY);
        long blocked = FakeContactsProvider.addPhone("Blocked", "5551234");
        storeBlockedContacts("{\"idContact\":\"" + blocked + "\",\"phoneNumber\":\"5551234\"}");
        signUp();

        turnDrunkModeOn(start());

        // A failed contact change must leave everything off: the pref unset, no alarm scheduled
        // and the number untouched.
        assertFalse(prefs.getBoolean("drunk_mode", false));
        assertNull(scheduledAlarm(DrunkModeAlarmSetAlarmReceiver.class));
        assertEquals(Phone.CONTENT_ITEM_TYPE + " 5551234", FakeContactsProvider.row(blocked));
    }

    /** Contacts as on a device where the contacts permission was denied: they can be read, not changed. */
    public static class ContactsWithoutWritePermission extends FakeContactsProvider {
        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Thrown for every update, as on a device without the write permission.
            throw new SecurityException("Permission Denial: writing contacts requires WRITE_CONTACTS");
        }
    }

    @Test
    public void solvingTheQuestionTurnsDrunkModeOff() throws Exception {
        long blocked = blockContact("5551234");
        signUp();
        MapsActivity activity = start();
        turnDrunkModeOn(activity);

        // Off by one gives a wrong answer, which produces a toast and no service start.
        answerQuestion(activity, 1);
        assertEquals("Nope, try again.", ShadowToast.getTextOfLatestToast());
        assertNull(nextStartedService(DrunkModeSchedulingService.class));
        answerQuestion(activity, 0);
        Intent turnOff = nextStartedService(DrunkModeSchedulingService.class);
        assertNotNull(turnOff);
        // Robolectric only records started services, so the turn-off intent is run here and the
        // pref is polled until the service's work lands.
        Robolectric.buildIntentService(DrunkModeSchedulingService.class, turnOff).create().startCommand(0, 1);
        waitFor(() -> !prefs.getBoolean("drunk_mode", true));

        assertNull(scheduledAlarm(DrunkModeAlarmSetAlarmReceiver.class));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, bootReceiverState());
        // Turning drunk mode off removes the alarm, disables the boot receiver and puts the
        // blocked number back.
        assertEquals(Phone.CONTENT_ITEM_TYPE + " 5551234", FakeContactsProvider.row(blocked));
    }

    @Test
    public void drawerOpensFromToolbarClosesOnBackAndOpensBreadcrumbs() throws Exception {
        signUp();
        MapsActivity activity = start();
        NavigationDrawerFragment drawer = (NavigationDrawerFragment) activity.getFragmentManager()
                .findFragmentById(R.id.fragment_drawer);
        Toolbar toolbar = activity.findViewById(R.id.toolbar_in_map_include);
        ArrayList<View> navigationButton = new ArrayList<>();
        // The toolbar's navigation button has no id, so it is found by its content description.
        toolbar.findViewsWithText(navigationButton, toolbar.getNavigationContentDescription(),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);

        navigationButton.get(0).performClick();
        settle(activity);
        assertTrue(drawer.isDrawerOpen());
        // Back must close the open drawer and not finish the screen.
        activity.onBackPressed();
        settle(activity);
        assertFalse(drawer.isDrawerOpen());
        assertFalse(activity.isFinishing());

        // Drawer item 1 opens the breadcrumbs screen.
        shadowOf((ListView) activity.findViewById(R.id.navigation_drawer_list)).performItemClick(1);
        assertEquals(BreadcrumbsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Robolectric draws no frames, so the drawer's slide, which drawing drives, is stepped here. */
    private static void settle(MapsActivity activity) {
        DrawerLayout drawerLayout = activity.findViewById(R.id.drawer_layout);
        // 100 frames of 16 ms make about 1.6 s of looper time. Each frame is followed by
        // computeScroll to advance the slide, which is long enough for the drawer to finish
        // opening or closing.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawerLayout.computeScroll();
        }
    }

    /** Drunk mode button, option one, "Continue", "3 Hours", "Activate!". */
    private static void turnDrunkModeOn(MapsActivity activity) {
        // The dialogs' buttons carry Integer tags, and findViewWithTag compares with equals, so
        // the boxed int finds them.
        tap(activity, null, R.id.landing_page_drunk_mode_button);
        tap(activity, "drunk_mode_options", 1);
        tap(activity, "continue", 1);
        tap(activity, "timeframe", 3);
        tap(activity, "activate", 1);
    }

    /** Opens the question with the drunk mode button and answers it, off by the given amount. */
    private static void answerQuestion(MapsActivity activity, int offBy) {
        tap(activity, null, R.id.landing_page_drunk_mode_button);
        View dialog = dialogView(activity, "drunk_mode_solve_dialog");
        // The question reads like '17 - 5 = ?', and find() locates it anywhere in the body text.
        Matcher question = Pattern.compile("(\\d+) - (\\d+) = \\?").matcher(text(dialog.findViewWithTag("solve_body")));
        assertTrue(question.find());
        // For '17 - 5 = ?', offBy 0 types 12 and offBy 1 types 13.
        int answer = Integer.parseInt(question.group(1)) - Integer.parseInt(question.group(2)) + offBy;
        ((EditText) dialog.findViewWithTag("solve_edit_text")).setText(String.valueOf(answer));
        tap(activity, "drunk_mode_solve_dialog", 1);
    }

    /** Clicks the view with the given tag in the dialog, or with the given id on the screen. */
    private static void tap(MapsActivity activity, String dialogTag, int tagOrId) {
        // A null dialog tag means an on-screen id. idle() after the click lets any dialog it opens
        // attach before the next lookup.
        if (dialogTag == null) {
            activity.findViewById(tagOrId).performClick();
        } else {
            dialogView(activity, dialogTag).findViewWithTag(tagOrId).performClick();
        }
        idle();
    }

    private static View dialogView(MapsActivity activity, String dialogTag) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(dialogTag);
        // The tag is used as the failure message, naming the dialog that was not shown.
        assertNotNull(dialogTag, dialog);
        // The decor view covers the whole dialog window, so tag lookups reach its buttons.
        return dialog.getDialog().getWindow().getDecorView();
    }

    private static void saveLocation(String latitude, String longitude) throws Exception {
        Map<String, String> position = new HashMap<>();
        position.put("latitudeString", latitude);
        position.put("longitudeString", longitude);
        // A synchronous call made as the current Parse user, with the coordinates sent as strings.
        ParseCloud.callFunction("saveCurrentLocation", position);
    }

    private MapsActivity start() {
        controller = Robolectric.buildActivity(MapsActivity.class).setup();
        idle();
        return controller.get();
    }

    private static String mapText(MapsActivity activity) {
        // The map fragment's view rendered as text, which the tests read for the camera and the
        // markers.
        return text(((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getView());
    }

    /** Adds a phone contact and lists it as blocked, as the blocked-contacts screen stores it; returns its id. */
    private static long blockContact(String number) {
        // install() with no rows gives an empty fake contacts provider; the stored id is quoted as
        // a string.
        FakeContactsProvider.install();
        long id = FakeContactsProvider.addPhone("Blocked", number);
        storeBlockedContacts("{\"idContact\":\"" + id + "\",\"phoneNumber\":\"" + number + "\"}");
        return id;
    }
}
