// Stand-in for the styled-dialogs library's SimpleDialogFragment.createBuilder (android-styled-dialogs, not served).
package com.android.dialogs.fragment;

import android.content.Context;
import android.support.v4.app.FragmentManager;

/** Starts building a {@link SimpleDialogFragment}. */
public final class DialogFactory {

    private DialogFactory() {
    }

    public static DialogBuilder createBuilder(Context context, FragmentManager fragmentManager) {
        return new DialogBuilder(context, fragmentManager);
    }
}
