package com.lanvelor.chat.sdk.impl.plugin.simple;

import android.content.Context;

import com.lanvelor.chat.sdk.impl.service.PluginService;
import com.lanvelor.chat.sdk.impl.util.Logger;
import com.lanvelor.chat.sdk.kit.ChatBack;
import com.lanvelor.chat.sdk.kit.ChatParam;

import java.io.File;
import java.lang.reflect.Method;

import dalvik.system.DexClassLoader;

/** Loads the chat plugin that the update brought and hands every action to its invoke(action, param, callback). */
public class SimplePlugin implements PluginService {
	
	private Object plugin;
	private Method invoker;
	
	@Override
	public void load(Context context, String filePath, String className) {
		plugin = null;
		if (!new File(filePath).exists()) {
			Logger.error("no plugin file " + filePath);
			return;
		}
		
		try {
			String optDir = context.getDir("chat_dex", Context.MODE_PRIVATE).getAbsolutePath();
			DexClassLoader loader = new DexClassLoader(filePath, optDir, null, context.getClassLoader());
			Class<?> clazz = loader.loadClass(className);
			invoker = clazz.getMethod("invoke", String.class, ChatParam.class, ChatBack.class);
			plugin = clazz.newInstance();
			
		} catch (Exception e) {
			Logger.error("load plugin err: " + e);
		}
	}
	
	@Override
	public Object invoke(String action, ChatParam param, ChatBack callback) {
		if (plugin == null) {
			if (callback != null) {
				callback.onBack(0, "plugin not loaded", new ChatParam());
			}
			return null;
		}
		
		try {
			return invoker.invoke(plugin, action, param, callback);
			
		} catch (Exception e) {
			throw new RuntimeException(action + " failed in the plugin", e);
		}
	}
}
