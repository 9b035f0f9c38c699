package com.melvirex.net;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONObject;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a plugin package and unpacks it. Executed with the push message's JSON:
 * {"name": "push", "version": "3.0.1.6", "url": "http://host/push.zip",
 * "className": "com.lanvelor.push.manager.PushManager"}.
 * The package is saved in the files dir as {@code <name>.zip} and unpacked into the plugin dir;
 * then the listener gets {@code onDownloadFinished(pluginConfig)}, or {@code onDownloadFailed()}.
 */
class DownloadTask extends AsyncTask<String, Void, PluginConfig> {

	private final Context context;
	private final DownloadListener listener;

	DownloadTask(Context context, DownloadListener listener) {
		this.context = context;
		this.listener = listener;
	}

	@Override
	protected PluginConfig doInBackground(String... params) {
		try {
			JSONObject json = new JSONObject(params[0]);
			String name = json.getString("name");
			PluginConfig pluginConfig = new PluginConfig();
			pluginConfig.setName(name);
			pluginConfig.setClassName(json.getString("className"));
			pluginConfig.setFileName(name + ".zip");
			pluginConfig.setPluginDir(PluginFiles.getPluginDir(context, name));
			pluginConfig.setOptimizedDir(PluginFiles.getOptimizedDir(context, name));
			Logger.log("push sdk", "dl " + name + " " + json.getString("version") + " from " + json.getString("url"));
			HttpURLConnection conn = (HttpURLConnection) new URL(json.getString("url")).openConnection();
			File zip = new File(PluginFiles.getFilePath(context, pluginConfig.getFileName()));
			PluginFiles.save(conn.getInputStream(), zip);
			PluginFiles.unpack(zip, new File(pluginConfig.getPluginDir()));
			return pluginConfig;
		} catch (Exception e) {
			Logger.log("push sdk", "dl failed: " + e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(PluginConfig pluginConfig) {
		if (pluginConfig != null) {
			listener.onDownloadFinished(pluginConfig);
		} else {
			listener.onDownloadFailed();
		}
	}
}
