/*
 * Stand-in for the push plugin that the push SDK (com.melvirex.net.SsjjsyPush) loads from
 * push.zip: its entry class, with VERSION and the methods the SDK calls by name. Plain: it keeps
 * the app's push uid, whether the push service runs, and the tags in memory.
 */
package com.lanvelor.push.manager;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

public class PushManager {

	public static final String VERSION = "3.0.1.5";

	private final HashMap<String, String> tags = new HashMap<String, String>();
	private String uid = "";
	private boolean started;

	public String GetAppUid(Context context) {
		return uid;
	}

	public String GetVersion() {
		return VERSION;
	}

	public HashMap<String, String> getTag() {
		return tags;
	}

	public void initFLog(Context context, boolean isLog) {
		Log.i("PushManager", "file log " + (isLog ? "on" : "off"));
	}

	public void unBindService(Context context) {
		started = false;
	}

	public boolean SetTag(String tokenId, String channel) {
		if (!started) {
			return false;
		}
		tags.put(tokenId, channel);
		return true;
	}

	public void startPushService(Context context, String uid, String appid, String sign, String serverurl, String pushIntentClassPath) {
		this.uid = uid;
		started = true;
		Log.i("PushManager", "push service started for " + uid + " of app " + appid + " at " + serverurl);
	}

	public void stopPushService(Context context) {
		started = false;
		Log.i("PushManager", "push service stopped");
	}
}
