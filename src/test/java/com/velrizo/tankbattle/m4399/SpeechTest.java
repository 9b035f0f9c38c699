/*
 * Robolectric tests of the activity's speech features. Recognition fed from a PCM file must reach
 * Unity as text plus base64 AMR on stdout. Starting with no microphone set must show an error
 * toast. Playing a recording must honour its volume, with zero creating no player.
 */
package com.velrizo.tankbattle.m4399;

import android.media.MediaPlayer;
import android.util.Base64;

import com.dalratec.utils.AudioTest;
import com.iflytek.cloud.ErrorCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.host.AudioParts;
import stubs.host.Host;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SpeechTest {
    private static UnityPlayerActivity start() {
        // Registers the AMR encoder and media info provider before the activity is built.
        AudioParts.install();
        return Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    @Test
    public void speechReachesUnityWithTextAndAmr() throws Exception {
        File pcm = new File(RuntimeEnvironment.getApplication().getCacheDir(), "mic.pcm");
        Files.write(pcm.toPath(), AudioTest.sine(3300));
        // The line in mic.txt, without its newline, becomes the last field of the result.
        Files.write(new File(pcm.getParent(), "mic.txt").toPath(), "fire at will\n".getBytes(UTF_8));
        // The property is cleared in finally; otherwise a later test would inherit the microphone
        // and the no-microphone toast at 212 would not appear.
        System.setProperty("iflytek.mic", pcm.getPath());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        // UnitySendMessage lines are printed to stdout, so output is captured to match them.
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            start().starRecord("caller7", "tk", "p");
            Host.settle();
        } finally {
            System.setOut(stdout);
            System.clearProperty("iflytek.mic");
        }
        // 10 whole frames of 320 bytes (the last 100 bytes make none): 326 bytes, base64 ending in "=".
        Matcher m = Pattern.compile("UnitySendMessage GameController/mobile recordResult ([^\n]*)␁([A-Za-z0-9+/\n]+=)")
                .matcher(out.toString("UTF-8"));
        assertTrue(m.find());
        // Fields are joined by ␁, with the caller id first and the recognized text last.
        assertEquals("caller7␁4␁0␁1␁fire at will", m.group(1));
        byte[] amr = Base64.decode(m.group(2), Base64.DEFAULT);
        // A 6-byte "#!AMR\n" header plus 32 bytes per frame: 6 + 10 × 32 = 326.
        assertEquals(6 + 10 * 32, amr.length);
        assertEquals("#!AMR\n", new String(amr, 0, 6, UTF_8));
    }

    @Test
    public void startWithoutMicrophoneShowsErrorCode() {
        start().starRecord("caller7", "tk", "p");
        assertEquals("听写失败,错误码：" + ErrorCode.ERROR_AUDIO_RECORD, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playSelfRecordPlaysAtGivenVolumeButNotAtZero() throws Exception {
        UnityPlayerActivity activity = start();
        File rec = new File(RuntimeEnvironment.getApplication().getCacheDir(), "rec.amr");
        // Zero-filled: 6 header bytes and 50 frames of 32 bytes, which the media info provider
        // turns into 50 × 20 = 1000 ms.
        Files.write(rec.toPath(), new byte[6 + 50 * 32]);
        // Volume "0" must leave _selfPlayMedia null, so no player is ever created.
        play(activity, "0", rec.getPath(), "0");
        assertNull(ReflectionHelpers.getField(activity, "_selfPlayMedia"));
        play(activity, "0", rec.getPath(), "0.5");
        MediaPlayer player = ReflectionHelpers.getField(activity, "_selfPlayMedia");
        assertTrue(player.isPlaying());
        assertEquals(0.5f, shadowOf(player).getLeftVolume(), 0);
    }

    /** As Unity's JNI calls it: playSelfRecord(recognition, rID, fName, volum, tk). */
    private static void play(UnityPlayerActivity activity, String recognition, String file, String volume) {
        // The int argument 1 fills the rID slot; the recording file path is passed as fName.
        ReflectionHelpers.callInstanceMethod(activity, "playSelfRecord", ClassParameter.from(String.class, recognition),
                ClassParameter.from(int.class, 1), ClassParameter.from(String.class, file),
                ClassParameter.from(String.class, volume), ClassParameter.from(String.class, "tk"));
    }
}
