package com.zenmeno.drunkmodenew.userprofile.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.zenmeno.drunkmodenew.R;

/**
 * Dialog listing profile image sources. The chosen option goes to the host activity, which must
 * implement ChooseUserProfileImageDialogListener.
 */
public class ChooseUserProfileImageDialog extends DialogFragment {

	public static ChooseUserProfileImageDialog newInstance(){
		return new ChooseUserProfileImageDialog();
	}

	// Use this instance of the interface to deliver action events
	ChooseUserProfileImageDialogListener listener;

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState){
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.pick_user_profile_image)
		.setItems(R.array.dialog_choose_user_profile_image_options, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which){
				// The 'which' argument contains the index position
				// of the selected item
				switch (which){
					// Cases follow the item order in dialog_choose_user_profile_image_options, so
					// reordering that array changes which callback fires. Any other index does
					// nothing.
					case 0:
						listener.onCameraChosen(ChooseUserProfileImageDialog.this);
						break;
					case 1:
						listener.onGalleryChosen(ChooseUserProfileImageDialog.this);
						break;
					case 2:
						listener.onDefaultChosen(ChooseUserProfileImageDialog.this);
						break;
					case 3:
						listener.onRemoveChosen(ChooseUserProfileImageDialog.this);
						break;
				}

			}
		});
		// Create the AlertDialog object and return it
		return builder.create();
	}

	/**
	 * Runs before onCreateDialog, so listener is set before any item can be clicked. A host that
	 * lacks the interface fails here with ClassCastException.
	 */
	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
		// Verify that the host activity implements the callback interface
		try{
			// Keep the host as the listener so we can send events to it
			listener = (ChooseUserProfileImageDialogListener) activity;
		}catch (ClassCastException e){
			// The activity doesn't implement the interface, throw exception
			throw new ClassCastException(activity.toString() + " must implement ChooseUserProfileImageDialogListener");
		}
	}

}
