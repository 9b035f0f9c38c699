package com.lanvelor.chat.sdk.impl.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.lanvelor.chat.sdk.impl.config.model.ConfigResponse;
import com.lanvelor.chat.sdk.impl.config.model.ConfigResult;
import com.lanvelor.chat.sdk.impl.service.ConfigService;
import com.lanvelor.chat.sdk.impl.service.HttpClient2;
import com.lanvelor.chat.sdk.impl.service.PluginService;
import com.lanvelor.chat.sdk.impl.service.ServiceLocator;
import com.lanvelor.chat.sdk.impl.util.Logger;
import com.lanvelor.chat.sdk.kit.ChatBack;
import com.lanvelor.chat.sdk.kit.ChatParam;

import java.io.File;
import java.util.concurrent.CountDownLatch;

public class ConfigServiceImpl implements ConfigService {
	
	ConfigLoadTask loadTask;
	ConfigResult config;
	String url;
	
	private Context context;
	private PluginService plugin;
	private final HttpClient2 httpClient = ServiceLocator.create(HttpClient2.class);
	
	@Override
	public void init(ChatParam param, PluginService plugin, ChatBack callback) {
		this.context = (Context) param.getObj("context");
		this.plugin = plugin;
		httpClient.init(context);
		UpdateChecker.getInstance().init(context);
		UpdateChecker.getInstance().checkUpdate(param, new ConfigFetchCallback(this, System.currentTimeMillis(), param, callback));
	}
	
	static void log(ConfigServiceImpl service, String msg) {
		Logger.debug("config: " + msg);
	}
	
	static void finishFetch(ConfigServiceImpl service, ConfigResponse config, ChatParam param, ChatBack callback) {
		service.loadTask = new ConfigLoadTask(service, config, callback, param);
		service.loadTask.execute();
	}
	
	/** Keeps a fetched config, or takes the kept one when none was fetched. */
	static ConfigResult loadConfig(ConfigServiceImpl service, ConfigResponse config, ChatBack callback) {
		SharedPreferences prefs = service.context.getSharedPreferences("chat_config", Context.MODE_PRIVATE);
		if (config != null) {
			prefs.edit().putString("config", config.json).commit();
			
		} else {
			config = ConfigResponse.parse(prefs.getString("config", null));
			if (!config.isAvailable()) {
				return null;
			}
			log(service, "use kept config");
		}
		
		service.url = config.url;
		ConfigResult result = new ConfigResult();
		result.filePath = new File(service.context.getFilesDir(), "chat_plugin/" + config.file).getAbsolutePath();
		result.className = config.className;
		return result;
	}
	
	/** Downloads the plugin file when it is not there yet; a LatchWaitTask waits for it and ends the update. */
	static void requestUpdate(ConfigServiceImpl service, String url, ChatParam param, ChatBack callback) {
		boolean missing = !new File(service.config.filePath).exists();
		CountDownLatch latch = new CountDownLatch(missing ? 1 : 0);
		if (missing) {
			log(service, "download " + url);
			service.httpClient.download(url, service.config.filePath, new CountDownCallback(service, latch));
		}
		// the wait blocks its thread, so it runs beside the serial tasks it waits for
		new LatchWaitTask(service, latch, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	void finishLoading() {
		plugin.load(context, config.filePath, config.className);
	}
}
