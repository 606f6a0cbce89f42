/*
 * log discards both of its arguments, so calls to it produce no output.
 */
package com.zenmeno.drunkmodenew.utilities;

public class Logger {
	
	public static void log(String tag, String message) {
	}
	
}
