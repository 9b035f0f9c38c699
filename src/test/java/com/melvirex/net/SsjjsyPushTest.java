/*
 * Robolectric tests for the push SDK singleton. Each test starts with pluginReady cleared and a
 * listener that appends to told, so the size of told counts readiness callbacks. The tests cover
 * several things: init unpacking and loading the bundled plugin, a changed stored SDK version
 * wiping the unpacked files, updatePush downloading only a newer package, a failing DownloadTask
 * reporting back, cmpVersion ordering, and the crash handler logging then chaining to the previous
 * one.
 */
package com.melvirex.net;

import android.content.Context;
import android.util.Log;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubs.host.Host;
import stubs.host.LocalServer;
import stubs.host.PushExample;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SsjjsyPushTest {

	private final Context ctx = RuntimeEnvironment.getApplication();
	private final SsjjsyPush push = SsjjsyPush.getInstance();
	private final List<String> told = new ArrayList<String>();

	@Before
	public void resetSingleton() throws Exception {
		// Clearing pluginReady makes each test see init as the first load. Test at 57 shows that a
		// listener set on a ready plugin fires at once.
		Field ready = SsjjsyPush.class.getDeclaredField("pluginReady");
		ready.setAccessible(true);
		ready.set(push, false);
		push.setPluginListener(() -> told.add("ready"));
	}

	/**
	 * Reads push/version.txt, unpacked from the plugin package, trimming the trailing newline.
	 */
	private String unpackedVersion() throws Exception {
		return new String(Files.readAllBytes(new File(ctx.getFilesDir(), "push/version.txt").toPath())).trim();
	}

	@Test
	public void initLoadsPluginAndTellsListener() throws Exception {
		push.init(ctx);
		// Exactly one readiness callback, from the listener set in resetSingleton.
		assertEquals(1, told.size());
		assertEquals("com.lanvelor.push.manager.PushManager", SsjjsyPush.mLibrary.getClass().getName());
		assertEquals("3.0.1.5", unpackedVersion());
		assertEquals("3.0.1.5", SsjjsyPush.getBaseVersion(ctx));
		push.startPushService(ctx, "u1", "app", "sign", "http://127.0.0.1/", "x.Receiver");
		assertTrue(push.setTag("level", "30"));
		assertEquals("30", push.getTag().get("level"));
		assertEquals("u1", push.getAppUid());
		// The plugin is already ready, so this listener runs immediately and "late" lands at index
		// 1.
		push.setPluginListener(() -> told.add("late"));
		assertEquals("late", told.get(1));
	}

	@Test
	public void changedSdkVersionWipesOldPluginFiles() throws Exception {
		ctx.getSharedPreferences("push_sdk_version", Context.MODE_PRIVATE).edit().putString("push_sdk", "2.9.0.1").commit();
		File old = new File(ctx.getFilesDir(), "push/old.dex");
		old.getParentFile().mkdirs();
		old.createNewFile();
		try (FileOutputStream out = new FileOutputStream(new File(ctx.getFilesDir(), "push.zip"))) {
			out.write(PushExample.pluginPackage("2.9.0.1"));
		}
		push.init(ctx);
		assertFalse(old.exists());
		assertEquals("3.0.1.5", unpackedVersion());
		// same SDK version: the kept package is used
		try (FileOutputStream out = new FileOutputStream(new File(ctx.getFilesDir(), "push.zip"))) {
			out.write(PushExample.pluginPackage("3.0.1.6"));
		}
		push.init(ctx);
		assertEquals("3.0.1.6", unpackedVersion());
	}

	@Test
	public void updatePushDownloadsOnlyNewerVersion() throws Exception {
		LocalServer server = new LocalServer();
		String url = server.putFile("push.zip", PushExample.pluginPackage("3.0.1.6"));
		push.init(ctx);
		push.updatePush(ctx, PushExample.update("3.0.1.5", url));
		// Waits for the AsyncTask download and its main-looper callback.
		Host.settle();
		assertEquals("3.0.1.5", unpackedVersion());
		assertEquals(1, told.size());
		push.updatePush(ctx, PushExample.update("3.0.1.6", url));
		Host.settle();
		server.stop();
		assertEquals("3.0.1.6", unpackedVersion());
		assertEquals(2, told.size());
	}

	@Test
	public void failedDownloadIsReported() throws Exception {
		LocalServer server = new LocalServer();
		// Points the task at a path the server never registered, so the download fails.
		new DownloadTask(ctx, new DownloadListener() {
			public void onDownloadFinished(PluginConfig pluginConfig) {
				told.add("finished");
			}

			public void onDownloadFailed() {
				told.add("failed");
			}
		}).execute(PushExample.update("3.0.1.6", server.url("/files/missing.zip")).getString("json"));
		Host.settle();
		server.stop();
		assertEquals("failed", told.get(told.size() - 1));
	}

	@Test
	public void cmpVersionComparesEachPart() {
		// Parts compare as numbers: 10 > 9 gives 1 where string order would not, a longer version
		// with an equal prefix is greater, and an empty string throws.
		assertEquals(0, SsjjsyPush.cmpVersion("3.0.1", "3.0.1"));
		assertEquals(1, SsjjsyPush.cmpVersion("3.0.10", "3.0.9"));
		assertEquals(-1, SsjjsyPush.cmpVersion("2.9.9", "3.0"));
		assertEquals(1, SsjjsyPush.cmpVersion("3.0.1", "3.0"));
		assertEquals(-1, SsjjsyPush.cmpVersion("3.0", "3.0.1"));
		assertThrows(IllegalArgumentException.class, () -> SsjjsyPush.cmpVersion("", "3.0"));
	}

	@Test
	public void crashHandlerReportsAndPassesOn() {
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		List<Throwable> passed = new ArrayList<Throwable>();
		// Installs a recording handler first so the SDK's handler has one to pass the crash on to.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passed.add(e));
		try {
			SsjjsyPush.initUncaughtExceptionHandler(ctx);
			RuntimeException boom = new RuntimeException("boom");
			// This is now the handler the SDK installed.
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);
			assertEquals(boom, passed.get(0));
			ShadowLog.LogItem item = ShadowLog.getLogsForTag("push sdk").get(0);
			assertEquals(Log.ERROR, item.type);
			assertSame(boom, item.throwable);
		} finally {
			// Restores the JVM-wide handler for later tests.
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}
}
