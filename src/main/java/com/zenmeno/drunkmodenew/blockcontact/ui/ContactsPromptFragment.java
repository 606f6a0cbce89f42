/*
 * Shows a prompt screen whose two controls hand control to the host activity: the button calls
 * turnOnDrunkMode and the text calls goToEditContacts, both through the OnChangeFragmentView that
 * the activity must implement. The callback is cast in onAttach, so a host without that interface
 * fails when it attaches, and both click handlers rely on the callback being set before any click.
 */
package com.zenmeno.drunkmodenew.blockcontact.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zenmeno.drunkmodenew.R;
import com.zenmeno.drunkmodenew.blockcontact.interfaces.OnChangeFragmentView;

public class ContactsPromptFragment extends Fragment {

    private static final String TAG = ContactsPromptFragment.class.getSimpleName();
    private View mRootView;
    private TextView mTextViewToEditContactsList;
    private Button mButtonTurnOnDrunkMode;
    /**
     * Stays null if the fragment is attached to a context that is not an Activity.
     */
    OnChangeFragmentView onChangeFragmentView;

    public ContactsPromptFragment() {
        //empty constructor
    }

    /**
     * Older attach path; the cast fails at once with a message naming the activity if the
     * interface is missing.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            onChangeFragmentView = (OnChangeFragmentView) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()+ " must implement OnChangeFragmentView");
        }
    }

    /**
     * The support Fragment also routes this to onAttach(Activity), so the cast may run twice with
     * the same result.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity) context;
        }

        if (activity != null) {
            try {
                onChangeFragmentView = (OnChangeFragmentView) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString()+ " must implement OnChangeFragmentView");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {

        // attachToRoot is false because the fragment manager adds the view to the container.
        mRootView = layoutInflater.inflate(R.layout.edit_contacts_prompt_layout, viewGroup, false);

        mButtonTurnOnDrunkMode = (Button) mRootView.findViewById(R.id.block_contacts_button_turn_on);
        mButtonTurnOnDrunkMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onChangeFragmentView.turnOnDrunkMode();
            }
        });

        mTextViewToEditContactsList =  (TextView) mRootView.findViewById(R.id.block_contacts_edit_my_contacts_tv);
        mTextViewToEditContactsList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onChangeFragmentView.goToEditContacts();
            }
        });

        return mRootView;
    }


}
