package com.melvirex.net;

import android.content.Context;

/** Reports an uncaught exception, then passes it on to the handler that was there before. */
class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static CrashHandler instance;
	private final Thread.UncaughtExceptionHandler previous;

	private CrashHandler(Thread.UncaughtExceptionHandler previous) {
		this.previous = previous;
	}

	static synchronized CrashHandler getInstance(Context context) {
		if (instance == null) {
			instance = new CrashHandler(Thread.getDefaultUncaughtExceptionHandler());
		}
		return instance;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		CrashReporter.report(throwable);
		if (previous != null) {
			previous.uncaughtException(thread, throwable);
		}
	}
}
