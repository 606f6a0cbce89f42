// Stand-in for the styled-dialogs library's ISimpleDialogCancelListener (android-styled-dialogs, not served).
package com.android.dialogs.listener;

/** Told when a dialog is cancelled (back key, tap outside, or a list dialog's cancel button). */
public interface ISimpleDialogCancelListener {

    void onCancelled(int requestCode);
}
