package com.zenmeno.drunkmodenew.signup;

import android.content.DialogInterface;

/**
 * Cancel listener for the date picker; a cancel leaves the field and the stored Date unchanged.
 */
class SignupTwitterActivity$9 implements DialogInterface.OnCancelListener {
	
	final SignupTwitterActivity activity;
	
	SignupTwitterActivity$9(final SignupTwitterActivity a){
		
		activity = a;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		activity.logDebug("mOnCancelListener called");
	
		
	}
	
}
