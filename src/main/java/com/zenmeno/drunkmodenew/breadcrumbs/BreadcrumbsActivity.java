/*
 * Loads the stored breadcrumb trail off the main thread when created, then turns it into map
 * markers and text rows on the main thread. onCreate sets up an empty list with a placeholder view
 * and starts loadBreadcrumbs. The worker thread reads from the shared BreadcrumbStoreProvider and
 * posts the result back, where showTrail fills the list, adds markers and fits the camera.
 * BreadcrumbTrail supplies parallel lists of locations and date strings.
 */
package com.zenmeno.drunkmodenew.breadcrumbs;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zenmeno.drunkmodenew.R;
import com.zenmeno.drunkmodenew.data.Breadcrumb;
import com.zenmeno.drunkmodenew.data.BreadcrumbStoreProvider;
import com.zenmeno.drunkmodenew.data.JsonFileBreadcrumbSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Shows the breadcrumb trail stored on this device: a marker for each recorded location on the map,
 * titled with its time, and the same points listed below the map.
 */
public class BreadcrumbsActivity extends AppCompatActivity {

    private ArrayAdapter<String> breadcrumbAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_breadcrumbs);
        // Starts empty, so breadcrumbs_empty is shown until showTrail adds rows.
        breadcrumbAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                new ArrayList<String>());
        ListView breadcrumbList = (ListView) findViewById(R.id.breadcrumbs_list);
        breadcrumbList.setEmptyView(findViewById(R.id.breadcrumbs_empty));
        breadcrumbList.setAdapter(breadcrumbAdapter);
        loadBreadcrumbs();
    }

    /**
     * Reads the stored breadcrumbs off the main thread and shows them on the main thread.
     */
    private void loadBreadcrumbs() {
        // getInstance keeps the first source it ever received, so the JsonFileBreadcrumbSource
        // built here is used only when no store exists yet.
        final BreadcrumbStoreProvider storeProvider = BreadcrumbStoreProvider
                .getInstance(new JsonFileBreadcrumbSource(getApplicationContext()));
        // A handler on the main looper, so the posted runnable may touch views.
        final Handler mainThread = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Breadcrumb> breadcrumbs = storeProvider.getBreadcrumbs();
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        // The read can end after the activity started closing; then the result is
                        // dropped instead of touching its views.
                        if (!isFinishing()) {
                            showTrail(new BreadcrumbTrail(breadcrumbs));
                        }
                    }
                });
            }
        }).start();
    }

    private void showTrail(BreadcrumbTrail trail) {
        List<LatLng> locations = trail.getLocations();
        List<String> dateStrings = trail.getDateStrings();
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.breadcrumbs_map);
        // getMap can give null while the map is not ready; then only the list is filled and no
        // markers are added.
        GoogleMap googleMap = mapFragment.getMap();
        LatLngBounds.Builder boundsBuilder = LatLngBounds.builder();

        breadcrumbAdapter.clear();
        // Index i pairs each location with the date string at the same position, so both lists
        // must be equally long.
        for (int i = 0, size = locations.size(); i < size; i++) {
            LatLng location = locations.get(i);
            String when = dateStrings.get(i);
            // Locale.US keeps the dot as decimal separator; e.g. time T at 52.1, 4.3 gives "T
            // (52.10000, 4.30000)".
            breadcrumbAdapter.add(String.format(Locale.US, "%s  (%.5f, %.5f)", when,
                    location.latitude, location.longitude));
            if (googleMap != null) {
                googleMap.addMarker(new MarkerOptions().position(location).title(when));
            }
            boundsBuilder.include(location);
        }
        breadcrumbAdapter.notifyDataSetChanged();

        // Building bounds with no point included throws, hence the isEmpty check; 100 is the
        // padding in pixels around the trail.
        if (googleMap != null && !locations.isEmpty()) {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 100));
        }
    }
}
