package com.lanvelor.chat.sdk.kit;

public interface ChatBack {
	void onBack(int code, String msg, ChatParam data);
}
