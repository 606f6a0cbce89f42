/*
 * Marker type for signup input filters; it adds nothing to InputFilter.
 */
package com.zenmeno.drunkmodenew.signup.input;

import android.text.InputFilter;

public interface SignupInputFilter extends InputFilter {

}
