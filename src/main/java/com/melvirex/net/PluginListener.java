package com.melvirex.net;

/** Told when the push plugin has been loaded (again). */
public interface PluginListener {

	void onPluginReady();
}
