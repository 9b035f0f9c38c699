/*
 * Stand-in for the chat update server, on the LocalServer: /api/update checks the request's sign
 * (MD5 of client_id + platform_id + server_id + uid + ts + the game key it was registered with)
 * and answers {"code":1,"msg":"succ","config":{"file","className","url"}} naming the chat plugin
 * (a placeholder file served by the LocalServer, with Range) or {"code":0,"msg":...}.
 */
package stubs.host;

import com.google.gson.JsonObject;
import com.lanvelor.chat.sdk.impl.util.CodecUtil;

import java.nio.charset.StandardCharsets;
import java.util.Map;

public class ChatUpdateServer {
    public static final String PLUGIN_CLASS = "com.lanvelor.chat.plugin.ChatPlugin";

    /** Serves the plugin file at /files/fileName and answers /api/update; returns the file's URL. */
    public static String register(LocalServer server, final String gameKey, final String fileName, byte[] plugin) {
        final String url = server.putFile(fileName, plugin);
        server.handle("/api/update", ex -> {
            Map<String, String> q = LocalServer.query(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String sign = CodecUtil.digest(q.get("client_id") + q.get("platform_id") + q.get("server_id")
                    + q.get("uid") + q.get("ts") + gameKey);
            JsonObject json = new JsonObject();
            if (sign.equals(q.get("sign"))) {
                JsonObject config = new JsonObject();
                config.addProperty("file", fileName);
                config.addProperty("className", PLUGIN_CLASS);
                config.addProperty("url", url);
                json.addProperty("code", 1);
                json.addProperty("msg", "succ");
                json.add("config", config);
            } else {
                json.addProperty("code", 0);
                json.addProperty("msg", "sign error for client " + q.get("client_id"));
            }
            LocalServer.send(ex, 200, json.toString().getBytes(StandardCharsets.UTF_8));
        });
        return url;
    }
}
