package com.zenmeno.drunkmodenew.signup;

import android.view.View;

/**
 * Hides the keyboard, then toggles it from that hidden state.
 */
class SignupTwitterActivity$6 implements View.OnClickListener {

	final SignupTwitterActivity activity;
	SignupTwitterActivity$6(final SignupTwitterActivity a) {
		super();
		activity = a;
	}

	@Override
	public void onClick(View v) {
		activity.hideKeyboard();
		activity.toggleKeyboard();

	}
}
