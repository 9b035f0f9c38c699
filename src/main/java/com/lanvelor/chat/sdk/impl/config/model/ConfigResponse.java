package com.lanvelor.chat.sdk.impl.config.model;

import com.lanvelor.chat.sdk.impl.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/** The plugin config that the update server answers: {"file", "className", "url"}. */
public class ConfigResponse {
	
	public String json;
	public String file;
	public String className;
	public String url;
	
	public static ConfigResponse parse(String json) {
		ConfigResponse config = new ConfigResponse();
		if (json == null) {
			return config;
		}
		
		try {
			JSONObject obj = new JSONObject(json);
			config.file = obj.optString("file");
			config.className = obj.optString("className");
			config.url = obj.optString("url");
			config.json = json;
			
		} catch (JSONException e) {
			Logger.error("config parse err: " + e.getMessage());
		}
		return config;
	}
	
	public boolean isAvailable() {
		return json != null && file.length() > 0 && className.length() > 0 && url.length() > 0;
	}
}
