package com.zenmeno.drunkmodenew.signup;

import android.widget.CompoundButton;

import com.parse.ParseUser;

/**
 * Set on the email checkbox; the Continue handler reads the checked state directly.
 */
class SignupTwitterActivity$1 implements CompoundButton.OnCheckedChangeListener {

	final SignupTwitterActivity  activity;

	SignupTwitterActivity$1(final SignupTwitterActivity a) {
		super();
		activity = a;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		ParseUser emailCommUser = ParseUser.getCurrentUser();

	}
}
