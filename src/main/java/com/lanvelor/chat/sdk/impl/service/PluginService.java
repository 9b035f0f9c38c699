package com.lanvelor.chat.sdk.impl.service;

import android.content.Context;

import com.lanvelor.chat.sdk.kit.ChatBack;
import com.lanvelor.chat.sdk.kit.ChatParam;

public interface PluginService {
	void load(Context context, String filePath, String className);
	
	Object invoke(String action, ChatParam param, ChatBack callback);
}
