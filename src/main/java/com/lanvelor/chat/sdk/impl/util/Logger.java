package com.lanvelor.chat.sdk.impl.util;

import android.util.Log;

public class Logger {
	
	private static final String TAG = "ChatSdk";
	
	public static void debug(String msg) {
		Log.d(TAG, msg);
	}
	
	public static void error(String msg) {
		Log.e(TAG, msg);
	}
}
