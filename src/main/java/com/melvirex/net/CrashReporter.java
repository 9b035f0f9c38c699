package com.melvirex.net;

import android.util.Log;

/** Reports an error of the push SDK to the Android log. */
class CrashReporter {

	static void report(Throwable throwable) {
		Log.e("push sdk", "crash", throwable);
	}
}
