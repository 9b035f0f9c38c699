/*
 * The README's push example: the push SDK (com.melvirex.net.SsjjsyPush) run under Robolectric
 * with the push plugin stand-in (com.lanvelor.push.manager.PushManager) and a newer plugin
 * package served by LocalServer. Run: mvn -q test-compile exec:java -Dexec.mainClass=stubs.host.PushExample
 */
package stubs.host;

import android.content.Context;
import android.os.Bundle;

import com.melvirex.net.SsjjsyPush;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class PushExample {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Run.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** A push plugin package: a placeholder classes.dex and the package's version.txt. */
    public static byte[] pluginPackage(String version) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write("placeholder".getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write(version.getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    /** The push message's Bundle for a plugin version served at url. */
    public static Bundle update(String version, String url) {
        Bundle bundle = new Bundle();
        bundle.putString("version", version);
        bundle.putString("json", "{\"name\":\"push\",\"version\":\"" + version + "\",\"url\":\"" + url
                + "\",\"className\":\"com.lanvelor.push.manager.PushManager\"}");
        return bundle;
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        @Test
        public void run() throws Exception {
            ShadowLog.stream = System.out;
            Context ctx = RuntimeEnvironment.getApplication();
            LocalServer server = new LocalServer();
            String url = server.putFile("push.zip", pluginPackage("3.0.1.6"));
            SsjjsyPush push = SsjjsyPush.getInstance();
            push.init(ctx);
            System.out.println("base version: " + SsjjsyPush.getBaseVersion(ctx));
            push.setPluginListener(() -> System.out.println("listener: onPluginReady"));
            push.startPushService(ctx, "10001", "tankbattle", "sign", server.url("/push"), "com.velrizo.tankbattle.m4399.UnityPlayerActivity");
            System.out.println("setTag: " + push.setTag("level", "30"));
            System.out.println("getTag: " + push.getTag());
            System.out.println("getAppUid: " + push.getAppUid());
            System.out.println("getPushSdkVer: " + push.getPushSdkVer());
            for (String version : new String[] {"3.0.1.6", "3.0.1.4"}) {
                System.out.println("updatePush " + version);
                push.updatePush(ctx, update(version, url));
                Host.settle();
            }
            push.stopPushService(ctx);
            server.stop();
        }
    }
}
