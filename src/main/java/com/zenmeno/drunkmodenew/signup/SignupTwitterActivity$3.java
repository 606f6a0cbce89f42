package com.zenmeno.drunkmodenew.signup;

import android.content.Intent;
import android.widget.Toast;

import com.parse.ParseException;
import com.parse.SaveCallback;

/**
 * Result of saveInBackground. Success opens VerifyPhoneNumberActivity; failure shows a toast
 * chosen by the Parse error code.
 */
class SignupTwitterActivity$3 implements SaveCallback {
	
	final SignupTwitterActivity activity;
	
	SignupTwitterActivity$3(final SignupTwitterActivity a) {
		activity = a;
		
	}

	@Override
	public void done(ParseException e) {
		activity.isSubmitting = false;
		if (e == null) {
			Intent toVerifyIntent = new Intent().setClass(
					activity,
					VerifyPhoneNumberActivity.class);
			String wherefrom = "signup";
			toVerifyIntent.putExtra("wherefrom", wherefrom);
			// This activity is not finished, so it stays on the back stack behind verification.
			activity.startActivity(toVerifyIntent);
		} else if (e != null) {
			switch (e.getCode()) {
			case ParseException.INVALID_EMAIL_ADDRESS:
				activity.logDebug("E-mail address is invalid.");
				Toast.makeText(activity.getApplicationContext(),
						"Invalid e-mail address.",
						Toast.LENGTH_SHORT).show();
				break;
			case ParseException.EMAIL_TAKEN:
				activity.logDebug("E-Mail address is already registered.");
				Toast.makeText(
						activity.getApplicationContext(),
						"E-Mail address is already registered.",
						Toast.LENGTH_SHORT).show();
				break;
			case ParseException.USERNAME_TAKEN:
				activity.logDebug("Username is already taken.");
				Toast.makeText(activity.getApplicationContext(),
						"Username is already taken.",
						Toast.LENGTH_SHORT).show();
				break;
			// Any other code shows its raw number and message.
			default:
				Toast.makeText(
						activity.getApplicationContext(),
						"Error, enter appropriate values for corresponding field. "
								+ e.getCode() + " "
								+ e.getMessage(),
						Toast.LENGTH_SHORT).show();
				activity.logDebug("Error, enter appropriate values for corresponding field. "
						+ e.getCode() + " "
						+ e.getMessage());
				break;
			}
		}
	}

}
