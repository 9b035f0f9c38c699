/*
 * Part of the Robolectric host that stands in for the device's audio. install() (inside the
 * sandbox) registers an AMR-NB encoder for "audio/3gpp", which android.media.AmrInputStream finds:
 * a plain stand-in, not a real codec, that turns each 320-byte PCM frame into one 32-byte frame
 * made of the 12.2 kbit/s header byte 0x3C and the high bytes of every fifth sample. It also gives
 * the media player the media info of any file it is set to: the duration of its 20 ms frames of
 * 32 bytes.
 */
package stubs.host;

import android.media.MediaFormat;

import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.ByteOrder;

public class AudioParts {
    private static final String ENCODER = "stubs.host.amrnb.encoder";

    public static void install() {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AMR_NB);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(ENCODER).setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(format).setIsEncoder(true).build())
                .build());
        ShadowMediaCodec.addEncoder(ENCODER, new ShadowMediaCodec.CodecConfig(320, 32, (in, out) -> {
            if (in.remaining() < 320)
                return;
            in.order(ByteOrder.LITTLE_ENDIAN);
            out.put((byte) 0x3C);
            for (int i = 0; i < 31; i++)
                out.put((byte) (in.getShort(in.position() + i * 10) >> 8));
        }));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(
                (int) (new File((String) ReflectionHelpers.getField(source, "dataSource")).length() / 32 * 20), 0));
    }
}
