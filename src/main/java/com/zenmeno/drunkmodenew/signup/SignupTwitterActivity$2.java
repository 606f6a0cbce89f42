package com.zenmeno.drunkmodenew.signup;

import android.view.View;

/**
 * Covers taps on the birthday field while it already has focus, when no focus change fires.
 */
class SignupTwitterActivity$2 implements View.OnClickListener {

	final SignupTwitterActivity activity;
	SignupTwitterActivity$2(final SignupTwitterActivity a) {
		super();
		activity = a;
	}

	@Override
	public void onClick(View v) {
		// open the date picker unless it is already showing
		if (activity.getSupportFragmentManager().findFragmentByTag(
				"datePicker") == null) {
			activity.showDatePicker();
		}
	
	}

}
