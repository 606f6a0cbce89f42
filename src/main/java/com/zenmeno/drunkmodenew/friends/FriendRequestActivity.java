/*
 * Hosts two swipeable tabs, one to add friends and one to invite contacts, under a toolbar whose
 * up button opens the map screen. onCreate installs the toolbar as the action bar and sets the
 * header text. It then gives the ViewPager a FriendsPagerAdapter and links the TabLayout and pager
 * so each follows the other.
 */
package com.zenmeno.drunkmodenew.friends;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.zenmeno.drunkmodenew.R;
import com.zenmeno.drunkmodenew.landingmap.MapsActivity;

public class FriendRequestActivity extends AppCompatActivity {
    private static final String TAG = FriendRequestActivity.class.getSimpleName();

    private ViewPager viewPager;
    private PagerAdapter pagerAdapter;
    private Toolbar toolbar;
    private TextView headerText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_request);

        // The support action bar exists only if setUpToolbar found a toolbar view to install,
        // hence the null check.
        toolbar = setUpToolbar();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_launcher_dmode);
        }

        headerText = (TextView) findViewById(R.id.toolbar_header_text_view);
        headerText.setText("Add Drinking Buddies");


        // Get the ViewPager and set it's PagerAdapter so that it can display items
        viewPager = (ViewPager) findViewById(R.id.add_friends_view_pager);

        // The adapter creates the page fragments through the support fragment manager, which keeps
        // their state as pages are swiped away.
        pagerAdapter = new FriendsPagerAdapter(this, getSupportFragmentManager());

        viewPager.setAdapter(pagerAdapter);

        // Rebuilds the options menu on each page change so it can match the selected page.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidateOptionsMenu();
            }
        });

        // Give the TabLayout the ViewPager
        TabLayout tabLayout = (TabLayout) findViewById(R.id.add_friend_tab_layout);
        // Tab labels come from the adapter's getPageTitle, so tabs and pages share one count and
        // order.
        tabLayout.setTabsFromPagerAdapter(pagerAdapter);
        // These two listeners work as a pair: swiping the pager moves the tab indicator, and
        // tapping a tab moves the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Finds and installs the toolbar only on the first call, then returns the cached one; it
     * returns null if the layout has no toolbar view.
     */
    protected Toolbar setUpToolbar() {
        if (toolbar == null) {
            toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
            if (toolbar != null) {
                setSupportActionBar(toolbar);
            }
        }
        return toolbar;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up starts MapsActivity as a new activity rather than finishing this one.
                Intent intent = new Intent(FriendRequestActivity.this, MapsActivity.class);
                startActivity(intent);
                break;
            default:
                // Other menu items get the default handling, and its result is returned.
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

}
