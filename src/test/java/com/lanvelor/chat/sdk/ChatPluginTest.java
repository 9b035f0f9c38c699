package com.lanvelor.chat.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.lanvelor.chat.sdk.kit.ChatBack;
import com.lanvelor.chat.sdk.kit.ChatKit;
import com.lanvelor.chat.sdk.kit.ChatParam;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.host.ChatUpdateServer;
import stubs.host.Host;
import stubs.host.LocalServer;

import static org.junit.Assert.*;

/** The chat plugin as the update flow loads it, through ChatKit.invoke. */
@RunWith(RobolectricTestRunner.class)
public class ChatPluginTest {
	LocalServer server;
	int code;
	List<String> seen = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		server = new LocalServer();
		ChatUpdateServer.register(server, "key1", "chat-1.jar", new byte[64]);
		System.setProperty("chat.baseUrl", server.url(""));
		assertEquals(1, ChatUpdateTest.init("key1"));
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty("chat.baseUrl");
	}

	/** Invokes the action with key/value pairs (strings put, other values putObj); returns the callback's data. */
	ChatParam call(String action, Object... kv) {
		ChatParam p = new ChatParam();
		for (int i = 0; i < kv.length; i += 2) {
			if (kv[i + 1] instanceof String) p.put((String) kv[i], (String) kv[i + 1]);
			else p.putObj((String) kv[i], kv[i + 1]);
		}
		ChatParam[] data = {null};
		code = -9;
		ChatKit.invoke(action, p, (c, m, d) -> { code = c; data[0] = d; });
		return data[0];
	}

	ChatBack recorder(String name) {
		return (c, m, d) -> seen.add(name + ":" + d.get(d.get("action") == null ? "status" : "action"));
	}

	ChatParam send(String chatType, String toId, String msgType, String key, String value) {
		ChatParam msg = (ChatParam) ChatKit.invoke("createMsg", new ChatParam().put("chatType", chatType)
				.put("toId", toId).put("msgType", msgType).put(key, value), null);
		ChatParam[] data = {null};
		code = -9;
		ChatKit.invoke("sendMsg", msg, (c, m, d) -> { code = c; data[0] = d; });
		return data[0];
	}

	void login(String uuid, String nick, String level) {
		call("login", "uuid", uuid, "nick", nick, "avatar", "a-" + uuid, "level", level);
		assertEquals(1, code);
	}

	@Test
	public void loginTellsObserversAndProviderLocatesMessages() {
		for (String o : new String[] {"observeLoginChange", "observeConnStatus", "observeMsgChange"}) {
			ChatKit.invoke(o, new ChatParam(), recorder(o));
		}
		call("joinChannel", "channelId", "c1");
		assertEquals(0, code);
		call("login", "uuid", "");
		assertEquals(0, code);
		ChatParam merged = new ChatParam();
		merged.fromJson(new ChatParam().put("uid", "9").toJson());
		merged.fromJson(new ChatParam().put("uuid", "u1").put("nick", "Ann").toJson());
		ChatKit.invoke("setLogin", merged, (c, m, d) -> seen.add("setLogin:" + c + d));
		login("u1", "Ann", "3");
		call("setProvider", "locationProvider", (ChatBack) (c, m, d) ->
				((ChatBack) d.getObj(d.get("action"))).onBack(1, "succ", new ChatParam().put("latitude", "30.5")));
		ChatParam sent = send("p2p", "u2", "text", "content", "hi");
		assertEquals("30.5 u1 Ann hi", sent.get("latitude") + " " + sent.get("fromid") + " " + sent.get("fromname") + " " + sent.get("content"));
		assertEquals(Arrays.asList("observeLoginChange:fail", "observeConnStatus:fail",
				"setLogin:1{\"uid\":\"9\",\"uuid\":\"u1\",\"nick\":\"Ann\"}", "observeLoginChange:succ",
				"observeConnStatus:succ", "observeMsgChange:send"), seen);
	}

	@Test
	public void channelsMessagesUnreadCountsAndConfig() throws Exception {
		login("u1", "Ann", "3");
		assertEquals("Room", call("joinChannel", "channelId", "c1", "channelName", "Room", "channelType", "1").get("channelName"));
		assertEquals("Hall", call("changeChannelName", "channelId", "c1", "channelName", "Hall").get("channelName"));
		call("changeChannelName", "channelId", "c9", "channelName", "X");
		assertEquals(0, code);
		assertEquals("hi", send("channel", "c1", "text", "content", "hi").get("content"));
		send("channel", "c9", "text", "content", "lost");
		assertEquals(0, code);
		File img = new File(RuntimeEnvironment.getApplication().getCacheDir(), "img.jpg");
		Files.write(img.toPath(), new byte[7]);
		assertEquals("7", send("p2p", "u2", "image", "imagePath", img.getPath()).get("size"));
		send("p2p", "u2", "voice", "voicePath", "/no/such.amr");
		assertEquals(0, code);
		String id = (String) ChatKit.invoke("sendMsgClickable", new ChatParam().put("toId", "u2").put("desc", "go"), null);
		assertEquals("done", call("sendMsgClickableDisable", "msgId", id, "disable", "true", "disabletext", "done").get("disabletext"));
		call("sendMsgClickableDisable", "msgId", "m0");
		assertEquals(0, code);
		assertEquals(3, ChatKit.invoke("getTotalUnreadCount", new ChatParam(), null));
		call("exitChannel", "channelId", "c1");
		assertEquals(2, ChatKit.invoke("getTotalUnreadCount", new ChatParam(), null));
		assertEquals(3, ChatKit.invoke("getTotalUnreadCountRaw", new ChatParam(), null));
		call("exitChannel", "channelId", "c1");
		assertEquals(0, code);
		assertEquals(false, ChatKit.invoke("isOpenGlobalMsgNotify", new ChatParam(), null));
		ChatKit.invoke("setConfig", new ChatParam().put("global_msg_notify", "true"), null);
		assertEquals(true, ChatKit.invoke("isOpenGlobalMsgNotify", new ChatParam(), null));
	}

	String shownText() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d.isShowing() ? ((TextView) d.findViewById(android.R.id.text1)).getText().toString() : "hidden";
	}

	@Test
	public void screensReportBackAndHideKeepsOrDropsCache() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ChatKit.invoke("setUIListener", new ChatParam(), recorder("ui"));
		ChatKit.invoke("setSocialUIListener", new ChatParam(), recorder("social"));
		ChatKit.invoke("setUIConfig", new ChatParam().put("game_home_link", "http://home").put("show_add_friend_button", "true"), null);
		login("u1", "Ann", "3");
		send("p2p", "u2", "text", "content", "hi");
		assertEquals("1", call("showChatUI", "activity", activity).get("unread"));
		assertEquals("home: http://home\n[add friend]\nAnn > u2: hi", shownText());
		assertEquals(0, ChatKit.invoke("getTotalUnreadCount", new ChatParam(), null));
		ShadowDialog.getLatestDialog().onBackPressed();
		ChatKit.invoke("hideChatUIKeepCache", null, null);
		call("chatTo", "activity", activity, "uuid", "u2");
		assertTrue(shownText().endsWith("Ann > u2: hi"));
		ChatKit.invoke("hideChatUI", null, null);
		assertEquals("hidden", shownText());
		call("showChatUI", "activity", activity);
		assertFalse(shownText().contains("hi"));
		call("showHomePage", "activity", activity, "uuid", "u1");
		assertTrue(shownText().contains("\"nick\":\"Ann\""));
		call("hideHomePage", "activity", activity);
		assertEquals("hidden", shownText());
		call("showSocialPage", "activity", activity);
		ShadowDialog.getLatestDialog().onBackPressed();
		Host.settle();
		assertEquals(Arrays.asList("ui:press_back", "social:press_back"), seen);
	}

	@Test
	public void usersRelationsAndRanks() {
		login("u1", "Ann", "3");
		call("updateUserInfo", "uuid", "u2", "nick", "Bob", "avatar", "a-u2", "level", "5");
		assertNull(ChatKit.invoke("getUserInfo", new ChatParam().put("uuid", "u2"), null));
		assertEquals("Bob", call("fetchUserInfo", "uuid", "u2").get("nick"));
		assertEquals("Bob", ((ChatParam) ChatKit.invoke("getUserInfo", new ChatParam().put("uuid", "u2"), null)).get("nick"));
		call("fetchUserInfo", "uuid", "u3");
		assertEquals(0, code);
		assertEquals(Arrays.asList("a-u1", "a-u2"), call("fetchDefaultAvatarList").getObj("list"));
		call("updateRelationship", "uuid", "u3", "relationType", "1");
		assertEquals(0, code);
		call("updateRelationship", "uuid", "u2", "relationType", "1");
		ChatParam list = call("fetchRelationList", "page", "1", "relationType", "1");
		assertEquals("1 1 Bob", list.get("total") + " " + list.get("totalNew") + " " + ((List<ChatParam>) list.getObj("list")).get(0).get("nick"));
		assertEquals("0", call("fetchRelationList", "page", "1", "relationType", "1").get("totalNew"));
		assertEquals("0", call("fetchRelationList", "page", "1", "relationType", "1", "searchName", "Zed").get("total"));
		assertEquals(0, ((List<?>) call("fetchRelationList", "page", "2", "relationType", "1").getObj("list")).size());
		assertEquals("u2/1/0/1/5 u1/2/0/1/3", ranks());
		call("updateUserInfo", "uuid", "u1", "level", "9");
		assertEquals("u1/1/1/0/9 u2/2/-1/0/5", ranks());
		call("updateRelationship", "uuid", "u2", "relationType", "0");
		assertEquals("0", call("fetchRelationList", "page", "1", "relationType", "1").get("total"));
	}

	/** The rank list by level as uuid/rank/ascent/news/total. */
	String ranks() {
		StringBuilder sb = new StringBuilder();
		for (ChatParam p : (List<ChatParam>) call("fetchRankList", "relationType", "1", "rankType", "level").getObj("list")) {
			sb.append(sb.length() > 0 ? " " : "").append(p.get("uuid") + "/" + p.get("rank") + "/" + p.get("ascent") + "/" + p.get("news") + "/" + p.get("total"));
		}
		return sb.toString();
	}

	@Test
	public void photos() throws Exception {
		login("u1", "Ann", "3");
		call("uploadPhoto", "imagePath", "/no/such.jpg", "photoType", "cover");
		assertEquals(0, code);
		File img = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cover.jpg"), saved = new File(img.getPath() + ".saved");
		Files.write(img.toPath(), new byte[5]);
		ChatParam photo = call("uploadPhoto", "imagePath", img.getPath(), "photoType", "cover");
		String id = photo.get("imgId");
		assertEquals(1, ((List<?>) call("fetchPhotoList", "uuid", "u1").getObj("list")).size());
		assertEquals("5", call("downloadPhoto", "imageUrl", photo.get("url"), "savePath", saved.getPath()).get("size"));
		assertEquals(5, saved.length());
		assertEquals("1", call("upPhoto", "imgId", id, "isUp", "true").get("ups"));
		assertEquals("1", call("upPhoto", "imgId", id, "isUp", "false").get("downs"));
		ChatParam reported = call("reportPhoto", "imgId", id, "desc", "spam");
		assertEquals("1 1 spam", reported.get("status") + " " + reported.get("reports") + " " + reported.get("reportDesc"));
		call("deletePhoto", "imgId", id);
		assertEquals(1, code);
		call("deletePhoto", "imgId", id);
		assertEquals(0, code);
		assertEquals(0, ((List<?>) call("fetchPhotoList", "uuid", "u1").getObj("list")).size());
	}
}
