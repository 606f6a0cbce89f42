/*
 * Lets a host receive a chosen date as display text and as a Date.
 */
package com.zenmeno.drunkmodenew.signup.callbacks;

import java.util.Date;

public interface DateCallback {

    void onDateSelected(String date, Date parsedDate);

}
