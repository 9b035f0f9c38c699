/*
 * Handles the reply to a config fetch. On state 1 it parses the JSON body and passes the parsed
 * config to ConfigServiceImpl.finishFetch when it is available. On failure, or when the config is
 * not available, it passes null instead, so each reply ends in exactly one finishFetch call.
 */
package com.lanvelor.chat.sdk.impl.config;

import com.lanvelor.chat.sdk.impl.config.model.ConfigResponse;
import com.lanvelor.chat.sdk.impl.util.Logger;
import com.lanvelor.chat.sdk.impl.service.ResultCallback;
import com.lanvelor.chat.sdk.kit.ChatBack;
import com.lanvelor.chat.sdk.kit.ChatParam;

class ConfigFetchCallback implements ResultCallback<String> {
	private final ChatParam param;
	private final ChatBack callback;
	private final long startTime;
	final ConfigServiceImpl service;
	
	ConfigFetchCallback(ConfigServiceImpl service, long startTime, ChatParam param, ChatBack callback) {
		this.service = service;
		this.startTime = startTime;
		this.param = param;
		this.callback = callback;
	}
	
	@Override
	public void onResult(int state, String msg, String configJson) {
		// The elapsed time is only logged. Subtraction happens before concatenation, so a start of
		// 1000 and a reply at 1250 give "250ms".
		String tip = System.currentTimeMillis() - startTime + "ms";
		if (state == 1) {
			Logger.debug("fetchConfig succ " + msg);
			ConfigServiceImpl.log(service, "fetchConfig succ " + tip );
			
			ConfigResponse config = ConfigResponse.parse(configJson);
			if (config.isAvailable()) {
				ConfigServiceImpl.finishFetch(service, config, param, callback);
				
			} else {
				Logger.debug("config is not avail");
				ConfigServiceImpl.log(service, "config is not avail");

				ConfigServiceImpl.finishFetch(service, null, param, callback);
			}
			
		} else {
			Logger.debug("fetchConfig fail " + msg);
			ConfigServiceImpl.log(service, "fetchConfig fail " + tip);

			ConfigServiceImpl.finishFetch(service, null, param, callback);
		}
	}
}
