package com.zenmeno.drunkmodenew.landingmap;

/**
 * These are the available options for every Confirm Dialog.
 */
enum ConfirmChoice
{
	/**
	 * Declaration order fixes the ordinals YES 0, NO 1, LATER 2.
	 */
	YES,
	NO,
	LATER
}
