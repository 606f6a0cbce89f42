/*
 * Callbacks through which DrunkModeDialog reports positive, negative, timeframe and typed-text
 * choices to its host activity.
 */
package com.zenmeno.drunkmodenew.landingmap;

import android.support.v4.app.DialogFragment;

/**
 * Listens for user responses form {@link DrunkModeDialog}s.
 */

public interface DrunkModeDialogListener
{
	void onConfirm(DialogFragment drunkModeDialog);
	/**
	 * item is the hour count of the tapped option (3, 6, 9 or 12), and onConfirm is always called
	 * right after.
	 */
	void onTimeframeSelected(DialogFragment drunkModeDialog, int item);
	/**
	 * Called instead of onConfirm when the dialog holds an edit field; text may be empty.
	 */
	void onTextConfirmed(DialogFragment drunkModeDialog, String text);

	void onCancel(DialogFragment drunkModeDialog);
}
