// Stand-in for the styled-dialogs library's BaseDialogFragment (android-styled-dialogs, not served).
package com.android.dialogs.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatDialog;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dialogs.listener.ISimpleDialogCancelListener;

import java.util.ArrayList;
import java.util.List;

/**
 * What the simple, list and progress dialogs share: the request code, the theme, and a view
 * made of the title, the dialog's own content and a row of buttons. The view is the fragment's
 * own view, so {@link #isVisible()} tells whether the dialog is showing. The listeners are the
 * target fragment and the host activity, each if it implements the listener interface.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    static final String ARG_REQUEST_CODE = "request_code";
    static final String ARG_TITLE = "title";
    static final String ARG_CANCELABLE_ON_TOUCH_OUTSIDE = "cancelable_oto";
    static final String ARG_DARK_THEME = "dark_theme";

    protected int getRequestCode() {
        return getArguments().getInt(ARG_REQUEST_CODE, BaseDialogBuilder.DEFAULT_REQUEST_CODE);
    }

    /** @return the target fragment and the activity, those of them that implement the listener */
    protected <T> List<T> getDialogListeners(Class<T> listenerInterface) {
        List<T> listeners = new ArrayList<>(2);
        Fragment target = getTargetFragment();
        if (listenerInterface.isInstance(target)) {
            listeners.add(listenerInterface.cast(target));
        }
        if (listenerInterface.isInstance(getActivity())) {
            listeners.add(listenerInterface.cast(getActivity()));
        }
        return listeners;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AppCompatDialog dialog = new AppCompatDialog(getActivity(), getArguments().getBoolean(ARG_DARK_THEME)
                ? android.support.v7.appcompat.R.style.Theme_AppCompat_Dialog
                : android.support.v7.appcompat.R.style.Theme_AppCompat_Light_Dialog);
        dialog.supportRequestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(getArguments().getBoolean(ARG_CANCELABLE_ON_TOUCH_OUTSIDE));
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        int pad = dp(context, 16);
        // This stub assembles the dialog in code from plain LinearLayouts, TextViews and Buttons.
        // The library instead inflates its own styled dialog layout, so looks and view ids differ
        // from the real dialogs.
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, dp(context, 8));
        CharSequence title = getArguments().getCharSequence(ARG_TITLE);
        if (title != null) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            titleView.setPadding(0, 0, 0, pad / 2);
            root.addView(titleView);
        }
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        root.addView(content);
        LinearLayout buttonBar = new LinearLayout(context);
        buttonBar.setGravity(Gravity.END);
        buildContent(context, content, buttonBar);
        if (buttonBar.getChildCount() > 0) {
            root.addView(buttonBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return root;
    }

    /** Fills the content area and the button row of the dialog. */
    protected abstract void buildContent(Context context, LinearLayout content, LinearLayout buttonBar);

    /** Adds a button that runs the action and then closes the dialog. */
    protected void addButton(LinearLayout buttonBar, CharSequence text, final Runnable action) {
        Button button = new Button(buttonBar.getContext());
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                action.run();
                dismiss();
            }
        });
        buttonBar.addView(button);
    }

    static int dp(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        for (ISimpleDialogCancelListener listener : getDialogListeners(ISimpleDialogCancelListener.class)) {
            listener.onCancelled(getRequestCode());
        }
    }
}
