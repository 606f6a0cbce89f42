/*
 * onCreate pre-fills the field. The button normalizes the input with
 * ContactsFriendMatcher.normalizePhone, checks it, and saves it on the current user in the
 * background. isSaving blocks a second save while one is running. Only a successful save calls
 * goOn, which decides where the user ends up.
 */
package com.zenmeno.drunkmodenew.signup;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.zenmeno.drunkmodenew.R;
import com.zenmeno.drunkmodenew.managefriends.ContactsFriendMatcher;

/**
 * Asks for the user's phone number and stores it on the current user as "phoneNumber", in the
 * form the address-book matching compares against, e.g. "(555) 123-4567". Started from sign-up
 * (extra "wherefrom" = "signup"), it then hands the user to the launcher, which routes the now
 * complete profile on. Started from another screen (extra "classname"), it returns there; that
 * screen may hand on the number to verify (extra "phoneNumber").
 */
public class VerifyPhoneNumberActivity extends AppCompatActivity {

    EditText phoneField;
    Button verifyButton;
    String whereFrom;
    boolean isSaving = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verify_phone_number);

        // Compared in goOn; any value other than "signup", including null, means the caller is
        // simply returned to.
        whereFrom = getIntent().getStringExtra("wherefrom");

        phoneField = (EditText) findViewById(R.id.verify_phone_number_input);
        verifyButton = (Button) findViewById(R.id.verify_phone_number_button);

        // the number to verify (extra "phoneNumber"), else the one stored
        String phoneNumber = getIntent().getStringExtra("phoneNumber");
        ParseUser user = ParseUser.getCurrentUser();
        // The extra takes priority over the stored value; with neither, the field stays empty.
        if (phoneNumber == null && user != null) {
            phoneNumber = user.getString("phoneNumber");
        }
        if (phoneNumber != null) {
            phoneField.setText(phoneNumber);
        }

        verifyButton.setOnClickListener(verifyClickListener);
    }

    View.OnClickListener verifyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final ParseUser user = ParseUser.getCurrentUser();
            // Normalization happens before both the length check and the save, so the stored value
            // always has the normalized form.
            String phoneNumber = ContactsFriendMatcher.normalizePhone(phoneField.getText().toString());

            // Without a logged-in user there is nothing to save to, so the screen closes.
            if (user == null) {
                Toast.makeText(getApplicationContext(), "Please log in first.", Toast.LENGTH_SHORT).show();
                finish();
            } else if (phoneNumber.replaceAll("[^\\d]", "").length() < 7) {
                Toast.makeText(getApplicationContext(), "Please enter your phone number.", Toast.LENGTH_SHORT).show();
            } else if (!isSaving) {
                // Set before the save starts and cleared in the callback whatever the outcome, so
                // taps during a save are ignored and a failed save can be retried.
                isSaving = true;
                // put changes the local user object at once, even if the save then fails.
                user.put("phoneNumber", phoneNumber);
                user.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        isSaving = false;
                        if (e == null) {
                            Toast.makeText(getApplicationContext(), "Phone number verified.", Toast.LENGTH_SHORT).show();
                            goOn();
                        } else {
                            Toast.makeText(getApplicationContext(), "Error, message :" + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }
    };

    /**
     * after sign-up the launcher routes the user (friend requests or map) and the sign-up screens
     * are cleared; any other caller is returned to.
     */
    final void goOn() {
        if ("signup".equals(whereFrom)) {
            // The launcher (FirstLandingPageActivity) routes a logged-in user on in onResume.
            Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            if (intent != null) {
                // CLEAR_TASK empties the task, removing the sign-up screens below, so Back cannot
                // return to them.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        }
        // Runs in both cases; for any other caller, finishing uncovers the screen below in the
        // stack.
        finish();
    }
}
