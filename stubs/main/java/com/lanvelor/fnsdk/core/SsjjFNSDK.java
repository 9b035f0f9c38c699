/*
 * Stand-in for the platform SDK (sign-in, platform screens, update, share, statistics). Plain: init
 * succeeds; login signs in the accounts of the setting "fnsdk.users" ("uid,name,ext;…", an ext
 * left out gets a fresh token) and switchUser moves to the next one; the platform screens, the
 * statistics and the lifecycle calls are logged; the update check gives the answer named by
 * updateAnswer. Tests may change supportedFuncs, updateAnswer and initError.
 */
package com.lanvelor.fnsdk.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Base64;
import android.util.Log;

import com.lanvelor.chat.sdk.kit.ChatBack;
import com.lanvelor.chat.sdk.kit.ChatKit;
import com.lanvelor.chat.sdk.kit.ChatParam;
import com.lanvelor.fnsdk.core.entity.SsjjFNTag;
import com.lanvelor.fnsdk.core.entity.SsjjFNUser;
import com.lanvelor.fnsdk.core.listener.SsjjFNExitDialogListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNExitListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNInitListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNUpdateListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNUserListener;
import com.lanvelor.fnsdk.platform.FNConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class SsjjFNSDK {
    private static final String TAG = "FNSDK";
    private static final SsjjFNSDK instance = new SsjjFNSDK();

    public static final Set<String> supportedFuncs = new HashSet<String>();
    public static String updateAnswer = "onNotNewVersion";
    public static String initError = null;

    static {
        supportedFuncs.add(SsjjFNTag.FUNC_hideFloatBar);
        supportedFuncs.add(SsjjFNTag.FUNC_logout);
        supportedFuncs.add(SsjjFNTag.FUNC_showBBS);
        supportedFuncs.add(SsjjFNTag.FUNC_showFloatBar);
        supportedFuncs.add(SsjjFNTag.FUNC_showGameCenter);
        supportedFuncs.add(SsjjFNTag.FUNC_showUserCenter);
        supportedFuncs.add(SsjjFNTag.FUNC_switchUser);
    }

    private Activity activity;
    private SsjjFNUserListener userListener;
    private SsjjFNUser user;
    private int account = 0;
    private String serverId = "1";

    public static SsjjFNSDK getInstance() {
        return instance;
    }

    SsjjFNUser getUser() {
        return user;
    }

    public void init(Activity activity, SsjjFNInitListener listener) {
        this.activity = activity;
        if (initError == null) {
            listener.onSucceed();
        } else {
            listener.onFailed(initError);
        }
    }

    public void setUserListener(SsjjFNUserListener listener) {
        userListener = listener;
    }

    private SsjjFNUser account() {
        String[] accounts = System.getProperty("fnsdk.users", "10001,tanker;10002,gunner").split(";");
        String[] f = accounts[account % accounts.length].split(",", -1);
        String ext = f.length > 2 ? f[2] : "tk" + Long.toHexString(System.nanoTime());
        return new SsjjFNUser(f[0], f.length > 1 ? f[1] : "", ext);
    }

    public void login(Activity activity) {
        user = account();
        Log.i(TAG, "login " + user.uid);
        userListener.onLoginSucceed(user);
    }

    public void logout(Activity activity) {
        Log.i(TAG, "logout " + (user == null ? "" : user.uid));
        user = null;
        userListener.onLogout();
    }

    public void switchUser(Activity activity) {
        account++;
        user = account();
        Log.i(TAG, "switchUser " + user.uid);
        userListener.onSwitchUser(user);
    }

    public boolean isSurportFunc(String funcName) {
        return supportedFuncs.contains(funcName);
    }

    public void showUserCenter(Activity activity) {
        Log.i(TAG, "showUserCenter");
    }

    public void showBBS(Activity activity) {
        Log.i(TAG, "showBBS");
    }

    public void showGameCenter(Activity activity) {
        Log.i(TAG, "showGameCenter");
    }

    public void showFloatBar(Activity activity) {
        Log.i(TAG, "showFloatBar");
    }

    public void hideFloatBar(Activity activity) {
        Log.i(TAG, "hideFloatBar");
    }

    public void showPlatformExitDialog(final SsjjFNExitDialogListener listener) {
        new AlertDialog.Builder(activity).setMessage("平台：确定退出游戏吗？")
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onExit();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCancel();
                    }
                }).show();
    }

    public void exit(SsjjFNExitListener listener) {
        Log.i(TAG, "exit");
        listener.onCompleted();
    }

    public void checkAndUpdateVersion(Activity activity, SsjjFNUpdateListener listener) {
        switch (updateAnswer) {
            case "onNotSDCard": listener.onNotSDCard(); break;
            case "onNormalUpdateLoading": listener.onNormalUpdateLoading(); break;
            case "onNetWorkError": listener.onNetWorkError(); break;
            case "onForceUpdateLoading": listener.onForceUpdateLoading(); break;
            case "onException": listener.onException("update error"); break;
            case "onCheckVersionFailure": listener.onCheckVersionFailure(); break;
            case "onCancelNormalUpdate": listener.onCancelNormalUpdate(); break;
            case "onCancelForceUpdate": listener.onCancelForceUpdate(); break;
            default: listener.onNotNewVersion();
        }
    }

    public void invoke(Activity activity, String name, SsjjFNParams params, final SsjjFNListener listener) {
        Log.i(TAG, "invoke " + name + " " + params);
        SsjjFNParams data = new SsjjFNParams();
        if ("getShareUrl".equals(name)) {
            String url = "https://share.example.com/" + FNConfig.fn_gameId + "/" + params.get("serverId") + "/" + params.get("roleId");
            data.add("url", url);
            data.add("fullurl", url + "?uid=" + params.get("uid") + "&level=" + params.get("roleLevel") + "&info=" + params.get("callbackInfo"));
            data.add("iconurl", "https://share.example.com/" + FNConfig.fn_gameId + "/icon.png");
            data.add("title", params.get("roleName") + "@" + params.get("serverName"));
            data.add("desc", params.get("roleName") + " Lv." + params.get("roleLevel"));
            data.add("qrdata", squarePng(96));
            listener.onCallback(0, "succ", data);
        } else if ("loadShareConfig".equals(name)) {
            listener.onCallback(0, "succ", data);
        } else if ("fnchat_init".equals(name)) {
            ChatParam param = new ChatParam();
            param.putObj("context", activity);
            param.put("gameId", FNConfig.fn_gameId);
            param.put("gameKey", System.getProperty("chat.gameKey", ""));
            param.put("platformId", FNConfig.fn_platformId);
            param.put("serverId", serverId);
            param.put("uid", user == null ? "0" : user.uid);
            ChatKit.invoke("init", param, new ChatBack() {
                @Override
                public void onBack(int code, String msg, ChatParam back) {
                    Log.i(TAG, "fnchat_init " + code + " " + msg);
                    listener.onCallback(code == 1 ? 0 : -1, msg, new SsjjFNParams());
                }
            });
        } else {
            listener.onCallback(-1, "not support " + name, data);
        }
    }

    /** A plain square QR placeholder: a grey-scale PNG, size by size, as base64. */
    private static String squarePng(int size) {
        try {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).array());
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            DeflaterOutputStream zip = new DeflaterOutputStream(pixels);
            zip.write(new byte[(size + 1) * size]);
            zip.close();
            chunk(png, "IDAT", pixels.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            return "";
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes());
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(type.getBytes());
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    public void logLoginFinish(String uid) {
        Log.i(TAG, "logLoginFinish " + uid);
    }

    public void logSelectServer(String roleLevel, String userName, String serverId) {
        this.serverId = serverId;
        Log.i(TAG, "logSelectServer " + roleLevel + " " + userName + " " + serverId);
    }

    public void logCreateRole(String roleId, String roleName, String serverId, String serverName) {
        Log.i(TAG, "logCreateRole " + roleId + " " + roleName + " " + serverId + " " + serverName);
    }

    public void logEnterGame(String roleId, String roleName, String roleLevel, String serverId, String serverName) {
        Log.i(TAG, "logEnterGame " + roleId + " " + roleName + " " + roleLevel + " " + serverId + " " + serverName);
    }

    public void logRoleLevel(String roleLevel, String serverId) {
        Log.i(TAG, "logRoleLevel " + roleLevel + " " + serverId);
    }

    public void onNewIntent(Intent intent) {
        Log.i(TAG, "onNewIntent");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }

    public void onStart() {
        Log.i(TAG, "onStart");
    }

    public void onResume() {
        Log.i(TAG, "onResume");
    }

    public void onStop() {
        Log.i(TAG, "onStop");
    }

    public void onRestart() {
        Log.i(TAG, "onRestart");
    }

    public void onPause() {
        Log.i(TAG, "onPause");
    }

    public void onDestroy() {
        Log.i(TAG, "onDestroy");
    }
}
