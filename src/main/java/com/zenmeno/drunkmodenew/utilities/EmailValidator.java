/*
 * Field checks for forms. isFilled and isValid(EditText) both delegate to hasText, so all three
 * give the same answer, while isValid(String) applies Android's EMAIL_ADDRESS pattern.
 * getStringArray is a plain resource lookup.
 */
package com.zenmeno.drunkmodenew.utilities;

import android.content.Context;
import android.util.Patterns;
import android.widget.EditText;

/**
 * Input checks for the sign-up and profile forms. The EditText checks only ask whether a field
 * has text (they are also used on username and birthday fields); isValid(String) checks the
 * syntax of an e-mail address.
 */
public class EmailValidator {

    /**
     * true when the field holds text other than whitespace
     */
    public static boolean hasText(EditText field) {
        return field != null && field.getText() != null && field.getText().toString().trim().length() > 0;
    }

    public static boolean isFilled(EditText field) {
        return hasText(field);
    }

    public static boolean isValid(EditText field) {
        return hasText(field);
    }

    /**
     * true when the string is an e-mail address, e.g. "ann@example.com"
     */
    public static boolean isValid(String email) {
        // matches() needs the whole string to fit the pattern, so an address with leading or
        // trailing spaces fails.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static String[] getStringArray(Context context, int arrayId) {
        return context.getResources().getStringArray(arrayId);
    }
}
