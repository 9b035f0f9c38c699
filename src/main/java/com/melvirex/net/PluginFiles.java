package com.melvirex.net;

import android.content.Context;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** A plugin's files: its package {@code <name>.zip} and the folder it is unpacked into, under the files dir. */
class PluginFiles {

	static String getFilePath(Context context, String name) {
		return new File(context.getFilesDir(), name).getPath();
	}

	static String getPluginDir(Context context, String name) {
		return getFilePath(context, name);
	}

	static String getOptimizedDir(Context context, String name) {
		return new File(getPluginDir(context, name), "odex").getPath();
	}

	/** Deletes a file, or a folder with its content. */
	static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	/**
	 * Copies the package from the app's assets when it is missing, unpacks it and returns a loader
	 * over its classes.dex with the app's class loader as parent; null when the package is missing or broken.
	 */
	static DexClassLoader createClassLoader(Context context, PluginConfig config) {
		File zip = new File(getFilePath(context, config.getFileName()));
		try {
			if (!zip.exists()) {
				save(context.getAssets().open(config.getFileName()), zip);
			}
			unpack(zip, new File(config.getPluginDir()));
		} catch (IOException e) {
			Logger.log("push sdk", "plugin " + config.getName() + " unusable: " + e);
			return null;
		}
		File dex = new File(config.getPluginDir(), "classes.dex");
		if (!dex.isFile()) {
			return null;
		}
		new File(config.getOptimizedDir()).mkdirs();
		return new DexClassLoader(dex.getPath(), config.getOptimizedDir(), null, context.getClassLoader());
	}

	static void unpack(File zip, File dir) throws IOException {
		try (ZipFile zipFile = new ZipFile(zip)) {
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File out = new File(dir, entry.getName());
				if (entry.isDirectory()) {
					out.mkdirs();
				} else {
					out.getParentFile().mkdirs();
					save(zipFile.getInputStream(entry), out);
				}
			}
		}
	}

	static void save(InputStream in, File to) throws IOException {
		try (InputStream input = in; OutputStream out = new FileOutputStream(to)) {
			byte[] buffer = new byte[8192];
			for (int n; (n = input.read(buffer)) != -1; ) {
				out.write(buffer, 0, n);
			}
		}
	}
}
