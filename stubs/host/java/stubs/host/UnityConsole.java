/*
 * Stand-in for Unity's scripts, the host console: boots Robolectric (the Android host), starts the
 * local stand-in servers, points the app's settings at them and builds UnityPlayerActivity. Each
 * line of standard input is one call that Unity's scripts make: "method|arg|…" on the activity,
 * "FNChat.method|…" on the one FNChat object made as Unity makes it; "!press <text>" presses a
 * button of the dialog that shows, "!back" presses back. After each line it runs the main looper
 * until the work has finished and prints what came back: UnitySendMessage (printed by the Unity
 * stand-in), toasts, dialogs, started and broadcast intents, the device's state and the app's log.
 */
package stubs.host;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

import com.velrizo.tankbattle.m4399.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

public class UnityConsole {
    /** The log tags of the app and its SDKs, whose lines the console prints. */
    private static final List<String> APP_TAGS = Arrays.asList("MainActivity", "FNSDK", "ChatSdk", "sdk", "push sdk");
    public static final String GAME_KEY = "tankwar-local-key";
    /** The chat plugin package the update server hands out: a placeholder, as the plugin's classes are on the app's path. */
    public static final byte[] PLUGIN = "chat plugin placeholder".getBytes(StandardCharsets.UTF_8);

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Session.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Starts the stand-in servers and points the app's address settings at them. */
    public static LocalServer startServers() throws Exception {
        LocalServer server = new LocalServer();
        System.setProperty("fnsdk.loginUrl", server.url(LocalServer.LOGIN_PATH));
        ChatUpdateServer.register(server, GAME_KEY, "chat-plugin.jar", PLUGIN);
        System.setProperty("chat.baseUrl", server.url(""));
        if (System.getProperty("chat.gameKey") == null) {
            System.setProperty("chat.gameKey", GAME_KEY);
        }
        return server;
    }

    @RunWith(RobolectricTestRunner.class)
    @Config(shadows = ShadowGallery.class)
    public static class Session {
        private Activity activity;
        private Object chat;
        private int toasts, logs, broadcasts;
        private Dialog dialog;
        private long vibrated;
        private CharSequence clip;
        private String sound;
        private boolean finishing;

        @Test
        public void run() throws Exception {
            LocalServer server = startServers();
            Host.install();
            activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
            chat = Class.forName(UnityPlayerActivity.class.getName() + "$FNChat")
                    .getDeclaredConstructor(UnityPlayerActivity.class).newInstance(activity);
            report();
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                try {
                    run(line);
                } catch (InvocationTargetException e) {
                    System.out.println("exception: " + e.getCause());
                } catch (Exception e) {
                    System.out.println("error: " + e);
                }
                report();
            }
            server.stop();
        }

        private void run(String line) throws Exception {
            if (line.startsWith("!press ")) {
                press(line.substring(7).trim());
                return;
            }
            if (line.equals("!back")) {
                Dialog showing = ShadowDialog.getLatestDialog();
                if (showing != null && showing.isShowing()) {
                    showing.onBackPressed();
                } else {
                    activity.onBackPressed();
                }
                return;
            }
            List<String> parts = Arrays.asList(line.split("\\|", -1));
            String name = parts.get(0);
            Object target = activity;
            if (name.startsWith("FNChat.")) {
                target = chat;
                name = name.substring(7);
            }
            List<String> args = parts.subList(1, parts.size());
            Method method = null;
            // Unity finds the Java method from the types of the arguments it passes, and that
            // lookup includes inherited methods. Here a method is matched by name and argument
            // count alone, among the target class's own declared methods only. If two overloads
            // have the same count, the last one getDeclaredMethods lists wins, and that order is
            // unspecified.
            for (Method m : target.getClass().getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.size()) {
                    method = m;
                }
            }
            if (method == null) {
                System.out.println("no method " + name + " with " + args.size() + " arguments");
                return;
            }
            Object[] values = new Object[args.size()];
            Class<?>[] types = method.getParameterTypes();
            for (int i = 0; i < values.length; i++) {
                // Each argument is passed as an int when the parameter is int and as a String
                // otherwise, so a parameter of any other type fails in invoke. Unity passes values
                // of the types its scripts give.
                values[i] = types[i] == int.class ? (Object) Integer.parseInt(args.get(i)) : args.get(i);
            }
            method.setAccessible(true);
            Object ret = method.invoke(target, values);
            if (method.getReturnType() != void.class) {
                System.out.println("return " + ret);
            }
        }

        private void press(String text) {
            Dialog showing = ShadowDialog.getLatestDialog();
            if (showing instanceof AlertDialog && showing.isShowing()) {
                for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL}) {
                    Button button = ((AlertDialog) showing).getButton(which);
                    if (button != null && text.contentEquals(button.getText())) {
                        button.performClick();
                        return;
                    }
                }
            }
            System.out.println("no button " + text);
        }

        private void report() throws Exception {
            Host.settle(activity);
            List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
            for (; toasts < shown.size(); toasts++) {
                // a toast shown again at once (a reused Toast) is printed once, with its last text
                if (toasts + 1 == shown.size() || shown.get(toasts + 1) != shown.get(toasts)) {
                    System.out.println("toast " + ReflectionHelpers.getField(shadowOf(shown.get(toasts)), "text"));
                }
            }
            Dialog latest = ShadowDialog.getLatestDialog();
            if (latest != null && latest != dialog && latest.isShowing()) {
                dialog = latest;
                StringBuilder sb = new StringBuilder("dialog " + (latest instanceof AlertDialog
                        ? shadowOf((AlertDialog) latest).getMessage() : latest.getClass().getSimpleName()));
                if (latest instanceof AlertDialog) {
                    for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
                        Button button = ((AlertDialog) latest).getButton(which);
                        if (button != null && button.getText().length() > 0) {
                            sb.append(" [").append(button.getText()).append("]");
                        }
                    }
                }
                System.out.println(sb);
            }
            List<Intent> started = new ArrayList<Intent>();
            for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
                started.add(0, intent);
            }
            for (Intent intent : started) {
                System.out.println("startActivity " + intent + " " + intent.getExtras());
            }
            List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
            for (; broadcasts < sent.size(); broadcasts++) {
                System.out.println("broadcast " + sent.get(broadcasts) + " " + sent.get(broadcasts).getExtras());
            }
            Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            if (shadowOf(vibrator).getMilliseconds() != vibrated) {
                vibrated = shadowOf(vibrator).getMilliseconds();
                System.out.println("vibrator on for " + vibrated + " ms");
            }
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard.getText() != null && !clipboard.getText().equals(clip)) {
                clip = clipboard.getText();
                System.out.println("clipboard \"" + clip + "\"");
            }
            for (Field field : activity.getClass().getDeclaredFields()) {
                if (field.getType() == MediaPlayer.class) {
                    field.setAccessible(true);
                    MediaPlayer player = (MediaPlayer) field.get(activity);
                    String playing = player != null && player.isPlaying() ? ReflectionHelpers.getField(shadowOf(player)
                            .getDataSource(), "dataSource") + " at volume " + shadowOf(player).getLeftVolume() : null;
                    if (playing != null && !playing.equals(sound)) {
                        System.out.println("speaker playing " + playing);
                    }
                    sound = playing;
                }
            }
            if (activity.isFinishing() && !finishing) {
                finishing = true;
                System.out.println("activity finishing");
            }
            List<ShadowLog.LogItem> items = ShadowLog.getLogs();
            for (; logs < items.size(); logs++) {
                ShadowLog.LogItem item = items.get(logs);
                if (item.type >= Log.INFO && APP_TAGS.contains(item.tag)) {
                    System.out.println("log " + item.tag + ": " + item.msg);
                }
            }
        }
    }
}
