/*
 * Lets the user pick a date in the platform date picker, starting on today's month and day 21
 * years ago. The chosen date is formatted and passed, both as text and as a Date, to the host
 * activity, which must implement DateCallback. Dismiss and cancel events are passed on to
 * listeners supplied through the setters. Those setters must be called before the dialog closes,
 * because onDismiss and onCancel call the listeners without checking for null.
 */
package com.zenmeno.drunkmodenew.signup.input;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import com.zenmeno.drunkmodenew.DebugLog;
import com.zenmeno.drunkmodenew.signup.callbacks.DateCallback;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DatePickerDialogFragment extends DialogFragment implements
        DatePickerDialog.OnDateSetListener, DialogInterface.OnCancelListener,
        DialogInterface.OnDismissListener {

    DateCallback dateListener;

    DialogInterface.OnDismissListener dismissListener;

    DialogInterface.OnCancelListener cancelListener;

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);

        try {

            // If the cast fails, the exception is rethrown with the activity's name, so a host
            // without DateCallback fails at attach time.
            dateListener = (DateCallback) activity;

        } catch (ClassCastException e) {

            throw new ClassCastException(activity.toString() +
                    " must implement DateCallback");

        }

    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final Calendar c = Calendar.getInstance();

        // Only the year is shifted. Month is zero-based, as both Calendar.MONTH and
        // DatePickerDialog expect.
        int year = c.get(Calendar.YEAR) - 21;

        int month = c.get(Calendar.MONTH);

        int day = c.get(Calendar.DAY_OF_MONTH);

        return new DatePickerDialog(getActivity(),
                android.R.style.Theme_Holo_Light_Dialog_NoActionBar,
                this, year, month, day);

    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {

        Calendar calendar = Calendar.getInstance();

        // Only year, month and day are replaced, so the resulting Date keeps the current time of
        // day from getInstance.
        calendar.set(year, month, day);

        // The pattern gives a short month name, a two-digit day and a four-digit year, with month
        // names in the device's default locale.
        String dateString = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault()).format(calendar.getTime());

        // The host gets the formatted string together with the Date it came from; logging happens
        // only after the callback returns.
        dateListener.onDateSelected(dateString, calendar.getTime());

        DebugLog.log(getActivity(), "DatePickerDialogFragment", "the formatted date retrieved is \n " + dateString);

    }

    public void setDismissListener(DialogInterface.OnDismissListener dismissListener) {

        this.dismissListener = dismissListener;

    }

    public void setCancelListener(DialogInterface.OnCancelListener cancelListener) {

        this.cancelListener = cancelListener;

    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        // Calling super first lets DialogFragment finish its own dismiss handling before the
        // external listener runs.
        super.onDismiss(dialog);

        dismissListener.onDismiss(dialog);

    }

    @Override
    public void onCancel(DialogInterface dialog) {

        super.onCancel(dialog);

        cancelListener.onCancel(dialog);

    }
}
