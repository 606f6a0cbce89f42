// Stand-in for the styled-dialogs library's IListDialogListener (android-styled-dialogs, not served).
package com.android.dialogs.listener;

/** Told which item of a list dialog was chosen. */
public interface IListDialogListener {

    void onListItemSelected(CharSequence value, int number, int requestCode);
}
