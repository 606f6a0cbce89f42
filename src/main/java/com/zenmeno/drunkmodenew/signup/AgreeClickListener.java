/*
 * Reads the fragment's listener field at click time rather than caching it, so it sees whichever
 * host is currently attached; a null listener makes the click do nothing.
 */
package com.zenmeno.drunkmodenew.signup;

import android.view.View;

/**
 * The terms dialog's agree button: tells the host activity (the dialog's DialogListener) that the
 * user agreed, and the host stores tos_agree and dismisses the dialog.
 */
class AgreeClickListener implements View.OnClickListener {

    final TosDialogFragment fragment;

    AgreeClickListener(TosDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // listener is set in onAttach, so it is there while the dialog shows.
        if (fragment.listener != null) {
            fragment.listener.onDialogClosed(fragment);
        }
    }
}
