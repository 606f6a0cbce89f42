/*
 * Collects a username, birthday text and email for a user who is already signed in, saves them
 * with fields derived from the birthday, and then opens phone verification. onCreate binds the
 * views, filters username input and prefills the birthday field from the stored "university"
 * value. onStart attaches the listeners, each a static nested class that holds this activity. The
 * birthday field opens a date picker on focus or click, and Continue validates the fields, writes
 * them to the current user and calls saveUser. saveUser starts a background save, and its callback
 * clears isSubmitting and then either starts verification or shows an error toast.
 */
package com.zenmeno.drunkmodenew.signup;

import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.zenmeno.drunkmodenew.signup.input.LowercaseNoDotFilter;
import com.zenmeno.drunkmodenew.signup.input.SignupInputFilter;
import com.zenmeno.drunkmodenew.utilities.DateUtils;
import com.zenmeno.drunkmodenew.utilities.EmailValidator;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.Date;

public class SignupTwitterActivity extends AppCompatActivity implements
		DateCallback, DialogListener {
	private static final String TAG = SignupTwitterActivity.class.getSimpleName();
	/**
	 * Null until onCreate fills it from ParseUser.getCurrentUser(); onCreate then reads from it
	 * with no null check, so this screen needs a signed-in user.
	 */
	ParseUser currentUser;
	EditText usernameField;
	EditText birthdayField;
	Button continueButton;
	EditText emailField;
	CheckBox emailCommCheckBox;
	TextView topTextView;
	TextView termsTextView;
	TextView headerView;
	private Toolbar toolbar;

	// date last picked in the date picker dialog
	Date birthday;

	// set while a save is pending, cleared by saveListener
	boolean isSubmitting = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.sign_up_new_twitter);
		toolbar = (Toolbar) findViewById(R.id.signup_twitter_toolbar_action_bar_id_include);
		CharSequence formatting;
		headerView = (TextView) findViewById(R.id.signup_twitter_toolbar_header);
		formatting = "Completing Twitter Login for Drunk Mode";
		headerView.setText(formatting);
		headerView.setVisibility(View.VISIBLE);
		setSupportActionBar(toolbar);
		usernameField = (EditText) findViewById(R.id.twitter_signup_username);
		continueButton = (Button) findViewById(R.id.twitter_signup_agree_continue_button);
		birthdayField = (EditText) findViewById(R.id.twitter_signup_birthday);
		birthdayField.setTag(R.id.twitter_signup_birthday);
		birthdayField.setNextFocusDownId(R.id.twitter_signup_agree_continue_button);

		// The two filters run in array order; which characters each one admits is decided inside
		// those filter classes.
		SignupInputFilter[] filters = new SignupInputFilter[2];
		LowercaseNoDotFilter lowercaseNoDotFilter = new LowercaseNoDotFilter();
		AlphanumericLowercaseFilter alphanumericLowercaseFilter = new AlphanumericLowercaseFilter();
		filters[0] = alphanumericLowercaseFilter;
		filters[1] = lowercaseNoDotFilter;
		usernameField.setFilters(filters);

		emailField = (EditText) findViewById(R.id.twitter_signup_email);
		emailCommCheckBox = (CheckBox) findViewById(R.id.twitter_signup_email_comm_checkbox);
		emailCommCheckBox.setTag(R.id.twitter_signup_email_comm_checkbox);
		emailCommCheckBox.setChecked(true);
		topTextView = (TextView) findViewById(R.id.twitter_top_view_above_fields);
		formatting = "Fill fields below. Password unnecessary with Twitter login.";
		topTextView.setText(formatting);
		termsTextView = (TextView) findViewById(R.id.twitter_signup_terms_and_conditions_clickable_textview);

		// Prefills the birthday field from the user's "university" key, the same key that
		// ContinueClickListener and saveUser write the birthday text to.
		if (currentUser == null) {
			currentUser = ParseUser.getCurrentUser();
		}
		String university = currentUser.getString("university");
		if (university != null) {
			birthdayField.setText(university);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The listener objects are created once, by the field initializers, and are attached again
		// each time the activity becomes visible.
		usernameField.setOnClickListener(usernameClickListener);
		emailCommCheckBox.setOnCheckedChangeListener(emailCheckedListener);
		continueButton.setOnClickListener(continueClickListener);
		// uses getSupportFragmentManager().findFragmentByTag()
		birthdayField.setOnFocusChangeListener(birthdayFocusListener);
		birthdayField.setOnClickListener(birthdayClickListener);
		termsTextView.setOnClickListener(termsClickListener);
	}

	CompoundButton.OnCheckedChangeListener emailCheckedListener = new EmailCheckedListener(this);

	SaveCallback saveListener = new SaveResultCallback(this);

	/**
	 * Writes the birthday-derived fields and starts a background save; it returns false, writing
	 * nothing, only when currentUser is null. The date of birth comes from the birthday argument,
	 * else the stored birthday field, else a parse of the university text. For example, with both
	 * dates null and the text parsing to a date that gives age 25, dateOfBirth is set to that
	 * date, Flurry receives age 25 and isDrinkingAge is true.
	 */
	protected boolean saveUser(ParseUser currentUser, String username,
			String university, Date birthday) {

		if (currentUser != null) {
			currentUser.put("university", university);
			Date dob = null;
			if (birthday != null) {
				currentUser.put("dateOfBirth", birthday);
				dob = birthday;
			} else if (this.birthday != null) {
				currentUser.put("dateOfBirth", this.birthday);
				dob = this.birthday;
			}
			if (dob == null) {
				// This fallback runs only when no picked date exists; if the text does not parse,
				// dateOfBirth and isDrinkingAge stay as they were.
				Date serverDate = DateUtils.parseDateSafe(university);
				if (serverDate != null) {
					currentUser.put("dateOfBirth", serverDate);
					int age = DateUtils.getAge(serverDate);
					// An age of 0 or less sets neither the Flurry age nor isDrinkingAge.
					if (age > 0) {
						FlurryAgent.setAge(age);
					}
					if (age > 0) {
						// The threshold is 21 inclusive: age 20 stores false and age 21 stores
						// true.
						if (age >= 21) {
							currentUser.put("isDrinkingAge", true);
						} else {
							currentUser.put("isDrinkingAge", false);
						}
					}
				}
			} else {
				int age = DateUtils.getAge(dob);
				if (age > 0) {
					FlurryAgent.setAge(age);
					if (age >= 21) {
						currentUser.put("isDrinkingAge", true);
					} else {
						currentUser.put("isDrinkingAge", false);
					}
				}
			}
			String timezone = DateUtils.getTimeZoneId();
			if (timezone != null) {
				currentUser.put("timeZone", timezone);
			}
			// The result arrives later in saveListener; returning true only means a save was
			// started, which ContinueClickListener uses to set isSubmitting.
			currentUser.saveInBackground(saveListener);
			return true;
		}
		return false;
	}

	View.OnClickListener continueClickListener = new ContinueClickListener(this);

	View.OnClickListener termsClickListener = new TermsClickListener(this);

	View.OnClickListener usernameClickListener = new UsernameClickListener(this);

	/**
	 * Hides the soft keyboard through the window token of the focused view; with no focused view
	 * there is no token, so nothing happens.
	 */
	final void hideKeyboard() {
		View view = getCurrentFocus();
		if (view != null) {
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(view.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Toggles the soft keyboard whether or not any view has focus; UsernameClickListener calls it
	 * right after hideKeyboard.
	 */
	final void toggleKeyboard() {
		InputMethodManager inputMethodManager = (InputMethodManager) this
				.getSystemService(Service.INPUT_METHOD_SERVICE);
		inputMethodManager.toggleSoftInput(0,
				InputMethodManager.HIDE_IMPLICIT_ONLY);

	}

	/**
	 * Checks all three fields without stopping at the first failure, so each empty field shows its
	 * own toast. For example, an empty username and email give two toasts and a false result. The
	 * length rule is checked only when the username has text.
	 */
	final boolean validateFields() {
		boolean usernameValid = true;
		boolean birthdayValid = true;
		boolean emailValid = true;

		if (!EmailValidator.hasText(usernameField)) {
			logDebug("Please enter a username");
			Toast.makeText(getApplicationContext(), "Please enter a username.",
					Toast.LENGTH_SHORT).show();
			usernameValid = false;
		} else {
			usernameValid = isUsernameValid(usernameField.getText().toString());
		}

		if (!EmailValidator.hasText(birthdayField)) {
			logDebug("Please enter your birthday");
			Toast.makeText(getApplicationContext(), "Please enter your birthday.",
					Toast.LENGTH_SHORT).show();
			birthdayValid = false;
		}
		if (!EmailValidator.hasText(emailField)) {
			logDebug("Please enter your email");
			Toast.makeText(getApplicationContext(), "Please enter your email.",
					Toast.LENGTH_SHORT).show();
			emailValid = false;
		}
		if (birthdayValid && usernameValid && emailValid) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Needs at least 4 characters: "abc" fails with a toast and "abcd" passes.
	 */
	private boolean isUsernameValid(String username) {
		if (username == null) {
			Toast.makeText(getApplicationContext(), "Username must be entered.",
					Toast.LENGTH_SHORT).show();
		} else if (username.length() < 4) {
			Toast.makeText(getApplicationContext(), "Username must be at least 4 characters.",
					Toast.LENGTH_SHORT).show();
		} else {
			return true;
		}
		return false;
	}

	View.OnFocusChangeListener birthdayFocusListener = new BirthdayFocusListener(this);

	View.OnClickListener birthdayClickListener = new BirthdayClickListener(this);

	DialogInterface.OnDismissListener mOnDismissListener = new DatePickerDismissListener(this);

	DialogInterface.OnCancelListener mOnCancelListener = new DatePickerCancelListener(this);

	/**
	 * Shows a new picker under the tag "datePicker", the tag that BirthdayClickListener checks
	 * before opening one and that BirthdayFocusListener uses to dismiss it.
	 */
	public void showDatePicker() {
		DatePickerDialogFragment datePickerFragment = new DatePickerDialogFragment();
		datePickerFragment.setDismissListener(mOnDismissListener);
		datePickerFragment.setCancelListener(mOnCancelListener);
		datePickerFragment.show(getSupportFragmentManager(), "datePicker");
	}

	DateListener dateCallback = new DateEnteredListener(this);

	@Override
	public void onDateSelected(String formattedDate, Date date) {
		DebugLog.log(this, TAG, "formattedDate in Activity Callback = " + formattedDate + date);
		birthdayField.setText(formattedDate);
		dateCallback.onDateEntered(formattedDate, date);
		birthday = date;
	}

	public void showTermsDialog() {
		// Create the fragment and show it as a dialog.
		DialogFragment newFragment = TosDialogFragment.newInstance(0, 0, 0,
				R.layout.dialog_tos_layout);
		newFragment.show(getSupportFragmentManager(), TosDialogFragment.class.getSimpleName());
	}

	/**
	 * Records agreement to the terms under "tos_agree" in the default shared preferences before
	 * dismissing; commit writes synchronously.
	 */
	@Override
	public void onDialogClosed(DialogFragment dialog) {
		PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
				.putBoolean("tos_agree", true).commit();
		dialog.dismiss();

	}

	final void logDebug(String message) {
	}

	/**
	 * Holds the activity and reads the current user when the checkbox changes; the checkbox state
	 * itself is read by ContinueClickListener when the user is saved.
	 */
	static class EmailCheckedListener implements CompoundButton.OnCheckedChangeListener {

		final SignupTwitterActivity activity;

		EmailCheckedListener(final SignupTwitterActivity activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			ParseUser emailCommUser = ParseUser.getCurrentUser();

		}
	}

	/**
	 * A click on the field while it already has focus raises no focus change, so this listener
	 * opens the picker in that case; the tag lookup keeps it from stacking a second picker.
	 */
	static class BirthdayClickListener implements View.OnClickListener {

		final SignupTwitterActivity activity;
		BirthdayClickListener(final SignupTwitterActivity activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// open the date picker unless it is already showing
			if (activity.getSupportFragmentManager().findFragmentByTag(
					"datePicker") == null) {
				activity.showDatePicker();
			}
		
		}

	}

	/**
	 * Clears isSubmitting first on every result, so Continue can submit again after a failure. On
	 * success it opens VerifyPhoneNumberActivity with "wherefrom" set to "signup".
	 */
	static class SaveResultCallback implements SaveCallback {
		
		final SignupTwitterActivity activity;
		
		SaveResultCallback(final SignupTwitterActivity activity) {
			this.activity = activity;
			
		}

		@Override
		public void done(ParseException e) {
			activity.isSubmitting = false;
			if (e == null) {
				Intent toVerifyIntent = new Intent().setClass(
						activity,
						VerifyPhoneNumberActivity.class);
				toVerifyIntent.putExtra("wherefrom", "signup");
				activity.startActivity(toVerifyIntent);
			} else if (e != null) {
				// Three error codes get their own messages; any other code shows a toast that
				// includes the code and the message.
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

	/**
	 * Sends the form on Continue; the birthday text is read into "university", and the picked Date
	 * is passed along separately.
	 */
	static class ContinueClickListener implements View.OnClickListener {

		final SignupTwitterActivity activity;
		
		ContinueClickListener(final SignupTwitterActivity activity) {
			this.activity = activity;
			
		}

		@Override
		public void onClick(View v) {
			// The user is fetched fresh here rather than taken from activity.currentUser, and
			// saveUser receives this instance.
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
				// Username, email, university and the email preference are set before saveUser, so
				// they go out in the same background save.
				currentUser.setUsername(username);
				currentUser.setEmail(email);
				currentUser.put("university", university);
				boolean wantsEmailCommuniques = activity.emailCommCheckBox.isChecked();
				currentUser.put("wantsEmailCommunique", wantsEmailCommuniques);
				// isSubmitting is set only when a save actually started, and it blocks further
				// clicks until SaveResultCallback clears it.
				if (activity.saveUser(currentUser, username, university, birthday)) {
					activity.isSubmitting = true;
				}
			}
		
		}
	}

	static class TermsClickListener implements View.OnClickListener {

		final SignupTwitterActivity activity;

		TermsClickListener(final SignupTwitterActivity activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.showTermsDialog();

		}

	}

	/**
	 * Each click on the username field hides the keyboard and then toggles it.
	 */
	static class UsernameClickListener implements View.OnClickListener {

		final SignupTwitterActivity activity;
		UsernameClickListener(final SignupTwitterActivity activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.hideKeyboard();
			activity.toggleKeyboard();

		}
	}

	/**
	 * Receives each date that onDateSelected forwards, both the formatted text and the Date.
	 */
	static class DateEnteredListener implements DateListener {
		
		final SignupTwitterActivity activity;
		
		DateEnteredListener(final SignupTwitterActivity activity){
			this.activity = activity;
			
		}

		@Override
		public void onDateEntered(String formattedDate, Date date) {
			activity.logDebug("toasting from dateSetListener = " + formattedDate + date);
			
		}

	}

	/**
	 * Attached to every picker by showDatePicker through setDismissListener.
	 */
	static class DatePickerDismissListener implements DialogInterface.OnDismissListener {
		
		final SignupTwitterActivity activity;
		
		DatePickerDismissListener(final SignupTwitterActivity activity){
			
			this.activity = activity;
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			activity.logDebug("mOnDismissListener called");
				
		}
	}

	/**
	 * Attached to every picker by showDatePicker through setCancelListener.
	 */
	static class DatePickerCancelListener implements DialogInterface.OnCancelListener {
		
		final SignupTwitterActivity activity;
		
		DatePickerCancelListener(final SignupTwitterActivity activity){
			
			this.activity = activity;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			activity.logDebug("mOnCancelListener called");
		
			
		}
		
	}

	/**
	 * Gaining focus opens a picker; losing focus dismisses any picker found under "datePicker", so
	 * moving focus away from the field closes it.
	 */
	static class BirthdayFocusListener implements View.OnFocusChangeListener {
		
		final SignupTwitterActivity activity;
		
		BirthdayFocusListener(final SignupTwitterActivity activity) {
			this.activity = activity;
			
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
				if (datePickerFragment != null) {
					datePickerFragment.dismiss();
				}
			}
			
		}
	}

}
