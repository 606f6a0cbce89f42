/*
 * Collects the rest of a user's profile after a social login (username, birthday, an email if the
 * account lacks one, and an email opt-in), saves it onto the current Parse user, then opens phone
 * verification. onCreate fills the form from the current user and sets hasEmail, which decides
 * whether the email field is shown and checked. onStart attaches the listeners. A tap on continue
 * runs validateInputs, copies the values onto the user and calls saveUser, which derives the birth
 * date, age and drinking-age flag before a background save whose result arrives in saveCallback.
 * Birthday picks come back through onDateSelected into birthDate, and isSubmitting, set once a
 * save starts and cleared in saveCallback, makes further taps fail validation.
 */
package com.zenmeno.drunkmodenew.signup;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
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
import com.zenmeno.drunkmodenew.signup.input.DatePickerDialogFragment;
import com.zenmeno.drunkmodenew.utilities.DateUtils;
import com.zenmeno.drunkmodenew.utilities.EmailValidator;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.Date;

/**
 * Receives picked dates through DateCallback.onDateSelected and the terms dialog's close through
 * DialogListener.onDialogClosed.
 */
public class SignupFacebookActivity extends AppCompatActivity implements DateCallback, DialogListener {

    private static final String TAG = SignupFacebookActivity.class.getSimpleName();

    TextView termsLink;
    CheckBox emailCommCheckbox;

    EditText emailInput;
    EditText usernameInput, birthdayInput;

    Bundle extras;

    TextView headerText;

    Button continueButton;

    /**
     * Null until the date picker reports a date through dateSetListener; saveUser falls back to it
     * when no date is passed in.
     */
    Date birthDate;

    ParseUser currentUser;

    /**
     * True only when the current user's stored email contains "@"; it hides the email field and
     * skips the email check.
     */
    boolean hasEmail = false;

    /**
     * Guards against saving twice: continueClickListener treats the form as invalid while this is
     * true, and saveCallback clears it.
     */
    boolean isSubmitting = false;

    private Toolbar toolbar;

    CheckBox.OnCheckedChangeListener checkedChangeListener = new CheckBox.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // No action on toggle; the checkbox state is read when the user is saved
            final ParseUser user = ParseUser.getCurrentUser();
            // The branch is empty, so toggling only changes the checkbox; continueClickListener
            // reads isChecked() when the user is saved.
            if (user != null && isChecked) {
            }
        }
    };
    SaveCallback saveCallback = new SaveCallback() {
        @Override
        public void done(ParseException e) {
            // Cleared before the result is examined, on success and on failure alike, so a user
            // can correct an error and tap continue again.
            isSubmitting = false;
            // on success continue with phone number verification
            if (e == null) {
                Intent i = new Intent();
                // The next screen is launched with the extra wherefrom = "signup".
                i.putExtra("wherefrom", "signup");

                i.setClass(SignupFacebookActivity.this, VerifyPhoneNumberActivity.class);
                startActivity(i);

            } else if (e != null) {
                // The three known error codes each get their own toast; any other code shows a
                // generic message followed by the code and the server message.
                switch (e.getCode()) {
                    case ParseException.INVALID_EMAIL_ADDRESS:
                        logMessage("E-mail address is invalid.");
                        Toast.makeText(getApplicationContext(),
                                "Invalid e-mail address.",
                                Toast.LENGTH_SHORT).show();
                        break;
                    case ParseException.USERNAME_TAKEN:
                        logMessage("Username is already taken.");
                        Toast.makeText(getApplicationContext(),
                                "Username is already taken.",
                                Toast.LENGTH_SHORT).show();
                        break;
                    case ParseException.EMAIL_TAKEN:
                        logMessage("E-Mail address is already registered.");
                        Toast.makeText(getApplicationContext(),
                                "E-Mail address is already registered.",
                                Toast.LENGTH_SHORT).show();
                        break;

                    default:
                        Toast.makeText(getApplicationContext(),
                                "Error, enter appropriate values for corresponding field. "
                                        + e.getCode() + " " + e.getMessage(),
                                Toast.LENGTH_SHORT).show();
                        logMessage("Error, enter appropriate values for corresponding field. " +
                                e.getCode() + " " + e.getMessage());
                        break;
                }
            }
        }
    };
    View.OnClickListener continueClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // This local shadows the currentUser field; the values below are written to the object
            // ParseUser.getCurrentUser() returns at tap time.
            ParseUser currentUser = ParseUser.getCurrentUser();
            /** all userdata is transferred onto currentUser */

            String uniSchool = birthdayInput.getText().toString();
            // The username is lowercased before it is stored, so "Alice" is saved as "alice".
            String username = usernameInput.getText().toString().toLowerCase();
            String email = emailInput.getText().toString();
            Date bdDate = birthDate;

            // A tap while a save is pending is ignored; saveCallback clears the flag.
            boolean validInputs = !isSubmitting && validateInputs();

            if (!validInputs) {
                logMessage("entry is required");
            } else {
                if (hasEmail) {
                    // When the account already has an address it is written back unchanged and the
                    // hidden emailInput is not read.
                    currentUser.setEmail(ParseUser.getCurrentUser().getEmail());
                } else {
                    currentUser.setEmail(email);
                }
                currentUser.setUsername(username);
                // The birthday field's text goes under "university"; saveUser writes it there
                // again and may parse it as a date.
                currentUser.put("university", uniSchool);
                currentUser.put("wantsEmailCommunique", emailCommCheckbox.isChecked());

                // saveUser returns true only after it has queued a save, so the flag is raised
                // only when saveCallback will later clear it.
                if (saveUser(currentUser, username, uniSchool, bdDate)) {
                    isSubmitting = true;
                }
            }
        }
    };
    View.OnClickListener termsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showTermsDialog();
        }
    };
    View.OnClickListener keyboardToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Hiding first and then toggling uses the focused view's window token before the
            // global toggle runs.
            hideKeyboard();
            toggleKeyboard();
        }
    };
    DateListener dateSetListener = new DateListener() {
        @Override
        public void onDateEntered(String formattedDate, Date date) {
            logMessage("toasting from dateSetListener = " + formattedDate + date);
            /** called after a date was picked in the date picker dialog */
            birthDate = date;

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        extras = getIntent().getExtras();

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.sign_up_new_facebook);

        toolbar = (Toolbar) findViewById(R.id.signup_facebook_action_toolbar_id_include);

        headerText = (TextView) findViewById(R.id.signup_facebook_toolbar_header);
        headerText.setText("Completing Facebook Login for Drunk Mode");
        headerText.setVisibility(View.VISIBLE);

        setSupportActionBar(toolbar);

        // On a fresh create the field is still null, so the user is always read from the Parse
        // session here.
        if (currentUser == null) {
            currentUser = ParseUser.getCurrentUser();
        }


        String userEmail = currentUser.getEmail();
        if (userEmail == null) {
            hasEmail = false;
        } else if (userEmail.contains("@")) {
            hasEmail = true;
        } else {
            hasEmail = false;
        }

        usernameInput = (EditText) findViewById(R.id.facebook_signup_username);
        usernameInput.setText(currentUser.getUsername());

        continueButton = (Button) findViewById(R.id.facebook_signup_agree_continue_button);
        continueButton.setTextColor(Color.WHITE);

        birthdayInput = (EditText) findViewById(R.id.facebook_signup_birthday);
        birthdayInput.setTag(R.id.facebook_signup_birthday);
        birthdayInput.setNextFocusDownId(R.id.facebook_signup_agree_continue_button);

        emailCommCheckbox = (CheckBox) findViewById(R.id.facebook_signup_email_comm_checkbox);
        emailCommCheckbox.setTag(R.id.facebook_signup_email_comm_checkbox);

        // The opt-in starts checked, so the user is saved as wanting email unless they untick it.
        emailCommCheckbox.setChecked(true);

        emailInput = (EditText) findViewById(R.id.facebook_signup_email);

        if (hasEmail) {
            emailInput.setVisibility(View.GONE);
        } else {
            emailInput.setVisibility(View.VISIBLE);
        }


        termsLink = (TextView) findViewById(R.id.facebook_signup_terms_and_conditions_clickable_textview);


        // The value stored under "university" prefills the birthday field, matching where
        // continueClickListener saves the birthday text.
        String bdFromServer = currentUser.getString("university");

        if (bdFromServer != null) {
            birthdayInput.setText(bdFromServer);
        }
    }

    @Override
    protected void onStart() {
        // Listeners are attached here rather than in onCreate, so they are set again each time the
        // activity returns to the foreground, reusing the same listener objects.
        super.onStart();


        usernameInput.setOnClickListener(keyboardToggleListener);

        emailCommCheckbox.setOnCheckedChangeListener(checkedChangeListener);

        continueButton.setOnClickListener(continueClickListener);

        birthdayInput.setOnClickListener(keyboardToggleListener);
        birthdayInput.setOnFocusChangeListener(focusChangeListener);
        // A view keeps only its last click listener, so taps on the birthday field open the date
        // picker rather than toggling the keyboard.
        birthdayInput.setOnClickListener(datePickerOpenListener);

        termsLink.setOnClickListener(termsClickListener);
    }

    /**
     * Returns true once a background save has been queued and false only for a null user. The
     * server result arrives later in saveCallback, so true does not mean the save succeeded.
     */
    protected boolean saveUser(ParseUser user, String username, String school, Date bd) {
        boolean done = false;

        if (user != null) {

            user.put("university", school);


            // Birth date priority: the bd argument, then the birthDate field, and only if both are
            // null the parsed school text below.
            if (bd != null) {
                user.put("dateOfBirth", bd);
            } else if (birthDate != null) {
                user.put("dateOfBirth", birthDate);
                bd = birthDate;
            }

            // When the text does not parse, neither dateOfBirth nor isDrinkingAge is written, but
            // the save still goes ahead.
            if (bd == null) {
                Date parsed = DateUtils.parseDateSafe(school);
                if (parsed != null) {
                    user.put("dateOfBirth", parsed);

                    int age = DateUtils.getAge(parsed);
                    if (age > 0) {
                        FlurryAgent.setAge(age);
                    }
                    // An age of zero or less skips both the analytics age and the drinking-age
                    // flag; an age of 20 stores false, 21 stores true.
                    if (age > 0) {
                        if (age >= 21) {
                            user.put("isDrinkingAge", true);
                        } else {
                            user.put("isDrinkingAge", false);
                        }
                    }
                }
            } else {
                // Same rule as the parsed branch: age 21 or more gives isDrinkingAge true, ages 1
                // to 20 give false.
                int age = DateUtils.getAge(bd);
                if (age > 0) {
                    FlurryAgent.setAge(age);
                    if (age >= 21) {
                        user.put("isDrinkingAge", true);
                    } else {
                        user.put("isDrinkingAge", false);
                    }
                }
            }


            String zoneId = DateUtils.getTimeZoneId();
            // The time zone is written only when DateUtils returns an id.
            if (zoneId != null) {
                user.put("timeZone", zoneId);
            }

            // Runs asynchronously; the activity continues at once and saveCallback handles the
            // outcome.
            user.saveInBackground(saveCallback);

            done = true;
        }


        return done;
    }

    final void hideKeyboard() {
        View view = this.getCurrentFocus();
        // With no focused view there is no window token to close the keyboard for, so nothing is
        // done.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    final void toggleKeyboard() {

        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // HIDE_IMPLICIT_ONLY lets a keyboard that was shown implicitly be hidden by this toggle.
        imm.toggleSoftInput(0,
                InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * Every field is checked even after a failure, so several toasts can appear from one tap.
     * Returns true only when birthday and username pass, plus the email when hasEmail is false.
     */
    final boolean validateInputs() {
        boolean validUsername = false;
        boolean validEmail = false;
        boolean validBirthday = false;
        boolean validInputs = false;

        // A username must pass the EmailValidator field check and then isValidUsername; failing
        // the second shows that method's toast instead.
        if (!EmailValidator.isValid(usernameInput)) {
            logMessage("Please enter a username");
            Toast.makeText(getApplicationContext(), "Please enter a username.",
                    Toast.LENGTH_SHORT).show();
        } else if (isValidUsername(usernameInput.getText().toString())) {
            validUsername = true;
        }

        if (!EmailValidator.isValid(birthdayInput)) {
            logMessage("Please enter your birthday");
            Toast.makeText(getApplicationContext(), "Please enter your birthday.",
                    Toast.LENGTH_SHORT).show();

        } else {
            validBirthday = true;
        }

        // An email already on the account counts as valid without reading emailInput.
        if (hasEmail) {
            validEmail = true;
        } else {
            if (!EmailValidator.isValid(emailInput)) {
                logMessage("Please enter your birthday");
                Toast.makeText(getApplicationContext(), "Please enter email.",
                        Toast.LENGTH_SHORT).show();
            } else {
                validEmail = true;
            }
        }


        // Without a stored email all three checks must pass; with one, only birthday and username
        // are required.
        if (!hasEmail) {
            if (validBirthday && validUsername && validEmail)
                validInputs = true;
            else
                validInputs = false;

        } else {
            if (validBirthday && validUsername)
                validInputs = true;
            else
                validInputs = false;

        }

        return validInputs;
    }

    /**
     * ensure username is not empty and some define length
     */
    private boolean isValidUsername(final String username) {

        boolean isValid = false;

        // A null name and names shorter than four characters are rejected with a toast, so "abc"
        // fails and "abcd" passes.
        if (username == null)
            Toast.makeText(getApplicationContext(), "Username must be entered.",
                    Toast.LENGTH_SHORT).show();
        else if (username.length() < 4)
            Toast.makeText(getApplicationContext(),
                    "Username must be at least 4 characters.",
                    Toast.LENGTH_SHORT).show();
        else {
            isValid = true;
        }
        return isValid;
    }

    public void showDatePicker() {
        // The picker reports back through DateCallback.onDateSelected on this activity.
        DatePickerDialogFragment userBirthdaySelect = new DatePickerDialogFragment();

        userBirthdaySelect.setDismissListener(mOnDismissListener);
        userBirthdaySelect.setCancelListener(mOnCancelListener);

        // The "datePicker" tag lets focusChangeListener and datePickerOpenListener find this
        // dialog later to dismiss it or avoid opening another.
        userBirthdaySelect.show(getSupportFragmentManager(), "datePicker");
    }

    /**
     * Intentionally empty, so every logMessage call in this class has no effect.
     */
    final void logMessage(String message) {
        // logging is disabled
    }

    @Override
    public void onDateSelected(String formattedDate, Date date) {
        DebugLog.log(this, TAG, "formattedDate in Activity Callback = " + formattedDate);
        // The field shows the formatted text, and dateSetListener stores the Date object that
        // saveUser prefers over parsing that text.
        birthdayInput.setText(formattedDate);
        dateSetListener.onDateEntered(formattedDate, date);
    }

    public void showTermsDialog() {

        FragmentManager fm = getSupportFragmentManager();
        TosDialogFragment tosDialogFragment = TosDialogFragment
                .newInstance(0, 0, 0, R.layout.dialog_tos_layout);
        tosDialogFragment.show(fm, TosDialogFragment.class.getSimpleName());
    }

    @Override
    public void onDialogClosed(android.support.v4.app.DialogFragment tosDialog) {
        /*
         * user has agreed to terms of service.
         */
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // commit() writes synchronously, so tos_agree is stored before the dialog is dismissed.
        prefs.edit().putBoolean("tos_agree", true).commit();

        tosDialog.dismiss();
    }

    /**
     * Both dialog listeners only call logMessage, which does nothing.
     */
    DialogInterface.OnDismissListener mOnDismissListener = new DialogInterface.OnDismissListener() {

        @Override
        public void onDismiss(DialogInterface dialog) {
            logMessage("mOnDismissListener called");
        }
    };
    DialogInterface.OnCancelListener mOnCancelListener = new DialogInterface.OnCancelListener() {

        @Override
        public void onCancel(DialogInterface dialog) {
            logMessage("mOnCancelListener called");
        }
    };
    View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            logMessage("has focus? = " + hasFocus);
            // Gaining focus opens the picker; losing it dismisses any picker still showing, found
            // by its tag.
            if (hasFocus) {
                showDatePicker();
            } else {
                DatePickerDialogFragment datePicker = (DatePickerDialogFragment) getSupportFragmentManager()
                        .findFragmentByTag("datePicker");
                if (datePicker != null) {
                    datePicker.dismiss();
                }
            }
        }
    };
    View.OnClickListener datePickerOpenListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A picker is opened only when none is registered under the tag, so a tap while one is
            // already open does not stack a second.
            if (getSupportFragmentManager().findFragmentByTag("datePicker") == null) {
                showDatePicker();
            }

        }
    };
}
