/*
 * An input filter that lowercases inserted text. If every inserted character is '.', it returns
 * null, which keeps the insertion unchanged. Otherwise the whole inserted range comes back
 * lowercased with its spans copied. For example, "A.b" becomes "a.b", "." is kept as is, and "abc"
 * is returned as a new "abc".
 */
package com.zenmeno.drunkmodenew.signup.input;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

public class LowercaseNoDotFilter implements SignupInputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

        // The loop only moves past dots; the first non-dot character causes the whole range to be
        // returned.
        for (int i = start; i < end; i++)
        {
            if (String.valueOf(source.charAt(i)).equals(".")) continue;

            char[] chars = new char[end - start];

            TextUtils.getChars(source, start, end, chars, 0);

            String result = new String(chars).toLowerCase();

            if (source instanceof Spanned)
            {
                SpannableString sp = new SpannableString(result);

                // Spans are copied so that any styling or composing state in the inserted text
                // carries over to the lowercased copy.
                TextUtils.copySpansFrom((Spanned) source, start, end, null, sp, 0);

                return sp;

            }

            else
            {
                return result;

            }

        }

        return null;

    }

}
