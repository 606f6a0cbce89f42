/*
 * Four callbacks, one for each profile-image option, which the choose-image dialog calls on its
 * host activity, passing itself.
 */
package com.zenmeno.drunkmodenew.userprofile.dialog;

import android.support.v4.app.DialogFragment;

public interface ChooseUserProfileImageDialogListener {
	void onCameraChosen(DialogFragment dialog);
	void onGalleryChosen(DialogFragment dialog);
	void onDefaultChosen(DialogFragment dialog);
	void onRemoveChosen(DialogFragment dialog);
}
