/*
 * Lets a listener receive an entered date as text and as a Date.
 */
package com.zenmeno.drunkmodenew.signup.callbacks;

import java.util.Date;

public interface DateListener {

    void onDateEntered(String date, Date parsedDate);
}
