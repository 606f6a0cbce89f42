/*
 * Follows one location fix from end to end under Robolectric. GoogleApiIntentServiceConnection is
 * started with location permission granted, a fix is simulated on the LocationManager, and the
 * DrunkModeLocationService intent that follows is run by hand. The test polls until the fix is
 * both in the file that JsonFileBreadcrumbSource reads and in the signed-up user's currentLocation
 * on the server. It then checks that BreadcrumbsActivity lists the fix and that the map fragment's
 * text shows the camera on it.
 */
package com.zenmeno.drunkmodenew.breadcrumbs;

import static com.zenmeno.drunkmodenew.TestFixture.idle;
import static com.zenmeno.drunkmodenew.TestFixture.nextStartedService;
import static com.zenmeno.drunkmodenew.TestFixture.resetBreadcrumbStore;
import static com.zenmeno.drunkmodenew.TestFixture.signUp;
import static com.zenmeno.drunkmodenew.TestFixture.text;
import static com.zenmeno.drunkmodenew.TestFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;

import com.google.android.gms.maps.SupportMapFragment;
import com.parse.ParseTestReset;
import com.parse.ParseUser;
import com.zenmeno.drunkmodenew.R;
import com.zenmeno.drunkmodenew.data.JsonFileBreadcrumbSource;
import com.zenmeno.drunkmodenew.services.DrunkModeLocationService;
import com.zenmeno.drunkmodenew.services.GoogleApiIntentServiceConnection;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BreadcrumbsActivityTest {

    @After
    public void resetParse() {
        ParseTestReset.reset();
    }

    /** The background location service saves each fix on the server and in the trail this screen shows. */
    @Test
    public void backgroundFixReachesServerAndBreadcrumbsScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted first, before any service is created.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ParseUser me = signUp();
        // Cleared before the fix, so the later size check of exactly 1 counts only this test's
        // fix.
        resetBreadcrumbStore();
        // startCommand passes no flags and start id 1; idle() then runs the service's queued
        // main-looper work before the fix is simulated.
        Robolectric.buildService(GoogleApiIntentServiceConnection.class).create().startCommand(0, 1);
        idle();

        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(40.7128);
        fix.setLongitude(-74.006);
        // The fix is stamped with the current time.
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        idle();
        // Robolectric does not run started services by itself, so the intent started for the fix
        // is taken with nextStartedService and run here.
        Robolectric.buildIntentService(DrunkModeLocationService.class,
                nextStartedService(DrunkModeLocationService.class)).create().startCommand(0, 1);
        // me.fetch() reloads the user from the server on every poll, so the assertion below reads
        // the value saved by the service.
        waitFor(() -> new JsonFileBreadcrumbSource(app).readBreadcrumbs().size() == 1
                && me.fetch().getParseGeoPoint("currentLocation") != null);
        assertEquals(-74.006, me.getParseGeoPoint("currentLocation").getLongitude(), 1e-9);

        BreadcrumbsActivity activity = Robolectric.buildActivity(BreadcrumbsActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.breadcrumbs_list);
        // The adapter fills asynchronously, so its count is polled.
        waitFor(() -> list.getAdapter().getCount() == 1);
        // Items end with the coordinates at five decimals, so 40.7128 shows as 40.71280.
        assertTrue(list.getAdapter().getItem(0).toString().endsWith("(40.71280, -74.00600)"));
        String map = text(((SupportMapFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.breadcrumbs_map)).getView());
        // The map text is passed as the message so a failure prints it in full; it must begin with
        // the camera line and contain a line that starts with "* ".
        assertTrue(map, map.startsWith("Camera 40.71280, -74.00600") && map.contains("\n* "));
    }
}
