package com.lanvelor.chat.sdk.impl.service;

import android.content.Context;

import com.lanvelor.chat.sdk.kit.ChatBack;
import com.lanvelor.chat.sdk.kit.ChatParam;

public interface HttpClient2 {
	void init(Context context);
	
	void post(String url, ChatParam param, ResultCallback<String> callback);
	
	void postRaw(String url, String data, ResultCallback<String> callback);
	
	void get(String url, ResultCallback<String> callback);
	
	void download(String url, String filePath, ChatBack callback);
}
