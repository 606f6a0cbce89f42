package com.zenmeno.drunkmodenew.signup;

import android.view.View;

import com.zenmeno.drunkmodenew.signup.input.DatePickerDialogFragment;

/**
 * Opens the date picker when the birthday field gains focus. When focus leaves, it dismisses the
 * picker tagged "datePicker".
 */
class SignupTwitterActivity$10 implements View.OnFocusChangeListener {
	
	final SignupTwitterActivity activity;
	
	SignupTwitterActivity$10(final SignupTwitterActivity a) {
		activity = a;
		
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		activity.logDebug("has focus? = " + hasFocus);
		DatePickerDialogFragment datePickerFragment = null;
		if (hasFocus) {

			activity.showDatePicker();
		} else {
			datePickerFragment = (DatePickerDialogFragment) activity.getSupportFragmentManager()
					.findFragmentByTag("datePicker");
			// Null when no picker is showing.
			if (datePickerFragment != null) {
				datePickerFragment.dismiss();
			}
		}
		
	}
}
