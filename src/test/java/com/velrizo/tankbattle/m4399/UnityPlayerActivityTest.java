package com.velrizo.tankbattle.m4399;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.Base64;

import com.lanvelor.chat.sdk.kit.ChatParam;
import com.lanvelor.fnsdk.core.SsjjFNSDK;
import com.lanvelor.fnsdk.core.entity.SsjjFNTag;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;

import stubs.host.Host;
import stubs.host.LocalServer;
import stubs.host.ShadowGallery;
import stubs.host.UnityConsole;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGallery.class)
public class UnityPlayerActivityTest {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream stdout;
    private LocalServer server;
    private ActivityController<UnityPlayerActivity> controller;
    private UnityPlayerActivity activity;

    @Before
    public void setUp() throws Exception {
        stdout = System.out;
        System.setOut(new PrintStream(out, true, "UTF-8"));
        server = UnityConsole.startServers();
        Host.install();
        controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        activity = controller.get();
        Host.settle(activity);
    }

    @After
    public void tearDown() {
        System.setOut(stdout);
        server.stop();
        System.clearProperty("fnsdk.users");
        SsjjFNSDK.initError = null;
        SsjjFNSDK.updateAnswer = "onNotNewVersion";
        SsjjFNSDK.supportedFuncs.add(SsjjFNTag.FUNC_switchUser);
        SsjjFNSDK.supportedFuncs.remove(SsjjFNTag.FUNC_showPlatformExitDialog);
    }

    /** Runs a call as Unity's scripts do, private ones too, then lets its work finish. */
    private Object call(String name, Object... args) throws Exception {
        for (Method m : UnityPlayerActivity.class.getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                Object ret = m.invoke(activity, args);
                Host.settle(activity);
                return ret;
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** The text of the last UnitySendMessage to object.method, or null. */
    private String sent(String object, String method) throws Exception {
        String prefix = "UnitySendMessage " + object + " " + method + " ";
        String last = null;
        for (String line : out.toString("UTF-8").split("\n")) {
            if (line.startsWith(prefix)) {
                last = line.substring(prefix.length()).replace('␁', '\u0001');
            }
        }
        return last;
    }

    private String[] fields(String object, String method) throws Exception {
        return sent(object, method).split("\u0001", -1);
    }

    private boolean sdkLogged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FNSDK")) {
            if (item.msg.equals(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void startShowsUnityPlayerAndTellsFocus() throws Exception {
        assertTrue(activity.findViewById(android.R.id.content) != null);
        assertTrue(((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) instanceof UnityPlayer);
        assertEquals("true", sent("GameController", "OnMobileFocus"));
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        controller.pause();
        assertEquals("false", sent("GameController", "OnMobileFocus"));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void initSendsInfoAndSupportedFunctions() throws Exception {
        call("initFNSDK");
        String[] info = fields("GameController/mobile", "FnSdkInitOK");
        assertEquals(2, info.length);
        assertTrue(info[0].contains("\"platform\":\"1\""));
        assertTrue(info[1].contains("\"myChannel\":\"1\""));
        assertEquals(sent("GameController/mobile", "FnSdkInitOK"), sent("UIGenObj", "FnSdkInitOK"));
        String[] funcs = fields("GameController/mobile", "FnSdkInitSupprotFunction");
        assertEquals(16, funcs.length);
        assertEquals(Arrays.asList(SsjjFNTag.FUNC_showPlatformExitDialog, "false"), Arrays.asList(funcs[10], funcs[11]));
        assertEquals("true", funcs[15]);
        assertEquals(1, call("getMyChannel"));
    }

    @Test
    public void failedInitIsSentOnceUnityAsks() throws Exception {
        SsjjFNSDK.initError = "no network";
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        Host.settle(activity);
        assertNull(sent("GameController/mobile", "FnSdkInitFailed"));
        call("initFNSDK");
        assertEquals("no network", sent("GameController/mobile", "FnSdkInitFailed"));
    }

    @Test
    public void loginIsVerifiedByTheServer() throws Exception {
        call("login");
        String user = sent("GameController/mobile", "LoginComplete");
        assertEquals(user, sent("GameController", "sdkLoginOK"));
        assertTrue(user, user.matches(".*\"uid\":\"1000\\d\",\"uName\":\"\\w+\".*\"oauthData\":\".*code.*:1.*"));
    }

    @Test
    public void refusedVerificationGivesLoginError() throws Exception {
        System.setProperty("fnsdk.users", "10001,tanker,");
        call("login");
        assertEquals("code = 0", sent("GameController/mobile", "LoginError"));
        assertTrue(out.toString("UTF-8").contains("LoginError code = 0\nverify failed: empty uid or ext"));
        assertNull(sent("GameController/mobile", "LoginComplete"));
    }

    @Test
    public void logoutReturnsToLoginAndLogsInAgain() throws Exception {
        call("login");
        out.reset();
        call("logout");
        assertEquals("注销成功", sent("GameController/mobile", "LoginOutSuccess"));
        assertEquals("", sent("GameController", "returnLogin"));
        assertNotNull(sent("GameController", "sdkLoginOK"));
    }

    @Test
    public void switchUserIsVerifiedOrFallsBackToLogoutAndLogin() throws Exception {
        call("login");
        String first = sent("GameController", "sdkLoginOK");
        out.reset();
        call("switchUser");
        assertEquals("", sent("GameController", "returnLogin"));
        assertNull(sent("GameController/mobile", "LoginOutSuccess"));
        assertNotEquals(first, sent("GameController", "sdkLoginOK"));

        SsjjFNSDK.supportedFuncs.remove(SsjjFNTag.FUNC_switchUser);
        out.reset();
        call("switchUser");
        assertNotNull(sent("GameController/mobile", "LoginOutSuccess"));
        assertNotNull(sent("GameController", "sdkLoginOK"));
    }

    @Test
    public void screensAndStatisticsReachTheSdk() throws Exception {
        call("invokeSpecialFunc", "noSuchFunc");
        assertNull(ShadowToast.getLatestToast());
        call("setDebug", "true");
        for (String screen : new String[]{"showUserCenter", "showBBS", "showGameCenter", "showFloatBar", "hideFloatBar"}) {
            call(screen);
            assertTrue(screen, sdkLogged(screen));
        }
        call("logSelectServer", "3", "tanker", "s7");
        call("logEnterGame", "r1", "Tank", "3", "s7", "Seven");
        assertTrue(sdkLogged("logSelectServer 3 tanker s7") && sdkLogged("logEnterGame r1 Tank 3 s7 Seven"));
        call("invokeSpecialFunc", "noSuchFunc");
        assertEquals("不支持此功能", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateAnswersBecomeCodes() throws Exception {
        String[] answers = {"onNotNewVersion", "onNotSDCard", "onCancelForceUpdate", "onCancelNormalUpdate",
                "onCheckVersionFailure", "onForceUpdateLoading", "onNormalUpdateLoading", "onNetWorkError", "onException"};
        for (int i = 0; i < answers.length; i++) {
            SsjjFNSDK.updateAnswer = answers[i];
            call("checkUpdate");
            assertTrue(answers[i], sent("GameController", "sdkUpdateCallBack").startsWith((i + 1) + ","));
            assertEquals(answers[i], i >= 2, activity.isFinishing());
        }
    }

    @Test
    public void exitDialogCancelsOrExits() throws Exception {
        call("showExitDialog");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定退出吗？", shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.settle(activity);
        assertFalse(dialog.isShowing() || activity.isFinishing());

        SsjjFNSDK.supportedFuncs.add(SsjjFNTag.FUNC_showPlatformExitDialog);
        call("showExitDialog");
        AlertDialog platform = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(dialog, platform);
        platform.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareUrlAndConfigAndResults() throws Exception {
        call("reqShareImgCreate", "10001", "r1", "Tank", "3", "s7", "Seven", "info9", "cbFun");
        String[] share = fields("GameController/mobile", "cbFun");
        assertEquals(Arrays.asList("1", "info9", "96", "96"), Arrays.asList(share[0], share[1], share[7], share[8]));
        assertTrue(share[3].startsWith(share[2]) && share[3].contains("info=info9"));

        call("loadShareConfig", "10001", "r1", "Tank", "3", "s7", "Seven", "info9", "cbFun");
        assertEquals("1\u0001info9\u0001wechat,wxtimeline,qq,qzone,weibo", sent("GameController/mobile", "cbFun"));

        call("shareTo", "t", "d", "http://l", "", "10001", "r1", "Tank", "3", "s7", "scene", "act", "qq");
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        call("shareTo", "t", "d", "http://l", "", "10001", "r1", "Tank", "3", "s7", "scene", "act", "fax");
        assertEquals("分享失败 not support fax", ShadowToast.getTextOfLatestToast());
        call("showShareList", "t", "d", "http://l", "", "10001", "r1", "Tank", "3", "s7", "scene", "act");
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deviceCalls() throws Exception {
        call("copyClipbord", "  team code 42 ");
        assertEquals("team code 42", ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());

        call("mobileShake", "200");
        assertEquals(200, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        call("mobileShake", "");
        assertEquals(500, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        call("openWeb", "https://example.com/news");
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://example.com/news", web.getDataString());

        call("setNotifiInfo", "battle at 8");
        Intent notify = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.ltsj.sy4399.messageservice", notify.getAction());
        assertEquals("battle at 8", notify.getStringExtra("notifyinfo"));
    }

    @Test
    public void saveImageToCameraWritesJpegAndScans() throws Exception {
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(8, 6, android.graphics.Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, jpeg);
        call("saveImgToCamera", Base64.encodeToString(jpeg.toByteArray(), Base64.DEFAULT));
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(activity.getContentResolver()).getInsertStatements().size());
        File[] saved = new File(Environment.getExternalStorageDirectory(), "TankWar").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertTrue(scan.getDataString().endsWith("/TankWar/" + saved[0].getName()));
    }

    @Test
    public void cameraPhotoIsCroppedAndSent() throws Exception {
        call("getCameraPhoto", "m", "2", "120");
        String[] photo = fields("GameController/mobile", "getCameraPhotoOnBack");
        assertEquals(Arrays.asList("120", "120", "", "m"), Arrays.asList(photo).subList(0, 4));
        byte[] jpeg = Base64.decode(photo[4], Base64.DEFAULT);
        assertEquals(0xFF, jpeg[0] & 0xFF);
        assertEquals(0xD8, jpeg[1] & 0xFF);
        assertFalse(new File(Environment.getExternalStorageDirectory(), "temp_photo.jpg").exists());

        out.reset();
        call("getCameraPhoto", "g", "1", "80");
        assertTrue(sent("GameController/mobile", "getCameraPhotoOnBack").startsWith("80\u000180\u0001\u0001g\u0001"));

        out.reset();
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }
        call("getCameraPhoto", "m", "1", "abc");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(sent("GameController/mobile", "getCameraPhotoOnBack"));
    }

    @Test
    public void messagingHelpersTargetTheirObjects() throws Exception {
        call("sendUnity", "Tank/turret", "Fire", "now");
        call("sendUnity3", "hit", "5");
        call("logUnityMes", "hello");
        call("callUnityRecord", "2", "busy");
        assertEquals("now", sent("Tank/turret", "Fire"));
        assertEquals("5", sent("GameController/mobile", "hit"));
        assertEquals("hello", sent("GameController/mobile", "logMes"));
        assertEquals("\u00012\u0001busy", sent("GameController/mobile", "recordResult"));
        call("showToats", "long tip");
        assertEquals("long tip", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chatStartsThroughThePlatformSdkAndAnswersUnity() throws Exception {
        Object chat = Class.forName(UnityPlayerActivity.class.getName() + "$FNChat")
                .getDeclaredConstructor(UnityPlayerActivity.class).newInstance(activity);
        System.setProperty("chat.gameKey", "wrong key");
        chat.getClass().getMethod("fnchat_init").invoke(chat);
        Host.settle(activity);
        assertNull(sent("GameController/mobile", "fnchat_initOK"));
        assertEquals("fnchat_init.onBack -1 fail {}", ShadowLog.getLogsForTag("MainActivity").get(ShadowLog.getLogsForTag("MainActivity").size() - 1).msg);

        System.setProperty("chat.gameKey", UnityConsole.GAME_KEY);
        chat.getClass().getMethod("fnchat_init").invoke(chat);
        Host.settle(activity);
        chat.getClass().getMethod("login", String.class, String.class, String.class, String.class, String.class, String.class,
                String.class, String.class, String.class, String.class).invoke(chat, "10001", "r1", "Tank", "s7", "o", "u1", "Tank", "a", "1", "");
        chat.getClass().getMethod("joinChannel", String.class, String.class, String.class).invoke(chat, "c1", "Room", "1");
        Class<?>[] eleven = new Class<?>[11];
        Arrays.fill(eleven, String.class);
        chat.getClass().getMethod("setLogin", eleven).invoke(chat, "10001", "r1", "Tank", "s7", "o", "u1", "Tank", "a", "1", "", "3");
        Host.settle(activity);
        assertEquals("", sent("GameController/mobile", "fnchat_initOK"));
        assertEquals("1\u0001succ\u0001{\"channelId\":\"c1\", \"channelName\":\"Room\", \"channelType\":\"1\"}",
                sent("GameController/mobile", "joinChannelOnBack"));
        assertEquals("1\u0001succ\u0001{\"uid\":\"10001\", \"roleId\":\"r1\", \"roleName\":\"Tank\", \"serverId\":\"s7\", \"oauthData\":\"o\", "
                + "\"uuid\":\"u1\", \"nick\":\"Tank\", \"avatar\":\"a\", \"sex\":\"1\", \"addr\":\"\", \"level\":\"3\"}",
                sent("GameController/mobile", "chatsetLoginOnBack"));
    }

    @Test
    public void publicHelpers() throws Exception {
        ChatParam inner = new ChatParam();
        inner.put("uuid", "u2");
        ChatParam data = new ChatParam();
        data.put("name", "a\"b");
        data.putObj("list", Arrays.asList(inner, "s", 3, null));
        data.putObj("ids", new int[]{1, 2});
        data.putObj("tags", new String[]{"x", null});
        data.putObj("user", inner);
        assertEquals("{\"name\":\"a\\\"b\", \"list\":[\n{\"uuid\":\"u2\"},\"s\",3,null\n], \"ids\":[\n1,2\n], \"tags\":[\n\"x\",null\n], \"user\":{\"uuid\":\"u2\"}}",
                activity.ChatParamToJson(data));
        assertEquals("null", activity.ChatParamToJson(null));

        assertEquals("a,b,c", UnityPlayerActivity.strJoin(new String[]{"a", "b", "c"}, ","));
        assertEquals("", UnityPlayerActivity.strJoin(Collections.<String>emptyList(), ","));
        assertNull(UnityPlayerActivity.getPicFromBytes(null, null));
        assertArrayEquals(new byte[2000], UnityPlayerActivity.readStream(new ByteArrayInputStream(new byte[2000])));
    }
}
