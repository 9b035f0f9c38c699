package com.lanvelor.chat.sdk.impl.service;

public interface ResultCallback<T> {
	void onConfigFetched(int state, String msg, T data);
}
