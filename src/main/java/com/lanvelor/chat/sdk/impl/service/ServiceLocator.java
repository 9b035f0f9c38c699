/*
 * Maps each service interface to its implementation class in a static table. Every create call
 * builds a new instance of the mapped class through its no-argument constructor.
 */
package com.lanvelor.chat.sdk.impl.service;

import com.lanvelor.chat.sdk.impl.config.ConfigServiceImpl;
import com.lanvelor.chat.sdk.impl.download.HttpClientImpl;
import com.lanvelor.chat.sdk.impl.util.Logger;
import com.lanvelor.chat.sdk.impl.plugin.simple.SimplePlugin;

import java.util.LinkedHashMap;
import java.util.Map;

public class ServiceLocator {
	
	private static Map<Class, Class> implementations;
	
	static {
		implementations = new LinkedHashMap<Class, Class>();
		
		implementations.put(PluginService.class, SimplePlugin.class);
		implementations.put(ConfigService.class, ConfigServiceImpl.class);
		implementations.put(HttpClient2.class, HttpClientImpl.class);
	}
	
	public static <T> T create(Class<T> klass) {
		Class clazz = implementations.get(klass);
		
		T tr = null;
		// An unmapped type or a failed instantiation is logged and returns null, so callers get
		// null rather than an exception.
		if (clazz == null) {
			Logger.error("not found " + klass.getName());
			
		} else {
			
			try {
				
				tr = (T) clazz.newInstance();
				
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
		return tr;
	}
}
