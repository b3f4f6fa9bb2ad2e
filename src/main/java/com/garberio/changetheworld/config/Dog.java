/*
 * Passes info log lines on to android.util.Log unchanged.
 */
package com.garberio.changetheworld.config;

import android.util.Log;

/**
 * Watchdog for the app's log lines.
 */
public class Dog {

	public static void i(String tag, String message) {
		Log.i(tag, message);
	}
}
