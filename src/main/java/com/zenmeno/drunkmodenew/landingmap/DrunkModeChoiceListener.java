/*
 * Callbacks a host implements to learn which numbered choice was picked in a
 * DrunkModeChoiceDialog; each receives the dialog that raised it.
 */
package com.zenmeno.drunkmodenew.landingmap;

import android.support.v4.app.DialogFragment;

/**
 * Listens for user responses from {@link DrunkModeChoiceDialog}s.
 */
public interface DrunkModeChoiceListener
{
	/**
	 * Each method matches an integer button tag from 1 to 7; tag 7 is the bottom-row button of the
	 * six-button layout.
	 */
	void onOptionOne(DialogFragment dialoger);
	void onOptionTwo(DialogFragment dialoger);
	void onOptionThree(DialogFragment dialoger);
	void onOptionFour(DialogFragment dialoger);
	void onOptionFive(DialogFragment dialoger);
	void onOptionSix(DialogFragment dialoger);
	void onOptionSeven(DialogFragment dialoger);
}
