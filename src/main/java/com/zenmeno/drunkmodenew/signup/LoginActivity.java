/*
 * Signs an existing user in with Parse and offers a password-reset mode on the same screen.
 * onCreate binds the views and starts in login mode, with the reset views hidden; onStart attaches
 * the login and forgot-password listeners. A login tap validates the fields, sets isAuthenticating
 * and calls logInInBackground. logInCallback hands the result to handleLoginError, which clears
 * the flag and either opens MapsActivity or toasts the error. Forgot-password mode swaps which
 * views are visible and requests a reset email. onResume keeps showing the terms dialog until
 * agreement is stored in shared preferences.
 */
package com.zenmeno.drunkmodenew.signup;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmeno.drunkmodenew.DebugLog;
import com.zenmeno.drunkmodenew.R;
import com.zenmeno.drunkmodenew.landingmap.MapsActivity;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.RequestPasswordResetCallback;
import com.parse.SaveCallback;

public class LoginActivity extends AppCompatActivity implements DialogListener {
	/** LOG TAG */
	private static final String logTag = LoginActivity.class.getSimpleName();

	TextView messageText;

	Toolbar toolbar;
	TextView headerText;
	TextView forgotPasswordText;
	TextView backToLoginText;

	EditText usernameField;
	EditText passwordField;

	EditText forgotEmailField;
	Button forgotButton;

	Button loginButton;
	FragmentActivity activityRef = this;
	/**
	 * True from a login request until handleLoginError runs, which blocks repeat requests.
	 */
	boolean isAuthenticating = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.login);

		toolbar = (Toolbar) findViewById(R.id.login_toolbar_view_id_include);
		headerText = (TextView) findViewById(R.id.login_toolbar_header);
		headerText.setText("Login!");
		setSupportActionBar(toolbar);
		messageText = (TextView) findViewById(R.id.login_string_top);
		usernameField = (EditText) findViewById(R.id.login_username);
		passwordField = (EditText) findViewById(R.id.login_password);
		loginButton = (Button) findViewById(R.id.login_button);

		forgotPasswordText = (TextView) findViewById(R.id.login_forgot_password_textview);
		forgotPasswordText.setVisibility(TextView.VISIBLE);

		forgotEmailField = (EditText) findViewById(R.id.login_email_forgotten_password);
		// The reset email field and button start hidden; showForgotPasswordMode reveals them.
		forgotEmailField.setVisibility(View.GONE);

		backToLoginText = (TextView) findViewById(R.id.login_back_to_login);
		// The back and reset listeners are attached here, and the login and forgot listeners in
		// onStart.
		backToLoginText.setOnClickListener(backToLoginListener);

		forgotButton = (Button) findViewById(R.id.login_button_forgot_password);
		forgotButton.setVisibility(View.GONE);
		forgotButton.setOnClickListener(sendResetListener);

	}

	OnClickListener forgotClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			showForgotPasswordMode();
		}
	};

	/**
	 * Handles the result of the reset request; on success the screen returns to login mode.
	 */
	RequestPasswordResetCallback resetCallback = new RequestPasswordResetCallback() {

		@Override
		public void done(ParseException e) {
			if (e == null) {
				Toast.makeText(getApplicationContext(),
						"Password Reset Successfully Sent!", Toast.LENGTH_LONG)
						.show();
				showLoginMode();
			} else {
				// Every failure is shown to the user with its message.
				Toast.makeText(getApplicationContext(), e.getMessage(),
						Toast.LENGTH_LONG).show();
				logMessage("e = " + e.getCode() + " emessage = "
						+ e.getMessage());
			}

		}
	};

	OnClickListener sendResetListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			String enteredEmail = forgotEmailField.getText().toString();

			if (enteredEmail.contains("@") && enteredEmail.contains(".")) {
				ParseUser.requestPasswordResetInBackground(enteredEmail,
						resetCallback);
			} else {
				Toast.makeText(getApplicationContext(),
						"Enter a valid e-mail address.", Toast.LENGTH_LONG)
						.show();

			}
		}
	};

	OnClickListener backToLoginListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// In forgot-password mode this returns to login mode. Otherwise it leaves the screen:
			// the activity's own onBackPressed is a no-op, so use the default one.
			if (forgotButton.getVisibility() == View.VISIBLE) {
				showLoginMode();
			} else {
				LoginActivity.super.onBackPressed();
			}
		}
	};

	/**
	 * Both outcomes toast first, then handleLoginError decides the next step; a null exception
	 * means success.
	 */
	LogInCallback logInCallback = new LogInCallback() {

		@Override
		public void done(ParseUser user, ParseException e) {
			if (e == null) {
				Toast.makeText(getApplicationContext(), "Successful Login.",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(), "Unsuccessful Login.",
						Toast.LENGTH_SHORT).show();
			}

			handleLoginError(e);
		}
	};

	OnClickListener loginClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			if (validateLoginFields()) {
				// A tap while a request is pending does nothing, because the flag is only cleared
				// in handleLoginError.
				if (!isAuthenticating) {
					isAuthenticating = true;
					Toast.makeText(getApplicationContext(), "Authenticating...",
							Toast.LENGTH_LONG).show();
					ParseUser.logInInBackground(usernameField.getText()
							.toString(), passwordField.getText().toString(),
							logInCallback);
					Toast.makeText(getApplicationContext(), "Authenticating...",
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(getApplicationContext(),
						"All fields are required", Toast.LENGTH_SHORT).show();

			}
		}
	};

	/**
	 * Opens the map on success, otherwise reports the error.
	 * 
	 * @param exception
	 */
	private void handleLoginError(ParseException exception) {
		// isAuthenticating is cleared on both paths, so the button works again.
		if (exception == null) {
			isAuthenticating = false;

			Intent mapsIntent = new Intent(LoginActivity.this,
					MapsActivity.class);
			// finish() does not stop this method, so startActivity still runs and the login screen
			// leaves the back stack.
			finish();

			startActivity(mapsIntent);
		} else if (exception != null) {
			isAuthenticating = false;
			switch (exception.getCode()) {

			case ParseException.USERNAME_TAKEN:
				Toast.makeText(getApplicationContext(),
						"That username is taken.", Toast.LENGTH_SHORT).show();
				break;
			// OBJECT_NOT_FOUND is reported to the user as wrong credentials.
			case ParseException.OBJECT_NOT_FOUND:
				Toast.makeText(LoginActivity.this, "Email address and/or password are incorrect",
						Toast.LENGTH_LONG).show();
				break;
			case ParseException.EMAIL_TAKEN:
				Toast.makeText(LoginActivity.this, "That e-mail is taken.",
						Toast.LENGTH_LONG).show();
				break;
			case ParseException.INVALID_EMAIL_ADDRESS:
				Toast.makeText(getApplicationContext(),
						"Email address and/or password are incorrect",
						Toast.LENGTH_SHORT).show();
				break;
			// Other codes only clear the flag and show no message here.
			default:
			}
		}
	}

	/**
	 * Checks that a username and a password were entered.
	 */
	final boolean validateLoginFields() {

		// The username checks return early, so only the first username problem is toasted.
		boolean allFieldsValidated = false;

		if (!(usernameField.getText().toString() == null)) {
			if (usernameField.getText().toString().isEmpty()) {
				DebugLog.log(this, logTag, "Please enter your username");
				Toast.makeText(getApplicationContext(),
						"Please enter your username.", Toast.LENGTH_SHORT)
						.show();
				return allFieldsValidated;

			} else if ((usernameField.getText().toString().trim().length() < 4)) {
				DebugLog.log(this, logTag, "Please enter your username");
				Toast.makeText(getApplicationContext(),
						"Please enter a username with four or more characters.",
						Toast.LENGTH_SHORT).show();
				return allFieldsValidated;
			}
		}
		// The password only needs a non-blank trimmed value; it has no length rule.
		if (!(passwordField.getText().toString() == null)
				&& (passwordField.getText().toString().trim().isEmpty())) {
			DebugLog.log(this, logTag, "Please enter your password");
			Toast.makeText(getApplicationContext(),
					"Please enter your password.", Toast.LENGTH_SHORT)
					.show();
		} else {
			allFieldsValidated = true;
		}

		return allFieldsValidated;
	}

	@Override
	protected void onStart() {
		super.onStart();
		loginButton.setOnClickListener(loginClickListener);
		forgotPasswordText.setOnClickListener(forgotClickListener);
	}

	/**
	 * Sends a save result through the same success and error handling as a login.
	 */
	SaveCallback saveCallback = new SaveCallback() {

		@Override
		public void done(ParseException e) {
			handleLoginError(e);
		}
	};

	@Override
	public void onBackPressed() {
	}

	@Override
	public void onDialogClosed(DialogFragment dialog) {
		// Same agreement handling as the signup screen: tos_agree is committed, which stops
		// onResume from showing the dialog again.
		PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
				.edit().putBoolean("tos_agree", true).commit();
		dialog.dismiss();
	}

	private void logMessage(String message) {
	}

	/**
	 * Set views to display the forgot password views
	 */
	final void showForgotPasswordMode() {

		// Hides the login inputs and shows the reset ones; showLoginMode is the exact reverse, and
		// backToLoginListener tells the two modes apart by forgotButton's visibility.
		headerText.setText("Forgotten Password");
		messageText.setText("Enter your email and click the button below.");
		passwordField.setVisibility(View.GONE);
		usernameField.setVisibility(View.GONE);
		loginButton.setVisibility(View.GONE);

		forgotEmailField.setVisibility(View.VISIBLE);
		forgotButton.setVisibility(View.VISIBLE);

	}

	/**
	 * Set view to login mode
	 */
	final void showLoginMode() {

		// Restores the login header and message text along with the login views.
		headerText.setText("Login!");
		messageText.setText("All fields are required");
		passwordField.setVisibility(View.VISIBLE);
		usernameField.setVisibility(View.VISIBLE);
		loginButton.setVisibility(View.VISIBLE);

		forgotEmailField.setVisibility(View.GONE);
		forgotButton.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		boolean hasAgreed = prefs.getBoolean("tos_agree", false);

		// The terms dialog is shown on every resume until onDialogClosed stores tos_agree, unless
		// one is already showing.
		if (!hasAgreed && getSupportFragmentManager().findFragmentByTag(
				TosDialogFragment.class.getSimpleName()) == null) {

			TosDialogFragment newTosDialog = TosDialogFragment.newInstance(0, 0,
					0, R.layout.dialog_tos_layout);
			newTosDialog.show(getSupportFragmentManager(),
					TosDialogFragment.class.getSimpleName());

		}

	}
}
