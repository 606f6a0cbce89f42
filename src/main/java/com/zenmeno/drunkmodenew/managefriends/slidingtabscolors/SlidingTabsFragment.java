/*
 * Builds the pager and its tab strip, then keeps the strip's indicator colour and the host's
 * header in step with the visible page. The static tabs array is the one order that every position
 * lookup goes through. The adapter's pages, their titles and their colours all index it, so
 * reordering it moves all three together. Pages come from TabsPagerAdapter. onTabShown is the
 * single place that reacts to a page becoming visible, and it is fed both by the page-change
 * listener and by an explicit call once setup is done.
 */
package com.zenmeno.drunkmodenew.managefriends.slidingtabscolors;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenmeno.drunkmodenew.R;
import com.zenmeno.drunkmodenew.managefriends.FriendsTab;
import com.zenmeno.drunkmodenew.managefriends.addressbook.AddressBookFragment;
import com.zenmeno.drunkmodenew.managefriends.addressbook.FriendRequestsFragment;
import com.zenmeno.drunkmodenew.managefriends.addressbook.SearchFriendsFragment;
import com.zenmeno.drunkmodenew.managefriends.interfaces.UpdateDataForEachFragment;

/**
 * Tab pager of the manage-friends screen: Facebook friends, address book and search, in FriendsTab
 * order. The int argument "fragment_number_from_tabs" picks the tab shown first (0 when absent).
 * Each tab has its own indicator colour, and a tab change is reported to the host through
 * UpdateDataForEachFragment.onFragmentStart with the tab's title.
 */
public class SlidingTabsFragment extends Fragment {

    /**
     * Pager position i is tabs[i], and getCount uses the array's length. Adding an entry therefore
     * adds a page, but tabTitle, indicatorColor and getItem all fall to their default (search)
     * branch for any constant they do not name.
     */
    private static final FriendsTab[] tabs = {FriendsTab.Share_Facebook_Friends,
            FriendsTab.Address_book, FriendsTab.Search_friends};

    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot set to false because the fragment manager adds the returned
        // view to the container itself.
        View rootView = inflater.inflate(R.layout.fragment_sliding_tabs, container, false);
        tabLayout = (TabLayout) rootView.findViewById(R.id.sliding_tabs);
        viewPager = (ViewPager) rootView.findViewById(R.id.sliding_tabs_pager);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter must be set before setupWithViewPager, which builds one tab per adapter page
        // from getPageTitle.
        viewPager.setAdapter(new TabsPagerAdapter());
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onTabShown(position);
            }
        });

        // The default of 0 selects the first entry of tabs when no argument was given.
        int firstTab = 0;
        if (getArguments() != null) {
            firstTab = getArguments().getInt("fragment_number_from_tabs", 0);
        }
        // This runs only on a fresh start, because after recreation the ViewPager restores its own
        // page and the argument must not override it. The range check stops a bad argument, such
        // as 3 or -1, from indexing past tabs in onTabShown; such a value leaves the pager on page
        // 0.
        if (savedInstanceState == null && firstTab >= 0 && firstTab < tabs.length) {
            viewPager.setCurrentItem(firstTab, false);
        }
        // The listener reports only page changes, so the page on screen after setup (0 or a
        // restored one) is reported here. When setCurrentItem did change the page, onTabShown may
        // run twice with the same result.
        onTabShown(viewPager.getCurrentItem());
    }

    /**
     * position must be a valid index into tabs. A host that does not implement
     * UpdateDataForEachFragment still gets the colour change but no header update.
     */
    private void onTabShown(int position) {
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(indicatorColor(tabs[position])));
        if (getActivity() instanceof UpdateDataForEachFragment) {
            ((UpdateDataForEachFragment) getActivity()).onFragmentStart(getString(tabTitle(tabs[position])));
        }
    }

    private static int tabTitle(FriendsTab tab) {
        switch (tab) {
            case Share_Facebook_Friends:
                return R.string.manage_friends_tab_facebook;
            case Address_book:
                return R.string.manage_friends_tab_address_book;
            default:
                return R.string.manage_friends_tab_search;
        }
    }

    private static int indicatorColor(FriendsTab tab) {
        switch (tab) {
            case Share_Facebook_Friends:
                return R.color.com_facebook_blue;
            case Address_book:
                return R.color.drunkmodeYellowDarker;
            default:
                return R.color.colorAccent;
        }
    }

    /**
     * Tab fragments live in the child fragment manager, so they are attached to the host activity
     * and restored with this fragment.
     */
    private class TabsPagerAdapter extends FragmentPagerAdapter {

        TabsPagerAdapter() {
            super(getChildFragmentManager());
        }

        @Override
        public Fragment getItem(int position) {
            // Called only when the child manager holds no page for this position. A restored page
            // is reused instead of a new instance, so per-page setup must not rely on being
            // constructed here.
            switch (tabs[position]) {
                case Share_Facebook_Friends:
                    return new FriendRequestsFragment();
                case Address_book:
                    return new AddressBookFragment();
                default:
                    return new SearchFriendsFragment();
            }
        }

        @Override
        public int getCount() {
            return tabs.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Uses the same titles that onTabShown reports to the host, so the tab strip and the
            // header always agree.
            return getString(tabTitle(tabs[position]));
        }
    }
}
