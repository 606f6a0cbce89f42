package com.zenmeno.drunkmodenew;

import android.content.Context;

import java.io.Serializable;

/**
 * General debugging log helper class. Logging is currently disabled.
 */
public class DebugLog implements Serializable {

	/**
	 * The body is empty, so a call costs only building its message string.
	 */
	public static void log(Context context, String aTag, String message) {
	}
}
