package com.lanvelor.chat.sdk.kit;

import com.lanvelor.chat.sdk.impl.service.ConfigService;
import com.lanvelor.chat.sdk.impl.service.PluginService;
import com.lanvelor.chat.sdk.impl.service.ServiceLocator;

public class ChatKit {
	
	private static ConfigService configService = ServiceLocator.create(ConfigService.class);
	private static PluginService pluginService = ServiceLocator.create(PluginService.class);
	
	public static Object invoke(String action, ChatParam param, ChatBack callback) {
		if ("init".equals(action)) {
			configService.init(param, pluginService, callback);
			return null;
		}
		
		return pluginService.invoke(action, param, callback);
	}
}
