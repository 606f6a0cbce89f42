// Stand-in for the styled-dialogs library's SimpleDialogFragment.SimpleDialogBuilder (android-styled-dialogs, not served).
package com.android.dialogs.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

/** Builds a {@link SimpleDialogFragment}; resource ids are read at once. */
public class DialogBuilder extends BaseDialogBuilder<DialogBuilder> {

    private CharSequence title;
    private CharSequence message;
    private CharSequence positiveButtonText;
    private CharSequence negativeButtonText;
    private CharSequence neutralButtonText;

    DialogBuilder(Context context, FragmentManager fragmentManager) {
        super(context, fragmentManager);
    }

    @Override
    protected DialogBuilder self() {
        return this;
    }

    public DialogBuilder setTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    public DialogBuilder setTitle(int titleResourceId) {
        return setTitle(context.getText(titleResourceId));
    }

    public DialogBuilder setMessage(CharSequence message) {
        this.message = message;
        return this;
    }

    public DialogBuilder setMessage(int messageResourceId) {
        return setMessage(context.getText(messageResourceId));
    }

    public DialogBuilder setPositiveButtonText(CharSequence text) {
        positiveButtonText = text;
        return this;
    }

    public DialogBuilder setPositiveButtonText(int textResourceId) {
        return setPositiveButtonText(context.getText(textResourceId));
    }

    public DialogBuilder setNegativeButtonText(CharSequence text) {
        negativeButtonText = text;
        return this;
    }

    public DialogBuilder setNegativeButtonText(int textResourceId) {
        return setNegativeButtonText(context.getText(textResourceId));
    }

    /**
     * Takes only text. The real builder also takes a string resource id for this button, as it
     * does for the other two buttons.
     */
    public DialogBuilder setNeutralButtonText(CharSequence text) {
        neutralButtonText = text;
        return this;
    }

    @Override
    protected BaseDialogFragment createFragment() {
        return new SimpleDialogFragment();
    }

    @Override
    protected Bundle prepareArguments() {
        Bundle args = new Bundle();
        args.putCharSequence(BaseDialogFragment.ARG_TITLE, title);
        args.putCharSequence(SimpleDialogFragment.ARG_MESSAGE, message);
        args.putCharSequence(SimpleDialogFragment.ARG_POSITIVE, positiveButtonText);
        args.putCharSequence(SimpleDialogFragment.ARG_NEGATIVE, negativeButtonText);
        args.putCharSequence(SimpleDialogFragment.ARG_NEUTRAL, neutralButtonText);
        return args;
    }
}
