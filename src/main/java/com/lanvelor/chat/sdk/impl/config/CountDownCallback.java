/*
 * Adapts a latch to ChatBack. Every onBack call counts the latch down once, whatever its code or
 * message, so a waiter is released by success and failure alike.
 */
package com.lanvelor.chat.sdk.impl.config;

import com.lanvelor.chat.sdk.kit.ChatBack;
import com.lanvelor.chat.sdk.kit.ChatParam;

import java.util.concurrent.CountDownLatch;

class CountDownCallback implements ChatBack {
	private final CountDownLatch latch;
	final ConfigServiceImpl service;
	
	CountDownCallback(ConfigServiceImpl service, CountDownLatch latch) {
		this.service = service;
		this.latch = latch;
	}
	
	@Override
	public void onBack(int code, String msg, ChatParam param) {
		latch.countDown();
	}
}
