/*
 * Feeds the onboarding pager three pages, each built as a section fragment, and gives each page a
 * title.
 */
package com.zenmeno.drunkmodenew;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class OnBoardingPagerAdapter extends FragmentPagerAdapter {
	
	final FirstLandingPageActivity activity;

	public OnBoardingPagerAdapter(FirstLandingPageActivity activity, FragmentManager fm) {
    	super(fm);
    	this.activity = activity;
    }

    @Override
    public Fragment getItem(int i) {

            // Section numbers start at one: page 0 shows section 1 (find friends), page 1 section
            // 2 (breadcrumbs) and page 2 section 3 (the main feature).
            return OnBoardingSectionFragment.newInstance(i+1);
    }

    @Override
    public int getCount() {
            return 3;
    }
    
	@Override
	public CharSequence getPageTitle(int position) {
		switch (position) {
		case 0:
			return "SECTION 1";
		case 1:
			return "SECTION 2";
		case 2:
			return "SECTION 3";
		case 3:
			return "SECTION 4";
		}
		return null;
	}
}
