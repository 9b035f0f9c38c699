package com.lanvelor.chat.sdk.kit;

import com.lanvelor.chat.sdk.impl.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class ChatParam {
	
	private final Map<String, String> map = new LinkedHashMap<String, String>();
	private final Map<String, Object> mapObj = new LinkedHashMap<String, Object>();
	
	public Map<String, String> map() {
		return map;
	}
	
	public Map<String, Object> mapObj() {
		return mapObj;
	}
	
	public String get(String key) {
		return map.get(key);
	}
	
	public int get(String key, int defValue) {
		try {
			return Integer.parseInt(map.get(key));
			
		} catch (NumberFormatException e) {
			return defValue;
		}
	}
	
	public ChatParam put(String key, String value) {
		map.put(key, value);
		return this;
	}
	
	public ChatParam putObj(String key, Object value) {
		mapObj.put(key, value);
		return this;
	}
	
	public Object getObj(String key) {
		return mapObj.get(key);
	}
	
	public String toJson() {
		return new JSONObject(map).toString();
	}
	
	public void fromJson(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			Iterator<String> keys = obj.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				map.put(key, obj.isNull(key) ? null : obj.optString(key));
			}
			
		} catch (JSONException e) {
			Logger.error("fromJson err: " + e.getMessage());
		}
	}
	
	@Override
	public String toString() {
		return toJson();
	}
}
