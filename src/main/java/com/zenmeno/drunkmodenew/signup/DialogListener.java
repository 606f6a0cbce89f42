/*
 * Callback through which a host learns that a given dialog fragment has closed.
 */
package com.zenmeno.drunkmodenew.signup;

import android.support.v4.app.DialogFragment;

public interface DialogListener {

    void onDialogClosed(DialogFragment frag);

}
