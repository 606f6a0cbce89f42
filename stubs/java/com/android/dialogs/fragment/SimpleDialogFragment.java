// Stand-in for the styled-dialogs library's SimpleDialogFragment (android-styled-dialogs, not served).
// Made by DialogFactory.createBuilder through DialogBuilder.
package com.android.dialogs.fragment;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dialogs.listener.DialogButtonListener;

/**
 * A dialog with a title, a message and up to three buttons (neutral, negative, positive). A tap
 * on a button tells every {@link DialogButtonListener} (target fragment, host activity) with the
 * request code, then closes the dialog.
 */
public class SimpleDialogFragment extends BaseDialogFragment {

    static final String ARG_MESSAGE = "message";
    static final String ARG_POSITIVE = "positive_button";
    static final String ARG_NEGATIVE = "negative_button";
    static final String ARG_NEUTRAL = "neutral_button";

    @Override
    protected void buildContent(Context context, LinearLayout content, LinearLayout buttonBar) {
        CharSequence message = getArguments().getCharSequence(ARG_MESSAGE);
        if (message != null) {
            TextView messageView = new TextView(context);
            messageView.setText(message);
            content.addView(messageView);
        }
        if (getArguments().getCharSequence(ARG_NEUTRAL) != null) {
            addButton(buttonBar, getArguments().getCharSequence(ARG_NEUTRAL), new Runnable() {
                @Override
                public void run() {
                    for (DialogButtonListener listener : getDialogListeners(DialogButtonListener.class)) {
                        listener.onNeutralButtonClicked(getRequestCode());
                    }
                }
            });
        }
        if (getArguments().getCharSequence(ARG_NEGATIVE) != null) {
            addButton(buttonBar, getArguments().getCharSequence(ARG_NEGATIVE), new Runnable() {
                @Override
                public void run() {
                    for (DialogButtonListener listener : getDialogListeners(DialogButtonListener.class)) {
                        listener.onNegativeButtonClicked(getRequestCode());
                    }
                }
            });
        }
        if (getArguments().getCharSequence(ARG_POSITIVE) != null) {
            addButton(buttonBar, getArguments().getCharSequence(ARG_POSITIVE), new Runnable() {
                @Override
                public void run() {
                    for (DialogButtonListener listener : getDialogListeners(DialogButtonListener.class)) {
                        listener.onPositiveButtonClicked(getRequestCode());
                    }
                }
            });
        }
    }
}
