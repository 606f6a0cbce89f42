package com.zenmeno.drunkmodenew.signup;

import java.util.Date;

import com.zenmeno.drunkmodenew.signup.callbacks.DateListener;

/**
 * Called after onDateSelected has set the field text; only logs the date.
 */
class SignupTwitterActivity$7 implements DateListener {
	
	final SignupTwitterActivity activity;
	
	SignupTwitterActivity$7(final SignupTwitterActivity a){
		activity = a;
		
	}

	@Override
	public void onDateEntered(String formattedDate, Date date) {
		activity.logDebug("toasting from dateSetListener = " + formattedDate + date);
		
	}

}
