/*
 * Shows one contact's name and phone number in a card dialog and lets the user open the contacts
 * editor with that number filled in. onCreateDialog builds a title-less dialog, copies the
 * fragment arguments into argsBundle, then calls setTextOnView. setTextOnView reads the keys
 * "top", "middle", "uri", "lookupKey" and "contactId" into fields. The restore button's listener
 * later uses contactId, lookupKey and phoneNumber from those fields, so the bundle must be read
 * before the button can be pressed.
 */
package com.zenmeno.drunkmodenew.blockcontact.ui;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.CardView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmeno.drunkmodenew.R;

public class ContactCardViewDialogFragment extends DialogFragment {
    private static final String TAG = ContactCardViewDialogFragment.class.getSimpleName();
    /**
     * Filled from getArguments in onCreateDialog and read by setTextOnView, so it must be set
     * first.
     */
    Bundle argsBundle;

    Button mButton;
    CardView mCardView;
    TextView mTextViewTop;
    TextView mTextViewMiddle;
    TextView mTextViewBottom;

    String name;
    String phoneNumber;
    Uri contactURI;
    String lookupKey;
    /**
     * Stays 0 until setTextOnView parses the bundle's "contactId" value.
     */
    long contactId = 0;

    public static ContactCardViewDialogFragment newInstance() {
        ContactCardViewDialogFragment contactCardViewDialogFragment = new ContactCardViewDialogFragment();
        // Keeps this instance across configuration changes, so the fields read from the bundle
        // persist with it.
        contactCardViewDialogFragment.setRetainInstance(true);

        return contactCardViewDialogFragment;
    }

    public ContactCardViewDialogFragment() {

    }


    public Bundle getArgsBundle() {
        return argsBundle;
    }

    public void setArgsBundle(Bundle argsBundle) {
        this.argsBundle = argsBundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        // A new Dialog is built here and the result of the super call is discarded.
        Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

// Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

// Inflate and set the layout for the dialog
// Pass null as the parent view because its going in the dialog layout
        View mView = inflater.inflate(R.layout.contact_dialogfragment_card_view, null);

        // Must come before setTextOnView; with no arguments the bundle is null and reading its
        // keys throws a NullPointerException.
        setArgsBundle(getArguments());

        // The view tag selects which layout setTextOnView fills
        mView.setTag(R.layout.contact_dialogfragment_card_view);

        setTextOnView(mView);

        Toast.makeText(getActivity(),"Press the green button to put the number in your address book.", Toast.LENGTH_LONG).show();

        dialog.setContentView(mView);
        dialog.setCanceledOnTouchOutside(true);
        // Stretches the dialog to full screen width, sizes its height to the card and centres it.
        final WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;

        return dialog;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    private View setTextOnView(View mView) {

        // The tag set in onCreateDialog picks the layout; a view without an Integer tag fails on
        // this cast.
        final int id = (Integer) mView.getTag();

        switch (id) {

            // This is the only handled layout; any other tag returns the view without filling it.
            case R.layout.contact_dialogfragment_card_view:
                final Bundle bundle = getArgsBundle();
                name = bundle.getString("top");
                phoneNumber = bundle.getString("middle");
                contactURI = Uri.parse(bundle.getString("uri"));
                lookupKey = bundle.getString("lookupKey");
                // The id arrives as a string, so "42" becomes 42L; a missing or non-numeric value
                // throws NumberFormatException.
                contactId = Long.valueOf(bundle.getString("contactId"));

                mCardView = mView.findViewById(R.id.cardview);
                mTextViewTop = mView.findViewById(R.id.contacts_card_textview_top);
                mTextViewTop.setText(name);
                mTextViewMiddle = mView.findViewById(R.id.contacts_card_textview_middle);
                mTextViewMiddle.setText(phoneNumber);
                mButton = mView.findViewById(R.id.contact_restore_button);
                mButton.setOnClickListener(mRestoreContactNumberClickListener);
                // The button shows the number it will hand to the contacts editor.
                mButton.setText(phoneNumber);

                break;

        }

        return mView;
    }


    View.OnClickListener mRestoreContactNumberClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Combines the saved id and lookup key into a lookup URI for the contact being edited.
            Uri personUri = ContactsContract.Contacts.getLookupUri(contactId, lookupKey);
            Intent editIntent = new Intent(Intent.ACTION_EDIT);
            // Pre-fills the editor with the phone number, marked as a mobile number.
            editIntent.putExtra(ContactsContract.Intents.Insert.PHONE, phoneNumber);
            editIntent.putExtra("phone_type", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
            editIntent.putExtra("com.android.contacts.action.FORCE_CREATE", true);
            editIntent.putExtra("finishActivityOnSaveCompleted", true);
            editIntent.setDataAndType(personUri, ContactsContract.Contacts.CONTENT_ITEM_TYPE);
            // The dialog closes before the editor starts, so it is gone when the user returns.
            dismiss();
            startActivity(editIntent);

        }
    };


}
