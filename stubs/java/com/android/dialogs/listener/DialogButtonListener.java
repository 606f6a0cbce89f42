// Stand-in for the styled-dialogs library's ISimpleDialogListener (android-styled-dialogs, not served).
package com.android.dialogs.listener;

/** Told which button of a simple dialog was tapped; implemented by the host activity or target fragment. */
public interface DialogButtonListener {

    void onPositiveButtonClicked(int requestCode);

    void onNegativeButtonClicked(int requestCode);

    void onNeutralButtonClicked(int requestCode);
}
