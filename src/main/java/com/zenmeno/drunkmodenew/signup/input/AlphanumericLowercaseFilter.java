package com.zenmeno.drunkmodenew.signup.input;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

public class AlphanumericLowercaseFilter implements SignupInputFilter {

    /**
     * Returning null keeps the inserted text. Once any inserted character is not a lowercase
     * letter or a digit, the whole inserted range is lowercased, spans included. So "Ab" becomes
     * "ab", and a typed "A" becomes "a".
     */
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        int n;
        for (n = start ; n < end ; n = n + 1) {
            if (Character.isLowerCase(source.charAt(n)) || Character.isDigit(source.charAt(n))) continue;
            char[] chars = new char[end - start];
            TextUtils.getChars(source, start, end, chars, 0);
            String actualSource = new String(chars).toLowerCase();
            if (source instanceof Spanned) {
                SpannableString sp = new SpannableString(actualSource);
                TextUtils.copySpansFrom((Spanned)source, start, end, null, sp, 0);
                return sp;
            }
            return actualSource;
        }
        return null;
    }
}
