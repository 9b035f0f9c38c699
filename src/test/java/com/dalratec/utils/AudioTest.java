package com.dalratec.utils;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import stubs.host.AudioParts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AudioTest {
    /** 16-bit little-endian PCM of a sine. */
    public static byte[] sine(int bytes) {
        byte[] pcm = new byte[bytes];
        for (int i = 0; i < bytes / 2; i++) {
            short s = (short) (9000 * Math.sin(i / 3.0));
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        return pcm;
    }

    @Test
    public void ringKeepsNewestBytesInOrder() {
        RingBuffer rb = new RingBuffer(5);
        rb.put(new byte[]{1, 2, 3});
        rb.put(new byte[]{4, 5, 6, 7});
        assertEquals(5, rb.size());
        assertArrayEquals(new byte[]{3, 4, 5, 6, 7}, rb.get(5));
        rb.clear();
        rb.put(new byte[]{8});
        assertArrayEquals(new byte[]{8}, rb.get(rb.size()));
    }

    @Test
    public void iatResultJoinsFirstWords() {
        assertEquals("fire at", JsonParser.parseIatResult(
                "{\"sn\":1,\"ls\":true,\"ws\":[{\"cw\":[{\"w\":\"fire \"},{\"w\":\"x\"}]},{\"cw\":[{\"w\":\"at\"}]}]}"));
        assertEquals("fire ", JsonParser.parseIatResult("{\"ws\":[{\"cw\":[{\"w\":\"fire \"}]},{}]}"));
        assertEquals("", JsonParser.parseIatResult("{\"ws\":[{\"cw\":[{\"w\":"));
    }

    @Test
    public void pcmBecomesAmrFrames() throws Exception {
        AudioParts.install();
        RingBuffer rb = new RingBuffer(4096);
        rb.put(sine(1000));
        File file = File.createTempFile("rec", ".amr");
        PcmEncoder.pcm2Amr(rb, file.getPath());
        byte[] amr = Files.readAllBytes(file.toPath());
        assertEquals(6 + 3 * 32, amr.length);
        assertEquals("#!AMR\n", new String(amr, 0, 6, "US-ASCII"));
        for (int i = 6; i < amr.length; i += 32)
            assertEquals(0x3C, amr[i]);
        assertArrayEquals(amr, Base64.decode(PcmEncoder.pcm2AmrBase64(rb), Base64.DEFAULT));
        file.delete();
    }
}
