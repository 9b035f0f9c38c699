package com.lanvelor.chat.sdk.impl.service;

public interface ResultCallback<T> {
	void onResult(int state, String msg, T data);
}
