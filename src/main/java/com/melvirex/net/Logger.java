package com.melvirex.net;

import android.util.Log;

/** The push SDK's log: writes to the Android log while {@link #enabled}. */
class Logger {

	static boolean enabled = false;

	static void log(String tag, String msg) {
		if (enabled) {
			Log.i(tag, msg);
		}
	}
}
