package com.zenmeno.drunkmodenew.signup;

import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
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
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.Date;

/**
 * Finishes sign-up for a user already logged in through Twitter. It collects username, email and
 * the birthday field, saves the current ParseUser, and opens phone verification on success.
 */
public class SignupTwitterActivity extends AppCompatActivity implements
		DateCallback, DialogListener {
	private static final String TAG = SignupTwitterActivity.class.getSimpleName();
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

		// Filters run in array order on each edit: the alphanumeric-lowercase filter first, then
		// the lowercase-no-dot filter.
		SignupInputFilter[] filters = new SignupInputFilter[2];
		LowercaseNoDotFilter lowercaseNoDotFilter = new LowercaseNoDotFilter();
		AlphanumericLowercaseFilter alphanumericLowercaseFilter = new AlphanumericLowercaseFilter();
		filters[0] = alphanumericLowercaseFilter;
		filters[1] = lowercaseNoDotFilter;
		usernameField.setFilters(filters);

		emailField = (EditText) findViewById(R.id.twitter_signup_email);
		emailCommCheckBox = (CheckBox) findViewById(R.id.twitter_signup_email_comm_checkbox);
		emailCommCheckBox.setTag(R.id.twitter_signup_email_comm_checkbox);
		// Opted in by default; the checked state is read only when Continue is clicked.
		emailCommCheckBox.setChecked(true);
		topTextView = (TextView) findViewById(R.id.twitter_top_view_above_fields);
		formatting = "Fill fields below. Password unnecessary with Twitter login.";
		topTextView.setText(formatting);
		termsTextView = (TextView) findViewById(R.id.twitter_signup_terms_and_conditions_clickable_textview);

		// Keeps a user that is already set; otherwise takes the logged-in Parse user.
		if (currentUser == null) {
			currentUser = ParseUser.getCurrentUser();
		}
		// Prefills the birthday field with any value already stored under "university".
		String university = currentUser.getString("university");
		if (university != null) {
			birthdayField.setText(university);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Listeners are attached here, after onCreate has looked up every view.
		usernameField.setOnClickListener(usernameClickListener);
		emailCommCheckBox.setOnCheckedChangeListener(emailCheckedListener);
		continueButton.setOnClickListener(continueClickListener);
		// uses getSupportFragmentManager().findFragmentByTag()
		birthdayField.setOnFocusChangeListener(birthdayFocusListener);
		birthdayField.setOnClickListener(birthdayClickListener);
		termsTextView.setOnClickListener(termsClickListener);
	}

	CompoundButton.OnCheckedChangeListener emailCheckedListener = new SignupTwitterActivity$1(this);

	SaveCallback saveListener = new SignupTwitterActivity$3(this);

	/**
	 * Writes university, date of birth, drinking-age flag and time zone, then saves in the
	 * background, with saveListener handling the result. Returns false only for a null user, so
	 * true means the save started, not that it succeeded.
	 */
	protected boolean saveUser(ParseUser currentUser, String username,
			String university, Date birthday) {

		if (currentUser != null) {
			currentUser.put("university", university);
			Date dob = null;
			// The date argument wins over the last picked date; if both are null, the university
			// text is parsed as a date instead.
			if (birthday != null) {
				currentUser.put("dateOfBirth", birthday);
				dob = birthday;
			} else if (this.birthday != null) {
				currentUser.put("dateOfBirth", this.birthday);
				dob = this.birthday;
			}
			if (dob == null) {
				Date serverDate = DateUtils.parseDateSafe(university);
				if (serverDate != null) {
					currentUser.put("dateOfBirth", serverDate);
					int age = DateUtils.getAge(serverDate);
					// An age of 0 or less counts as unknown, so neither Flurry nor isDrinkingAge
					// is updated. Age 20 stores false, 21 stores true.
					if (age > 0) {
						FlurryAgent.setAge(age);
					}
					if (age > 0) {
						if (age >= 21) {
							currentUser.put("isDrinkingAge", true);
						} else {
							currentUser.put("isDrinkingAge", false);
						}
					}
				}
			} else {
				// Same 21-year threshold when a passed or picked date exists.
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
			// Written only when a time zone id is returned; otherwise any stored value is kept.
			String timezone = DateUtils.getTimeZoneId();
			if (timezone != null) {
				currentUser.put("timeZone", timezone);
			}
			currentUser.saveInBackground(saveListener);
			return true;
		}
		return false;
	}

	View.OnClickListener continueClickListener = new SignupTwitterActivity$4(this);

	View.OnClickListener termsClickListener = new SignupTwitterActivity$5(this);

	View.OnClickListener usernameClickListener = new SignupTwitterActivity$6(this);

	/**
	 * Does nothing when no view has focus.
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
	 * toggleSoftInput shows the keyboard if hidden and hides it if shown, so the result depends on
	 * the current state.
	 */
	final void toggleKeyboard() {
		InputMethodManager inputMethodManager = (InputMethodManager) this
				.getSystemService(Service.INPUT_METHOD_SERVICE);
		inputMethodManager.toggleSoftInput(0,
				InputMethodManager.HIDE_IMPLICIT_ONLY);

	}

	/**
	 * Checks every field before returning so each empty one gets its own toast. Beyond being
	 * non-empty, only the username length is checked; the email format is judged by the server on
	 * save.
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
	 * Requires at least 4 characters: "abc" fails, "abcd" passes. A toast is shown on failure.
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

	View.OnFocusChangeListener birthdayFocusListener = new SignupTwitterActivity$10(this);

	View.OnClickListener birthdayClickListener = new SignupTwitterActivity$2(this);

	DialogInterface.OnDismissListener mOnDismissListener = new SignupTwitterActivity$8(this);

	DialogInterface.OnCancelListener mOnCancelListener = new SignupTwitterActivity$9(this);

	/**
	 * The click and focus listeners look the picker up by the "datePicker" tag, to skip a second
	 * copy or to dismiss it.
	 */
	public void showDatePicker() {
		DatePickerDialogFragment datePickerFragment = new DatePickerDialogFragment();
		datePickerFragment.setDismissListener(mOnDismissListener);
		datePickerFragment.setCancelListener(mOnCancelListener);
		datePickerFragment.show(getSupportFragmentManager(), "datePicker");
	}

	DateListener dateCallback = new SignupTwitterActivity$7(this);

	/**
	 * The field shows the formatted text, while birthday keeps the Date that saveUser falls back
	 * to.
	 */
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
	 * Any close of the terms dialog stores tos_agree as true; commit writes synchronously.
	 */
	@Override
	public void onDialogClosed(DialogFragment dialog) {
		PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
				.putBoolean("tos_agree", true).commit();
		dialog.dismiss();

	}

	final void logDebug(String message) {
	}

}
