package com.zenmeno.drunkmodenew.signup;

import android.view.View;

/**
 * Opens the terms dialog; closing it records agreement in onDialogClosed.
 */
class SignupTwitterActivity$5 implements View.OnClickListener {

	final SignupTwitterActivity activity;

	SignupTwitterActivity$5(final SignupTwitterActivity a) {
		super();
		activity = a;
	}

	@Override
	public void onClick(View v) {
		activity.showTermsDialog();

	}

}
