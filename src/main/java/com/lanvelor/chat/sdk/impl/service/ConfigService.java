package com.lanvelor.chat.sdk.impl.service;

import com.lanvelor.chat.sdk.kit.ChatBack;
import com.lanvelor.chat.sdk.kit.ChatParam;

public interface ConfigService {
	void init(ChatParam param, PluginService plugin, ChatBack callback);
}
