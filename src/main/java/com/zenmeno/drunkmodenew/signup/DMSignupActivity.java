/*
 * Collects a username, password, email, birthday and an email opt-in choice, checks them, and
 * registers a new ParseUser in the background. onCreate binds the views, and onStart attaches the
 * listeners. The birthday field opens a DatePickerDialogFragment, whose result arrives through
 * onDateSelected and is kept in birthDate. Tapping continue runs validateFields and fills the
 * user. signUpUser then adds date-of-birth, drinking-age and time-zone fields before calling
 * signUpInBackground. isSubmitting stays set while a signup is pending and is cleared in
 * signUpCallback, which opens VerifyPhoneNumberActivity on success or toasts the error.
 */
package com.zenmeno.drunkmodenew.signup;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.zenmeno.drunkmodenew.DebugLog;
import com.zenmeno.drunkmodenew.R;
import com.zenmeno.drunkmodenew.signup.callbacks.DateCallback;
import com.zenmeno.drunkmodenew.signup.callbacks.DateListener;
import com.zenmeno.drunkmodenew.signup.input.AlphanumericLowercaseFilter;
import com.zenmeno.drunkmodenew.signup.input.DatePickerDialogFragment;
import com.zenmeno.drunkmodenew.utilities.DateUtils;
import com.zenmeno.drunkmodenew.utilities.EmailValidator;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SignUpCallback;

import java.net.URL;
import java.util.Date;

/**
 * Implements DateCallback to receive the picked birthday and DialogListener to record agreement to
 * the terms dialog.
 */
public class DMSignupActivity extends AppCompatActivity implements
		DateCallback, DialogListener {
	/** LOG TAG */
	private static final String logTag = DMSignupActivity.class.getSimpleName();

	private Toolbar actionToolbar;

	EditText usernameField;
	EditText passwordField;
	EditText birthdayField;
	CheckBox emailCommCheckBox;
	EditText emailField;
	Button continueButton;

	/**
	 * Date chosen in the picker, set only by onDateSelected; signUpUser uses it when no date
	 * argument is given, and parses the birthday text when it is null.
	 */
	Date birthDate;

	Bundle extras;
	TextView termsTextView;
	TextView headerText;

	/**
	 * True from a started signup until signUpCallback runs; continueClickListener ignores taps
	 * while it is set.
	 */
	protected boolean isSubmitting = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		extras = getIntent().getExtras();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.sign_up_new);

		actionToolbar = (Toolbar) findViewById(R.id.signup_new_action_toolbar_id_include);
		headerText = (TextView) findViewById(R.id.signup_new_toolbar_header);
		headerText.setText("Sign Up for Drunk Mode");
		headerText.setVisibility(TextView.VISIBLE);
		setSupportActionBar(actionToolbar);

		usernameField = (EditText) findViewById(R.id.signup_username);
		// Typed input passes through AlphanumericLowercaseFilter, and the text is lowercased again
		// when continue is tapped.
		usernameField.setFilters(new InputFilter[] { new AlphanumericLowercaseFilter() {

		} });

		continueButton = (Button) findViewById(R.id.signup_agree_continue_button);
		continueButton.setTextColor(Color.WHITE);

		passwordField = (EditText) findViewById(R.id.signup_password);
		passwordField.setTag(R.id.signup_password);

		birthdayField = (EditText) findViewById(R.id.signup_birthday);
		birthdayField.setTag(R.id.signup_birthday);
		// Moving focus down from the birthday goes to the continue button.
		birthdayField.setNextFocusDownId(R.id.signup_agree_continue_button);

		emailCommCheckBox = (CheckBox) findViewById(R.id.signup_email_comm_checkbox);
		emailCommCheckBox.setTag(R.id.signup_email_comm_checkbox);
		// The opt-in starts checked, and its state is sent as wantsEmailCommunique on submit.
		emailCommCheckBox.setChecked(true);

		emailField = (EditText) findViewById(R.id.signup_email);

		emailField.setVisibility(View.VISIBLE);
		termsTextView = (TextView) findViewById(R.id.signup_terms_and_conditions_clickable_textview);

	}

	OnCheckedChangeListener checkedChangeListener = new OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			if (ParseUser.getCurrentUser() != null) {
				if (isChecked) {
				} else {
				}
			}
		}
	};

	/**
	 * Runs when signUpInBackground completes; clearing isSubmitting first lets the user tap
	 * continue again after any failure.
	 */
	SignUpCallback signUpCallback = new SignUpCallback() {

		@Override
		public void done(ParseException e) {
			isSubmitting = false;

			if (e == null) {
				// The new user goes on to phone verification, and the extra tells that screen it
				// was opened from signup. This activity is not finished, so it stays on the back
				// stack.
				Intent userDone = new Intent();
				userDone.setClass(DMSignupActivity.this,
						VerifyPhoneNumberActivity.class);
				userDone.putExtra("wherefrom", "signup");
				startActivity(userDone);
			} else if (e != null) {
				// Three known codes get their own message; any other code is toasted with its
				// number and the exception message appended.
				switch (e.getCode()) {
				case ParseException.USERNAME_TAKEN:
					logMessage("Username is already taken.");
					Toast.makeText(getApplicationContext(),
							"Username is already taken.", Toast.LENGTH_SHORT)
							.show();
					break;
				case ParseException.EMAIL_TAKEN:
					logMessage("E-Mail address is already registered.");
					Toast.makeText(getApplicationContext(),
							"E-Mail address is already registered.",
							Toast.LENGTH_SHORT).show();

					break;
				case ParseException.INVALID_EMAIL_ADDRESS:
					logMessage("E-mail address is invalid.");
					Toast.makeText(getApplicationContext(),
							"Invalid e-mail address.", Toast.LENGTH_SHORT)
							.show();
					break;
				default:
					Toast.makeText(
							getApplicationContext(),
							new StringBuilder()
									.append("Error, enter appropriate values for corresponding field. ")
									.append(e.getCode()).append(" ")
									.append(e.getMessage()).toString(),
							Toast.LENGTH_SHORT).show();
					logMessage(new StringBuilder()
							.append("Error, enter appropriate values for corresponding field. ")
							.append(e.getCode()).append(" ")
							.append(e.getMessage()).toString());
				}
			}
		}
	};

	/**
	 * Returns true only when newUser is non-null, which means a request was sent, not that the
	 * signup succeeded.
	 */
	protected boolean signUpUser(ParseUser newUser, String username,
			String birthday, Date birthDate) {
		boolean userWasSignedUp = false;

		if (newUser != null) {
			// The raw birthday text is stored under the university key, as continueClickListener
			// also does.
			newUser.put("university", birthday);
			Date dateTime = null;

			// Dates are taken in this order: the birthDate argument, then the field set by the
			// picker, then parsing the typed text below.
			if (birthDate != null) {

				dateTime = birthDate;
				newUser.put("dateOfBirth", dateTime);
			} else if (this.birthDate != null) {

				dateTime = this.birthDate;
				newUser.put("dateOfBirth", dateTime);
			}

			// The text is parsed only when no date was picked; unparseable text leaves both
			// dateOfBirth and isDrinkingAge unset.
			if (dateTime == null) {

				dateTime = DateUtils.parseDateSafe(birthday);

				if (dateTime != null) {

					newUser.put("dateOfBirth", dateTime);
					int age = DateUtils.getAge(dateTime);

					// A non-positive age sets neither the Flurry age nor isDrinkingAge. The
					// threshold is 21: an age of 20 stores false, and 21 stores true.
					if (age > 0) {
						FlurryAgent.setAge(age);
						if (age >= 21) {
							newUser.put("isDrinkingAge", true);
						} else {
							newUser.put("isDrinkingAge", false);
						}
					}
				}

			} else {

				// Same age rule as the parsed branch, for a date that came from the argument or
				// the picker.
				int age = DateUtils.getAge(dateTime);

				if (age > 0) {
					FlurryAgent.setAge(age);
					if (age >= 21) {
						newUser.put("isDrinkingAge", true);
					} else {

						newUser.put("isDrinkingAge", false);
					}
				}

			}

			// timeZone is written only when DateUtils returns an id.
			String currentTimeZone = DateUtils.getTimeZoneId();

			if (currentTimeZone != null) {
				newUser.put("timeZone", currentTimeZone);
			}

			// Asynchronous: the outcome is handled in signUpCallback, not here.
			newUser.signUpInBackground(signUpCallback);

			userWasSignedUp = true;
		}

		return userWasSignedUp;

	}

	OnClickListener continueClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			// A new ParseUser is built on every tap, but it is only sent when validation passes
			// and no signup is pending.
			ParseUser newUser = new ParseUser();
			String dateText = birthdayField.getText().toString();

			String username = (usernameField.getText().toString()
					.toLowerCase());
			String email = emailField.getText().toString();

			String password = passwordField.getText().toString();
			// signUpUser prefers this picked date over parsing dateText.
			Date dateEntered = birthDate;

			// A tap while a signup is pending is ignored; signUpCallback clears the flag.
			if (!isSubmitting && validateFields()) {

				newUser.setEmail(email);
				newUser.setUsername(username);
				newUser.setPassword(password);
				newUser.put("university", dateText);
				newUser.put("wantsEmailCommunique",
						emailCommCheckBox.isChecked());

				// isSubmitting is set only after the background signup has been started, so a null
				// user would not lock the button.
				if (signUpUser(newUser, username, dateText, dateEntered)) {
					isSubmitting = true;
				}
			} else {
				logMessage("Valid entry is required");
			}
		}
	};

	/**
	 * @return boolean true if all fields are filled and the username is
	 *         valid, else false
	 */
	final boolean validateFields() {

		boolean allFieldsValidated;
		boolean usernameValidated = false;
		boolean birthdayValidated = false;
		boolean emailValidated = false;
		boolean passwordValidated = false;

		// Every field is checked even after one fails, so each empty field shows its own toast.
		if (!EmailValidator.isFilled(usernameField)) {
			logMessage("Please enter a username");
			Toast.makeText(getApplicationContext(),
					"Please enter a username.", Toast.LENGTH_SHORT).show();
		} else {
			String username = usernameField.getText().toString();
			// A filled username must also pass the length rule in isUsernameValid.
			usernameValidated = isUsernameValid(username);
		}

		if (!EmailValidator.isFilled(birthdayField)) {
			logMessage("Please enter your birthday");
			Toast.makeText(getApplicationContext(),
					"Please enter your birthday.", Toast.LENGTH_SHORT).show();
		} else {
			birthdayValidated = true;
		}

		if (!EmailValidator.isFilled(emailField)) {
			logMessage("Please enter your email");
			Toast.makeText(getApplicationContext(),
					"Please enter your email.", Toast.LENGTH_SHORT).show();
		} else {
			emailValidated = true;
		}

		if (!EmailValidator.isFilled(passwordField)) {
			logMessage("Please enter a password");
			Toast.makeText(getApplicationContext(),
					"Please enter a password.", Toast.LENGTH_SHORT).show();
		} else {
			passwordValidated = true;
		}

		// All four flags must be true; for example, a 3-character username fails even when the
		// other fields are filled.
		allFieldsValidated = (birthdayValidated && usernameValidated
				&& emailValidated && passwordValidated) ? true : false;
		return allFieldsValidated;
	}

	OnClickListener termsClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			startUrlTask();
		}

	};

	OnClickListener keyboardClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			hideKeyboard();
			toggleKeyboard();

		}

	};

	/**
	 * Accepts 4 or more characters: "abc" fails with a toast, and "abcd" passes.
	 */
	private boolean isUsernameValid(String username) {

		boolean isValid = false;

		if (username == null) {
			Toast.makeText(getApplicationContext(),
					"Username must be entered.", Toast.LENGTH_SHORT).show();
		} else if (username.length() < 4) {
			Toast.makeText(getApplicationContext(),
					"Username must be at least 4 characters.",
					Toast.LENGTH_SHORT).show();
		} else {

			isValid = true;
		}

		return isValid;
	}

	/**
	 * Does nothing when no view has focus, because the window token comes from the focused view.
	 */
	final void hideKeyboard() {

		View view = getCurrentFocus();

		if (view != null) {
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(view.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);

		}

	}

	final void toggleKeyboard() {

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);

	}

	/** ON START */
	@Override
	protected void onStart() {
		super.onStart();

		// The birthday field is given keyboardClickListener and then birthdayClickListener; only
		// the last setOnClickListener call stays in effect.
		usernameField.setOnClickListener(keyboardClickListener);
		emailCommCheckBox.setOnCheckedChangeListener(checkedChangeListener);
		continueButton.setOnClickListener(continueClickListener);
		birthdayField.setOnClickListener(keyboardClickListener);
		birthdayField.setOnFocusChangeListener(birthdayFocusListener);
		birthdayField.setOnClickListener(birthdayClickListener);
		termsTextView.setOnClickListener(termsClickListener);
	}

	/**
	 * The fragment is added under the tag datePicker, which the focus and click listeners use to
	 * find it or avoid showing a second copy.
	 */
	public void showDatePicker() {
		DatePickerDialogFragment newDatePickerFragment = new DatePickerDialogFragment();
		newDatePickerFragment.setDismissListener(dismissListener);
		newDatePickerFragment.setCancelListener(cancelListener);
		newDatePickerFragment.show(getSupportFragmentManager(),
				"datePicker");

	}

	DateListener dateSetListener = new DateListener() {

		@Override
		public void onDateEntered(String dateTime, Date birthday) {
			logMessage("toasting from dateSetListener = " + dateTime
					+ " birthday as date = " + birthday);

		}
	};

	OnDismissListener dismissListener = new OnDismissListener() {

		@Override
		public void onDismiss(DialogInterface dialog) {

			logMessage("mOnDismissListener called");

		}
	};

	OnCancelListener cancelListener = new OnCancelListener() {

		@Override
		public void onCancel(DialogInterface dialog) {
			logMessage("mOnCancelListener called");

		}
	};

	OnFocusChangeListener birthdayFocusListener = new OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			logMessage("has focus? = " + hasFocus);
			// Gaining focus opens the picker; losing focus dismisses any picker still found under
			// the datePicker tag.
			if (hasFocus) {
				showDatePicker();
			} else {
				DatePickerDialogFragment toDismiss = (DatePickerDialogFragment) getSupportFragmentManager()
						.findFragmentByTag("datePicker");

				if (toDismiss != null) {
					toDismiss.dismiss();
				}
			}
		}
	};

	OnClickListener birthdayClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Fragment toDismiss = getSupportFragmentManager()
					.findFragmentByTag("datePicker");

			// A tap on an already focused field brings no focus change, so the click opens the
			// picker, unless one is already showing from the focus listener.
			if (toDismiss == null) {
				showDatePicker();
			}
		}
	};

	@Override
	public void onDateSelected(String formattedDate, Date dateEntered) {
		DebugLog.log(this, logTag, "formattedDate in Activity Callback = "
				+ formattedDate);
		birthdayField.setText(formattedDate);
		this.birthDate = dateEntered;
		dateSetListener.onDateEntered(formattedDate, dateEntered);
	}

	public void startUrlTask() {
		UrlFetchTask urlFetchTask = new UrlFetchTask(this);
		// Runs when the terms text is tapped.
		urlFetchTask.execute(new URL[] { null, null, null });
	}

	final void logMessage(String message) {
	}

	@Override
	public void onDialogClosed(DialogFragment dialog) {
		PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
				.edit().putBoolean("tos_agree", true).commit();
		dialog.dismiss();
	}
}
