// Stand-in for the styled-dialogs library's BaseDialogBuilder (android-styled-dialogs, not served).
package com.android.dialogs.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

/**
 * Settings every dialog builder shares. The context is used only for resources. Without
 * {@link #setRequestCode} the request code is {@link #DEFAULT_REQUEST_CODE}.
 */
public abstract class BaseDialogBuilder<T extends BaseDialogBuilder<T>> {

    public static final int DEFAULT_REQUEST_CODE = -42;

    protected final Context context;
    private final FragmentManager fragmentManager;
    private int requestCode = DEFAULT_REQUEST_CODE;
    private String tag = "simple_dialog";
    private boolean cancelable = true;
    private boolean cancelableOnTouchOutside = true;
    private boolean darkTheme;

    protected BaseDialogBuilder(Context context, FragmentManager fragmentManager) {
        this.context = context.getApplicationContext();
        this.fragmentManager = fragmentManager;
    }

    protected abstract T self();

    /** A new, empty dialog fragment of the builder's kind. */
    protected abstract BaseDialogFragment createFragment();

    /** The builder's own arguments for the fragment. */
    protected abstract Bundle prepareArguments();

    public T setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return self();
    }

    public T setTag(String tag) {
        this.tag = tag;
        return self();
    }

    public T setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return self();
    }

    public T setCancelableOnTouchOutside(boolean cancelableOnTouchOutside) {
        this.cancelableOnTouchOutside = cancelableOnTouchOutside;
        return self();
    }

    public T useDarkTheme() {
        darkTheme = true;
        return self();
    }

    /** Adds the dialog to the fragment manager under the tag and returns it. */
    public DialogFragment show() {
        Bundle args = prepareArguments();
        args.putInt(BaseDialogFragment.ARG_REQUEST_CODE, requestCode);
        args.putBoolean(BaseDialogFragment.ARG_CANCELABLE_ON_TOUCH_OUTSIDE, cancelableOnTouchOutside);
        args.putBoolean(BaseDialogFragment.ARG_DARK_THEME, darkTheme);
        BaseDialogFragment fragment = createFragment();
        fragment.setArguments(args);
        fragment.setCancelable(cancelable);
        fragment.show(fragmentManager, tag);
        return fragment;
    }
}
