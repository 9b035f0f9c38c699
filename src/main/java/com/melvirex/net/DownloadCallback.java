package com.melvirex.net;

import android.content.Context;

class DownloadCallback implements DownloadListener {

	final Context context;
	final SsjjsyPush pushSdk;

	DownloadCallback(SsjjsyPush pushSdk, Context context) {
		this.pushSdk = pushSdk;
		this.context = context;
	}

	@Override
	public void onDownloadFinished(PluginConfig pluginConfig) {
		if (pluginConfig != null) {
			Logger.log("push sdk",  "dl "+  pluginConfig.getName() + " ok");
			if ("push".equals(pluginConfig.getName())) {
				Logger.log("push sdk",  "restart " + pluginConfig.getName() + " ok");
				pushSdk.initPlugin(context);
				Logger.log("push sdk",  "restart end base version:" + pushSdk.getBaseVersion(context));
			}
			else {
				Logger.log("push sdk",  "dl " +  pluginConfig.getName() + " false");
				SsjjsyPush.setLogEnabled(pluginConfig.isLogEnabled());
			}
		}
	}

	@Override
	public void onDownloadFailed() {
		Logger.log("push sdk",  "dl plugin failed");
	}
}
