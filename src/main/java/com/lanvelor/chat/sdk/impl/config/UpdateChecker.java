/*
 * Builds and signs the update-check request and posts it through an HttpClient2 obtained from
 * ServiceLocator. One eagerly created instance is shared. checkUpdate reads the Context stored by
 * init for the device id and app version, and init also sets up the HTTP client. The host comes
 * from the testMode value, and the response goes to UpdateCallback.
 */
package com.lanvelor.chat.sdk.impl.config;

import android.content.Context;
import android.os.Build;

import com.lanvelor.chat.sdk.impl.util.CodecUtil;
import com.lanvelor.chat.sdk.impl.util.DeviceUtil;
import com.lanvelor.chat.sdk.impl.service.HttpClient2;
import com.lanvelor.chat.sdk.impl.service.ResultCallback;
import com.lanvelor.chat.sdk.impl.service.ServiceLocator;
import com.lanvelor.chat.sdk.kit.ChatParam;

public class UpdateChecker {
	
	private static String releaseUrl = CodecUtil.decode("aHR0cDovL2FwaS5jaGF0LjQzOTlzeS5jb20=");
	private static String testUrlMode2 = CodecUtil.decode("aHR0cDovL3Rlc3QuY2hhdC40Mzk5c3kuY29t");
	private static String testUrlMode1 = CodecUtil.decode("aHR0cDovL2FwaS10ZXN0LmNoYXQuNDM5OXN5LmNvbQ==");
	
	private static UpdateChecker instance = new UpdateChecker();
	
	private HttpClient2 httpClient;
	private Context context = null;
	
	private UpdateChecker() {
		httpClient = ServiceLocator.create(HttpClient2.class);
	}
	
	public static UpdateChecker getInstance() {
		return instance;
	}
	
	/**
	 * A missing param or key yields "" rather than null, so neither the request fields nor the
	 * signature string pick up "null".
	 */
	private String getParam(ChatParam param, final String key) {
		String v = (param != null ? param.get(key) : null);
		return (v == null ? "" : v);
	}


	protected String getBaseUrl(int mode) {
		String url = releaseUrl;
		switch (mode) {
		case 0: {
			url = releaseUrl;
			break;
		}
		
		case 1: {
			url = testUrlMode1;
			break;
		}
		
		case 2: {
			url = testUrlMode2;
			break;
		}
		
		default:
			break;
		}
		
		// Mode 0 and any unknown mode use the release host, and modes 1 and 2 use the two test
		// hosts. A chat.baseUrl system property overrides all of them.
		return System.getProperty("chat.baseUrl", url);
	}

	public void init(Context context) {
		this.context = context;
		httpClient.init(context);
	}

	public void checkUpdate(ChatParam param, ResultCallback<String> callback) {
		int mode = (param != null ? param.get("testMode", 0) : 0);
		String url = getBaseUrl(mode) + "/api/update";
		
		ChatParam request = new ChatParam();
		String clientId = getParam(param, "gameId");
		String clientKey = getParam(param, "gameKey");
		String platformId = getParam(param, "platformId");
		String serverId = getParam(param, "serverId");
		String debug = getParam(param, "testKey");
		String uid = getParam(param, "uid");
		
		request.put("client_id", clientId);
		request.put("server_id", serverId);
		request.put("platform_id", platformId);
		request.put("client", "android");
		request.put("uid", uid);
		request.put("did", "" + DeviceUtil.getDeviceId(context));
		request.put("ver", "2.1.1_0123");
		request.put("os_ver", "" + Build.VERSION.RELEASE);
		request.put("game_ver", "" + DeviceUtil.getAppVersion(context));
		String ts = "" + System.currentTimeMillis();
		request.put("ts", ts);
		
		// The signature is the digest of the fields joined with no separator, with the key last.
		// For example, ids "7", "2" and "1", uid "42", ts "1000" and key "k" give "721421000k".
		// The key itself is never put in the request.
		String signBase = clientId + platformId + serverId + uid + ts + clientKey;
		String signStr = CodecUtil.digest(signBase);
		request.put("sign", signStr);
		
		// The debug field is sent only when testKey is not blank.
		if (debug != null && debug.trim().length() > 0) {
			request.put("debug", debug);
		}
		httpClient.post(url, request, new UpdateCallback(this, callback));
	}

	public void request(String url, String request, ResultCallback<String> callback) {
		httpClient.postRaw(url, request, callback);
	}
}
