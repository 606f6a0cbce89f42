package com.zenmeno.drunkmodenew.signup;

import android.view.View;

import com.parse.ParseUser;

import java.util.Date;

/**
 * Continue button handler.
 */
class SignupTwitterActivity$4 implements View.OnClickListener {

	final SignupTwitterActivity activity;
	
	SignupTwitterActivity$4(final SignupTwitterActivity a) {
		activity = a;
		
	}

	@Override
	public void onClick(View v) {
		ParseUser currentUser = ParseUser.getCurrentUser();
		String university = activity.birthdayField.getText().toString();
		final String username = activity.usernameField.getText().toString();
		final String email = activity.emailField.getText().toString();
		Date birthday = activity.birthday;
		// Nothing is written to the user unless all three fields have text and the username has at
		// least 4 characters, nor while a save is pending.
		if (activity.isSubmitting || !activity.validateFields()) {
			activity.logDebug("entry is required");
		} else {
			// These values are put on the user first; saveUser then adds the date fields and saves
			// them all together.
			currentUser.setUsername(username);
			currentUser.setEmail(email);
			currentUser.put("university", university);
			boolean wantsEmailCommuniques = activity.emailCommCheckBox.isChecked();
			currentUser.put("wantsEmailCommunique", wantsEmailCommuniques);
			if (activity.saveUser(currentUser, username, university, birthday)) {
				activity.isSubmitting = true;
			}
		}
	
	}
}
