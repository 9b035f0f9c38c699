package com.lanvelor.chat.sdk.impl.config;

import com.lanvelor.chat.sdk.impl.service.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

/** Turns the update server's answer {"code", "msg", "config"} into the config's JSON. */
class UpdateCallback implements ResultCallback<String> {
	private final ResultCallback<String> callback;
	final UpdateChecker checker;
	
	UpdateCallback(UpdateChecker checker, ResultCallback<String> callback) {
		this.checker = checker;
		this.callback = callback;
	}
	
	@Override
	public void onResult(int state, String msg, String data) {
		if (state != 1) {
			callback.onResult(state, msg, null);
			return;
		}
		
		JSONObject answer;
		try {
			answer = new JSONObject(data);
			
		} catch (JSONException e) {
			callback.onResult(0, "bad answer: " + data, null);
			return;
		}
		callback.onResult(answer.optInt("code"), answer.optString("msg"), answer.optString("config", null));
	}
}
