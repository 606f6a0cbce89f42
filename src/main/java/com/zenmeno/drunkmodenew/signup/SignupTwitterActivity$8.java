package com.zenmeno.drunkmodenew.signup;

import android.content.DialogInterface;

/**
 * Dismiss listener for the date picker; it only logs.
 */
class SignupTwitterActivity$8 implements DialogInterface.OnDismissListener {
	
	final SignupTwitterActivity activity;
	
	SignupTwitterActivity$8(final SignupTwitterActivity a){
		
		activity = a;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		activity.logDebug("mOnDismissListener called");
			
	}
}
