package com.lee.call.work;

import android.media.AudioFormat;

public class AudioParam {
    public static boolean testlocal = true;
    public static boolean uselib  = true;
    static public final int HZ_8000 = 8000;
    static public final int HZ_11025 = 11025;
    static public final int HZ_22050 = 22050;
    static public final int HZ_44100 = 44100;

    public final static int sampleRateInHz = 8000;
    public final static int channelInConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
    public final static int channelOutConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;

    public final static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;

    public static final int FRAME_SIZE_IN_SHORTS = 160;
    public static final int FRAME_SIZE_IN_BYTES = 320;
    public static final int FRAME_SIZE = 160;

    public static final int QUALITY = 4;
    private static final int[] encodedSizes = { 6, 10, 15, 20, 20, 28, 28, 38, 38, 46, 62 };

    public static int getDefaultQuality() {
        return encodedSizes[QUALITY];
    }

}
