/*
 * Turns displayed birthday text back into a Date through DateUtils.parseDateSafe, so any failure
 * gives null.
 */
package com.zenmeno.drunkmodenew.utilities;

import java.util.Date;

/**
 * Reads the birthday text the app shows ("MMM dd, yyyy", as DatePickerDialogFragment writes it).
 */
public class DateParser {

    /**
     * Returns null for empty or unreadable text.
     */
    public static Date parse(String dateString) {
        return DateUtils.parseDateSafe(dateString);
    }
}
