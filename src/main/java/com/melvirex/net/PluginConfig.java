package com.melvirex.net;

/** Where a plugin's package is kept and unpacked, and which class it starts with. */
class PluginConfig {

	private String pluginDir;
	private String optimizedDir;
	private String fileName;
	private String className;
	private String logFlag;
	private String name;

	String getPluginDir() {
		return pluginDir;
	}

	void setPluginDir(String pluginDir) {
		this.pluginDir = pluginDir;
	}

	String getOptimizedDir() {
		return optimizedDir;
	}

	void setOptimizedDir(String optimizedDir) {
		this.optimizedDir = optimizedDir;
	}

	String getFileName() {
		return fileName;
	}

	void setFileName(String fileName) {
		this.fileName = fileName;
	}

	String getClassName() {
		return className;
	}

	void setClassName(String className) {
		this.className = className;
	}

	void setLogFlag(String logFlag) {
		this.logFlag = logFlag;
	}

	boolean isLogEnabled() {
		return "1".equals(logFlag);
	}

	String getName() {
		return name;
	}

	void setName(String name) {
		this.name = name;
	}
}
