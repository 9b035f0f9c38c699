/*
 * Waits in the background for a latch to be released. Then, on the main thread, it tells the
 * service that loading is finished and reports success to the callback.
 */
package com.lanvelor.chat.sdk.impl.config;

import android.os.AsyncTask;

import com.lanvelor.chat.sdk.kit.ChatBack;
import com.lanvelor.chat.sdk.kit.ChatParam;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

class LatchWaitTask extends AsyncTask<String, Integer, String> {
	private final CountDownLatch latch;
	private final ChatBack callback;
	final ConfigServiceImpl service;
	
	LatchWaitTask(ConfigServiceImpl service, CountDownLatch latch, ChatBack callback) {
		super();
		
		this.service = service;
		this.latch = latch;
		this.callback = callback;
	}

	protected String awaitInBackground(final String... params) {
		try {
			// Waits at most 10 seconds (10 * 1000 ms). A timeout or interruption is not passed on,
			// so onLatchReleased still runs and reports code 1.
			latch.await(10 * 1000L, TimeUnit.MILLISECONDS);

		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return null;
	}

	protected void onLatchReleased(String result) {
		service.finishLoading();
		
		if (callback != null) {
			callback.onBack(1, "succ", new ChatParam());
		}
	}

	@Override
	protected String doInBackground(String... params) {
		return awaitInBackground(params);
	}

	@Override
	protected void onPostExecute(String result) {
		onLatchReleased(result);
	}
}
