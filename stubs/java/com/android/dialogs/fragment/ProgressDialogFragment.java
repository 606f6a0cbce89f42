// Stand-in for the styled-dialogs library's ProgressDialogFragment (android-styled-dialogs, not served).
package com.android.dialogs.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** A dialog with a spinning progress indicator next to a message, for waiting on work. */
public class ProgressDialogFragment extends BaseDialogFragment {

    static final String ARG_MESSAGE = "message";

    public static ProgressDialogBuilder createBuilder(Context context, FragmentManager fragmentManager) {
        return new ProgressDialogBuilder(context, fragmentManager);
    }

    @Override
    protected void buildContent(Context context, LinearLayout content, LinearLayout buttonBar) {
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.addView(new ProgressBar(context));
        TextView message = new TextView(context);
        message.setPadding(dp(context, 16), 0, 0, 0);
        message.setText(getArguments().getCharSequence(ARG_MESSAGE));
        row.addView(message);
        content.addView(row);
    }

    /** Builds a {@link ProgressDialogFragment}. */
    public static class ProgressDialogBuilder extends BaseDialogBuilder<ProgressDialogBuilder> {

        private CharSequence title;
        private CharSequence message;

        ProgressDialogBuilder(Context context, FragmentManager fragmentManager) {
            super(context, fragmentManager);
        }

        @Override
        protected ProgressDialogBuilder self() {
            return this;
        }

        public ProgressDialogBuilder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public ProgressDialogBuilder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        @Override
        protected BaseDialogFragment createFragment() {
            return new ProgressDialogFragment();
        }

        @Override
        protected Bundle prepareArguments() {
            Bundle args = new Bundle();
            args.putCharSequence(ARG_TITLE, title);
            args.putCharSequence(ARG_MESSAGE, message);
            return args;
        }
    }
}
