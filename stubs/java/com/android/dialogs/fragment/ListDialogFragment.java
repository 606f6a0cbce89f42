// Stand-in for the styled-dialogs library's ListDialogFragment (android-styled-dialogs, not served).
package com.android.dialogs.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.dialogs.listener.IListDialogListener;

/**
 * A dialog listing items. With no choice mode a tap on an item chooses it; with
 * {@link AbsListView#CHOICE_MODE_SINGLE} the checked item is chosen with the OK button; with
 * {@link AbsListView#CHOICE_MODE_MULTIPLE} items are checked and OK closes the dialog (no listener
 * here takes several items). A chosen item goes to every {@link IListDialogListener} (target
 * fragment, host activity) with its position and the request code. The cancel button cancels.
 */
public class ListDialogFragment extends BaseDialogFragment {

    static final String ARG_ITEMS = "items";
    static final String ARG_CHOICE_MODE = "choice_mode";

    public static SimpleListDialogBuilder createBuilder(Context context, FragmentManager fragmentManager) {
        return new SimpleListDialogBuilder(context, fragmentManager);
    }

    @Override
    protected void buildContent(Context context, LinearLayout content, LinearLayout buttonBar) {
        final CharSequence[] items = getArguments().getCharSequenceArray(ARG_ITEMS);
        final int choiceMode = getArguments().getInt(ARG_CHOICE_MODE, AbsListView.CHOICE_MODE_NONE);
        final ListView list = new ListView(context);
        int itemLayout = choiceMode == AbsListView.CHOICE_MODE_SINGLE
                ? android.R.layout.simple_list_item_single_choice
                : choiceMode == AbsListView.CHOICE_MODE_MULTIPLE
                ? android.R.layout.simple_list_item_multiple_choice : android.R.layout.simple_list_item_1;
        list.setAdapter(new ArrayAdapter<>(context, itemLayout, items));
        list.setChoiceMode(choiceMode);
        content.addView(list);
        if (choiceMode == AbsListView.CHOICE_MODE_NONE) {
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    itemChosen(items[position], position);
                    dismiss();
                }
            });
            return;
        }
        addButton(buttonBar, context.getText(android.R.string.cancel), new Runnable() {
            @Override
            public void run() {
                getDialog().cancel();
            }
        });
        addButton(buttonBar, context.getText(android.R.string.ok), new Runnable() {
            @Override
            public void run() {
                int position = list.getCheckedItemPosition();
                if (choiceMode == AbsListView.CHOICE_MODE_SINGLE && position != AbsListView.INVALID_POSITION) {
                    itemChosen(items[position], position);
                }
            }
        });
    }

    private void itemChosen(CharSequence value, int number) {
        for (IListDialogListener listener : getDialogListeners(IListDialogListener.class)) {
            listener.onListItemSelected(value, number, getRequestCode());
        }
    }

    /** Builds a {@link ListDialogFragment}. */
    public static class SimpleListDialogBuilder extends BaseDialogBuilder<SimpleListDialogBuilder> {

        private CharSequence title;
        private CharSequence[] items;
        private int choiceMode = AbsListView.CHOICE_MODE_NONE;

        SimpleListDialogBuilder(Context context, FragmentManager fragmentManager) {
            super(context, fragmentManager);
        }

        @Override
        protected SimpleListDialogBuilder self() {
            return this;
        }

        public SimpleListDialogBuilder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public SimpleListDialogBuilder setItems(CharSequence[] items) {
            this.items = items;
            return this;
        }

        /** @param choiceMode an {@link AbsListView} choice mode: none, single or multiple */
        public SimpleListDialogBuilder setChoiceMode(int choiceMode) {
            this.choiceMode = choiceMode;
            return this;
        }

        @Override
        protected BaseDialogFragment createFragment() {
            return new ListDialogFragment();
        }

        @Override
        protected Bundle prepareArguments() {
            Bundle args = new Bundle();
            args.putCharSequence(ARG_TITLE, title);
            args.putCharSequenceArray(ARG_ITEMS, items);
            args.putInt(ARG_CHOICE_MODE, choiceMode);
            return args;
        }
    }
}
