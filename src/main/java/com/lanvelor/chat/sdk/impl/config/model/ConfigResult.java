package com.lanvelor.chat.sdk.impl.config.model;

/** The loaded config: where the plugin file lies and which class to load from it. */
public class ConfigResult {
	
	public String filePath;
	public String className;
	
	public boolean isAvailable() {
		return filePath != null && className != null;
	}
}
