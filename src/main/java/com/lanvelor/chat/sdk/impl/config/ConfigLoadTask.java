/*
 * Loads config off the main thread through ConfigServiceImpl.loadConfig. Back on the main thread
 * it stores the result in the service, then either goes on to request an update or reports failure
 * to the caller's callback.
 */
package com.lanvelor.chat.sdk.impl.config;

import android.os.AsyncTask;

import com.lanvelor.chat.sdk.impl.config.model.ConfigResponse;
import com.lanvelor.chat.sdk.impl.config.model.ConfigResult;
import com.lanvelor.chat.sdk.kit.ChatBack;
import com.lanvelor.chat.sdk.kit.ChatParam;

class ConfigLoadTask extends AsyncTask<String, Integer, ConfigResult> {

	private final ChatBack callback;
	private final ChatParam param;
	private final ConfigResponse config;
	final ConfigServiceImpl service;
	
	ConfigLoadTask(ConfigServiceImpl service, ConfigResponse config, ChatBack callback, ChatParam param) {
		super();
		
		this.service = service;
		this.config = config;
		this.callback = callback;
		this.param = param;
	}

	protected ConfigResult loadInBackground(final String... params) {
		return ConfigServiceImpl.loadConfig(service, config, callback);
	}

	protected void onConfigLoaded(ConfigResult config) {
		service.loadTask = null;
		service.config = config;
		// A null result is replaced by an empty ConfigResult, so service.config is non-null from
		// here on and isAvailable can be called on it.
		if (service.config == null) {
			service.config = new ConfigResult();
		}
		
		// With no callback, storing the config is the only effect. An unavailable config reports
		// -1 and "fail" with an empty ChatParam.
		if (callback != null) {
			if (service.config.isAvailable()) {
				ConfigServiceImpl.requestUpdate(service, service.url, param, callback);
				
			} else {
				callback.onBack(-1, "fail", new ChatParam());
			}
		}
	}

	@Override
	protected ConfigResult doInBackground(String... params) {
		return loadInBackground(params);
	}

	@Override
	protected void onPostExecute(ConfigResult result) {
		onConfigLoaded(result);
	}
}
