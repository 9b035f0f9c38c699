package com.lanvelor.chat.sdk;

import com.lanvelor.chat.sdk.impl.config.UpdateChecker;
import com.lanvelor.chat.sdk.impl.service.HttpClient2;
import com.lanvelor.chat.sdk.impl.service.ServiceLocator;
import com.lanvelor.chat.sdk.impl.util.CodecUtil;
import com.lanvelor.chat.sdk.kit.ChatKit;
import com.lanvelor.chat.sdk.kit.ChatParam;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import stubs.host.ChatUpdateServer;
import stubs.host.Host;
import stubs.host.LocalServer;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ChatUpdateTest {
	static final byte[] PLUGIN = "chat plugin placeholder, served for download".getBytes();
	LocalServer server;
	String url;

	@Before
	public void setUp() throws Exception {
		server = new LocalServer();
		url = ChatUpdateServer.register(server, "key1", "chat-1.jar", PLUGIN);
		System.setProperty("chat.baseUrl", server.url(""));
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty("chat.baseUrl");
	}

	/** Runs ChatKit's init as the FN SDK does and returns the code it answers. */
	static int init(String gameKey) {
		ChatParam p = new ChatParam().putObj("context", RuntimeEnvironment.getApplication()).put("gameId", "g1")
				.put("gameKey", gameKey).put("platformId", "p1").put("serverId", "s1").put("uid", "u1");
		int[] code = {-9};
		ChatKit.invoke("init", p, (c, m, d) -> code[0] = c);
		Host.settle();
		return code[0];
	}

	static File pluginFile() {
		return new File(RuntimeEnvironment.getApplication().getFilesDir(), "chat_plugin/chat-1.jar");
	}

	File tempWith(int length) throws Exception {
		pluginFile().getParentFile().mkdirs();
		File temp = new File(pluginFile().getParent(), CodecUtil.digest(url) + ".down.temp");
		Files.write(temp.toPath(), new byte[length]);
		return temp;
	}

	@Test
	public void initFetchesDownloadsAndLoadsPlugin() throws Exception {
		assertEquals(1, init("key1"));
		assertArrayEquals(PLUGIN, Files.readAllBytes(pluginFile().toPath()));
		assertEquals(0, ChatKit.invoke("getTotalUnreadCount", new ChatParam(), null));
	}

	@Test
	public void refusedOrNoConfigFailsAndKeptConfigServesOffline() {
		System.setProperty("chat.baseUrl", "http://127.0.0.1:1");
		assertEquals(-1, init("key1"));
		System.setProperty("chat.baseUrl", server.url(""));
		assertEquals(-1, init("wrong"));
		assertFalse(pluginFile().exists());
		assertEquals(1, init("key1"));
		server.stop();
		assertEquals(1, init("key1"));
	}

	@Test
	public void downloadResumesFromTempAndDropsWeekOldTemps() throws Exception {
		tempWith(10);
		File old = new File(pluginFile().getParent(), "old.down.temp"), recent = new File(pluginFile().getParent(), "new.down.temp");
		old.createNewFile();
		recent.createNewFile();
		old.setLastModified(System.currentTimeMillis() - 8 * 24 * 3600 * 1000L);
		assertEquals(1, init("key1"));
		byte[] got = Files.readAllBytes(pluginFile().toPath());
		assertArrayEquals(new byte[10], Arrays.copyOf(got, 10));
		assertArrayEquals(Arrays.copyOfRange(PLUGIN, 10, PLUGIN.length), Arrays.copyOfRange(got, 10, got.length));
		assertFalse(old.exists());
		assertTrue(recent.exists());
	}

	@Test
	public void sizeMismatchLeavesNoPlugin() throws Exception {
		server.handle("/files/chat-1.jar", ex -> LocalServer.send(ex, 206, PLUGIN));
		File temp = tempWith(10);
		init("key1");
		assertFalse(pluginFile().exists());
		assertEquals(10 + PLUGIN.length, temp.length());
		int[] code = {-9};
		ChatKit.invoke("login", new ChatParam().put("uuid", "u1"), (c, m, d) -> code[0] = c);
		assertEquals(0, code[0]);
	}

	@Test
	public void getPostAndUpdateCheckAnswerOrFail() {
		HttpClient2 http = ServiceLocator.create(HttpClient2.class);
		http.init(RuntimeEnvironment.getApplication());
		String[] got = new String[2];
		http.get(url, (s, m, d) -> got[0] = d);
		UpdateChecker.getInstance().request(server.url("/api/update"), "client_id=g9", (s, m, d) -> got[1] = d);
		Host.settle();
		assertEquals(new String(PLUGIN), got[0]);
		assertTrue(got[1], got[1].contains("sign error for client g9"));

		String[] failed = new String[2];
		http.get(server.url("/files/missing"), (s, m, d) -> failed[0] = m);
		UpdateChecker.getInstance().init(RuntimeEnvironment.getApplication());
		UpdateChecker.getInstance().checkUpdate(null, (s, m, d) -> failed[1] = m);
		Host.settle();
		assertEquals("response code: 404 -> not found", failed[0]);
		assertEquals("sign error for client ", failed[1]);
	}
}
