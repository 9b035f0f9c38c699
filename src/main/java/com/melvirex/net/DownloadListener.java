package com.melvirex.net;

/** Told how a {@link DownloadTask} ended. */
interface DownloadListener {

	void onDownloadFinished(PluginConfig pluginConfig);

	void onDownloadFailed();
}
