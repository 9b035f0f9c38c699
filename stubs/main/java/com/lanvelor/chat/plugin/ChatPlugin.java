/*
 * Stand-in for the chat plugin that the chat kit's update flow downloads and loads (the update
 * server's config names this class). It keeps the chat's state in memory: the logged-in user,
 * users (and which of them were fetched, the client's cache), channels, messages (each unread
 * until its conversation is shown), clickable messages, relations, rank lists, photos, the
 * avatars users have set (the default avatar list), the listeners, observers and the location
 * provider. Each answer is made from the call's input and that state. Its chat, home and social
 * screens are plain dialogs; their back press reports "press_back" to the UI (chat) or social
 * listener.
 */
package com.lanvelor.chat.plugin;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.widget.TextView;

import com.lanvelor.chat.sdk.kit.ChatBack;
import com.lanvelor.chat.sdk.kit.ChatParam;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChatPlugin {
	private static final int PAGE_SIZE = 10;

	private String me;
	private ChatBack uiListener, socialListener, loginObserver, connObserver, msgObserver, provider;
	private final ChatParam uiConfig = new ChatParam(), config = new ChatParam();
	private final Map<String, ChatParam> users = new LinkedHashMap<>(), channels = new LinkedHashMap<>(),
			photos = new LinkedHashMap<>();
	private final Set<String> fetched = new LinkedHashSet<>(), unread = new LinkedHashSet<>(),
			newRelations = new LinkedHashSet<>(), avatars = new LinkedHashSet<>();
	private final List<ChatParam> msgs = new ArrayList<>();
	private final Map<String, String> relations = new LinkedHashMap<>();
	private final Map<String, Integer> lastRanks = new HashMap<>();
	private final Map<String, Dialog> screens = new HashMap<>();
	private int ids;

	public Object invoke(String action, ChatParam p, ChatBack cb) {
		switch (action) {
		case "setUIListener": uiListener = cb; return null;
		case "setSocialUIListener": socialListener = cb; return null;
		case "observeLoginChange": loginObserver = cb; return null;
		case "observeConnStatus": connObserver = cb; return null;
		case "observeMsgChange": msgObserver = cb; return null;
		case "setProvider":
			provider = (ChatBack) p.getObj("locationProvider");
			return back(cb, 1, "succ", new ChatParam());
		case "setUIConfig": uiConfig.map().putAll(p.map()); return null;
		case "setConfig": config.map().putAll(p.map()); return null;
		case "isOpenGlobalMsgNotify": return "true".equals(config.get("global_msg_notify"));
		case "setLogin": return login(p, cb, false);
		case "login": return login(p, cb, true);
		case "getTotalUnreadCount": return unreadCount(false);
		case "getTotalUnreadCountRaw": return unreadCount(true);
		case "showChatUI": {
			int count = unread.size();
			unread.clear();
			show("chat", (Activity) p.getObj("activity"), chatText(null), uiListener);
			return back(cb, 1, "succ", new ChatParam().put("unread", "" + count));
		}
		case "chatTo": {
			String uuid = p.get("uuid");
			for (ChatParam m : msgs) {
				if (with(m, uuid)) unread.remove(m.get("msgId"));
			}
			show("chat", (Activity) p.getObj("activity"), chatText(uuid), uiListener);
			return back(cb, 1, "succ", new ChatParam().put("uuid", uuid));
		}
		case "hideChatUIKeepCache": hide("chat"); return null;
		case "hideChatUI": hide("chat"); msgs.clear(); unread.clear(); return null;
		case "showHomePage": {
			ChatParam user = users.get(p.get("uuid"));
			show("home", (Activity) p.getObj("activity"), user == null ? "no user " + p.get("uuid") : user.toJson(), socialListener);
			return null;
		}
		case "hideHomePage": hide("home"); return null;
		case "showSocialPage":
			show("social", (Activity) p.getObj("activity"), "relations " + relations, socialListener);
			return null;
		case "hideSocialPage": hide("social"); return null;
		case "updateUserInfo": {
			ChatParam user = users.containsKey(p.get("uuid")) ? users.get(p.get("uuid")) : new ChatParam();
			user.map().putAll(p.map());
			users.put(p.get("uuid"), user);
			avatars.add(p.get("avatar"));
			return back(cb, 1, "succ", copy(user));
		}
		case "fetchUserInfo": {
			ChatParam user = users.get(p.get("uuid"));
			if (user == null) return back(cb, 0, "no user " + p.get("uuid"), copy(p));
			fetched.add(p.get("uuid"));
			return back(cb, 1, "succ", copy(user));
		}
		case "getUserInfo": return fetched.contains(p.get("uuid")) ? copy(users.get(p.get("uuid"))) : null;
		case "fetchDefaultAvatarList": {
			ChatParam data = new ChatParam().put("total", "" + avatars.size());
			return back(cb, 1, "succ", data.putObj("list", new ArrayList<>(avatars)));
		}
		case "createMsg": return createMsg(p);
		}

		if (me == null) return back(cb, 0, "not logged in", new ChatParam());
		switch (action) {
		case "joinChannel": {
			ChatParam channel = copy(p);
			channels.put(p.get("channelId"), channel);
			return back(cb, 1, "succ", copy(channel));
		}
		case "exitChannel": {
			ChatParam channel = channels.remove(p.get("channelId"));
			return channel == null ? back(cb, 0, "not in channel " + p.get("channelId"), copy(p)) : back(cb, 1, "succ", channel);
		}
		case "changeChannelName": {
			ChatParam channel = channels.get(p.get("channelId"));
			if (channel == null) return back(cb, 0, "not in channel " + p.get("channelId"), copy(p));
			return back(cb, 1, "succ", copy(channel.put("channelName", p.get("channelName"))));
		}
		case "sendMsg": return sendMsg(p, cb);
		case "sendMsgClickable": {
			ChatParam m = createMsg(p).put("msgType", "clickable");
			add(m);
			back(cb, 1, "succ", new ChatParam().put("msgId", m.get("msgId")));
			return m.get("msgId");
		}
		case "sendMsgClickableDisable":
			for (ChatParam m : msgs) {
				if (m.get("msgId").equals(p.get("msgId"))) {
					m.put("disable", p.get("disable")).put("disabletext", p.get("disabletext"));
					return back(cb, 1, "succ", copy(m));
				}
			}
			return back(cb, 0, "no message " + p.get("msgId"), copy(p));
		case "updateRelationship": {
			String uuid = p.get("uuid");
			if (!users.containsKey(uuid)) return back(cb, 0, "no user " + uuid, copy(p));
			if ("0".equals(p.get("relationType"))) {
				relations.remove(uuid);
			} else {
				relations.put(uuid, p.get("relationType"));
				newRelations.add(uuid);
			}
			return back(cb, 1, "succ", copy(p));
		}
		case "fetchRelationList": return relationList(p, cb);
		case "fetchRankList": return rankList(p, cb);
		case "uploadPhoto": {
			File file = new File(p.get("imagePath"));
			if (!file.isFile()) return back(cb, 0, "no file " + file, copy(p));
			String imgId = "p" + (++ids);
			ChatParam photo = copy(p).put("imgId", imgId).put("uuid", me).put("status", "0")
					.put("url", Uri.fromFile(file).toString()).put("ups", "0").put("downs", "0").put("reports", "0");
			photos.put(imgId, photo);
			return back(cb, 1, "succ", copy(photo));
		}
		case "downloadPhoto":
			for (ChatParam photo : photos.values()) {
				if (photo.get("url").equals(p.get("imageUrl"))) {
					try {
						File to = new File(p.get("savePath"));
						Files.copy(new File(photo.get("imagePath")).toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
						return back(cb, 1, "succ", copy(p).put("size", "" + to.length()));
					} catch (IOException e) {
						return back(cb, 0, "" + e, copy(p));
					}
				}
			}
			return back(cb, 0, "no photo " + p.get("imageUrl"), copy(p));
		case "fetchPhotoList": {
			List<ChatParam> list = new ArrayList<>();
			for (ChatParam photo : photos.values()) {
				if (photo.get("uuid").equals(p.get("uuid"))) list.add(copy(photo));
			}
			return back(cb, 1, "succ", new ChatParam().put("total", "" + list.size()).putObj("list", list));
		}
		}

		ChatParam photo = photos.get(p.get("imgId"));
		if (!action.endsWith("Photo")) return back(cb, 0, "unknown action " + action, new ChatParam());
		if (photo == null) return back(cb, 0, "no photo " + p.get("imgId"), new ChatParam());
		switch (action) {
		case "deletePhoto":
			if (!photo.get("uuid").equals(me)) return back(cb, 0, "not your photo", new ChatParam());
			photos.remove(p.get("imgId"));
			return back(cb, 1, "succ", new ChatParam());
		case "reportPhoto":
			photo.put("status", "1").put("reports", "" + (photo.get("reports", 0) + 1)).put("reportDesc", p.get("desc"));
			return back(cb, 1, "succ", copy(photo));
		case "upPhoto": {
			String key = "true".equals(p.get("isUp")) ? "ups" : "downs";
			photo.put(key, "" + (photo.get(key, 0) + 1));
			return back(cb, 1, "succ", copy(photo));
		}
		}
		return back(cb, 0, "unknown action " + action, new ChatParam());
	}

	private Object login(ChatParam p, ChatBack cb, boolean connect) {
		String uuid = p.get("uuid");
		String status = uuid == null || uuid.isEmpty() ? "fail" : "succ";
		if ("succ".equals(status)) {
			me = uuid;
			users.put(uuid, copy(p));
			fetched.add(uuid);
			avatars.add(p.get("avatar"));
		}
		if (connect) {
			tell(loginObserver, new ChatParam().put("status", status).put("uuid", uuid));
			tell(connObserver, new ChatParam().put("status", status));
		}
		return back(cb, "succ".equals(status) ? 1 : 0, status, copy(p));
	}

	private ChatParam createMsg(ChatParam p) {
		ChatParam m = copy(p).put("msgId", "m" + (++ids)).put("time", "" + System.currentTimeMillis());
		return me == null ? m : m.put("fromid", me).put("fromname", users.get(me).get("nick"));
	}

	private Object sendMsg(final ChatParam m, ChatBack cb) {
		String type = m.get("msgType"), to = m.get("toId");
		if ("channel".equals(m.get("chatType")) && !channels.containsKey(to)) return back(cb, 0, "not in channel " + to, copy(m));
		if ("text".equals(type)) {
			if (m.get("content") == null || m.get("content").isEmpty()) return back(cb, 0, "empty text", copy(m));
		} else if ("image".equals(type) || "voice".equals(type)) {
			File file = new File(m.get(type + "Path"));
			if (!file.isFile()) return back(cb, 0, "no file " + file, copy(m));
			m.put("size", "" + file.length());
		} else {
			return back(cb, 0, "unknown msgType " + type, copy(m));
		}
		if (provider != null) {
			provider.onBack(1, "succ", new ChatParam().put("action", "locationSetter")
					.putObj("locationSetter", (ChatBack) (code, msg, loc) -> m.map().putAll(loc.map())));
		}
		add(m);
		return back(cb, 1, "succ", copy(m));
	}

	private void add(ChatParam m) {
		msgs.add(copy(m));
		unread.add(m.get("msgId"));
		List<ChatParam> sent = new ArrayList<>();
		sent.add(copy(m));
		tell(msgObserver, new ChatParam().put("status", "send").putObj("msgs", sent));
	}

	/** Unread messages; without raw, those of channels left since are not counted. */
	private Integer unreadCount(boolean raw) {
		int count = 0;
		for (ChatParam m : msgs) {
			boolean left = "channel".equals(m.get("chatType")) && !channels.containsKey(m.get("toId"));
			if (unread.contains(m.get("msgId")) && (raw || !left)) count++;
		}
		return count;
	}

	private Object relationList(ChatParam p, ChatBack cb) {
		List<ChatParam> all = new ArrayList<>();
		int totalNew = 0;
		String search = p.get("searchName");
		for (Map.Entry<String, String> e : relations.entrySet()) {
			ChatParam user = users.get(e.getKey());
			if (e.getValue().equals(p.get("relationType")) && (search == null || ("" + user.get("nick")).contains(search))) {
				all.add(copy(user));
				if (newRelations.remove(e.getKey())) totalNew++;
			}
		}
		int from = Math.min(all.size(), (p.get("page", 1) - 1) * PAGE_SIZE);
		ChatParam data = new ChatParam().put("total", "" + all.size()).put("totalNew", "" + totalNew);
		return back(cb, 1, "succ", data.putObj("list", new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE_SIZE)))));
	}

	/** Me and the users in the relation, ranked by their numeric field rankType; ascent is the move since the last fetch. */
	private Object rankList(ChatParam p, ChatBack cb) {
		final String field = p.get("rankType");
		List<ChatParam> list = new ArrayList<>();
		list.add(copy(users.get(me)));
		for (Map.Entry<String, String> e : relations.entrySet()) {
			if (e.getValue().equals(p.get("relationType"))) list.add(copy(users.get(e.getKey())));
		}
		list.sort((a, b) -> b.get(field, 0) - a.get(field, 0));
		for (int i = 0; i < list.size(); i++) {
			ChatParam u = list.get(i);
			String key = p.get("relationType") + "/" + field + "/" + u.get("uuid");
			Integer last = lastRanks.put(key, i + 1);
			u.put("rank", "" + (i + 1)).put("total", "" + u.get(field, 0)).put("news", last == null ? "1" : "0")
					.put("ascent", "" + (last == null ? 0 : last - (i + 1)));
		}
		return back(cb, 1, "succ", new ChatParam().put("total", "" + list.size()).putObj("list", list));
	}

	private String chatText(String uuid) {
		StringBuilder sb = new StringBuilder("home: " + uiConfig.get("game_home_link"));
		if ("true".equals(uiConfig.get("show_add_friend_button"))) sb.append("\n[add friend]");
		for (ChatParam m : msgs) {
			if (uuid == null || with(m, uuid)) {
				sb.append('\n').append(m.get("fromname")).append(" > ").append(m.get("toId")).append(": ")
						.append("clickable".equals(m.get("msgType")) ? m.get("desc") + " [" + m.get("btnText") + "]" : m.get("content"));
			}
		}
		return sb.toString();
	}

	private static boolean with(ChatParam m, String uuid) {
		return uuid.equals(m.get("toId")) || uuid.equals(m.get("fromid"));
	}

	private void show(final String key, Activity activity, String text, final ChatBack listener) {
		hide(key);
		final Dialog dialog = new Dialog(activity);
		TextView view = new TextView(activity);
		view.setId(android.R.id.text1);
		view.setText(text);
		dialog.setContentView(view);
		dialog.setOnCancelListener(d -> {
			screens.remove(key, dialog);
			tell(listener, new ChatParam().put("action", "press_back").put("screen", key));
		});
		dialog.show();
		screens.put(key, dialog);
	}

	private void hide(String key) {
		Dialog dialog = screens.remove(key);
		if (dialog != null) dialog.dismiss();
	}

	private static void tell(ChatBack listener, ChatParam data) {
		if (listener != null) listener.onBack(1, "succ", data);
	}

	private static Object back(ChatBack cb, int code, String msg, ChatParam data) {
		if (cb != null) cb.onBack(code, msg, data);
		return null;
	}

	private static ChatParam copy(ChatParam p) {
		ChatParam c = new ChatParam();
		c.map().putAll(p.map());
		return c;
	}
}
