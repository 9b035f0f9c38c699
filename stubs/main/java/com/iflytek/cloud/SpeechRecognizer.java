/*
 * Stand-in for the iFlytek speech SDK's SpeechRecognizer. The microphone is a 16-bit mono PCM file
 * named by the system property "iflytek.mic"; its transcript is the text file beside it with the
 * same name ending in ".txt". A pass reports, on the main looper, the start of speech, the
 * recording in 40 ms chunks (at the "sample_rate" parameter) with their volume (0..30), the end of
 * speech, and then, as the cloud answers after the speech, one result JSON with the transcript's words.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;

public class SpeechRecognizer {
    private final HashMap<String, String> params = new HashMap<>();

    public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        listener.onInit(ErrorCode.SUCCESS);
        return new SpeechRecognizer();
    }

    public boolean setParameter(String key, String value) {
        params.put(key, value);
        return true;
    }

    public int startListening(RecognizerListener listener) {
        String mic = System.getProperty("iflytek.mic", "");
        byte[] pcm;
        String text;
        try {
            pcm = Files.readAllBytes(Paths.get(mic));
            text = new String(Files.readAllBytes(Paths.get(mic.replaceFirst("\\.[^./]*$", "") + ".txt")),
                    StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            return ErrorCode.ERROR_AUDIO_RECORD;
        }
        int chunk = Integer.parseInt(params.get(SpeechConstant.SAMPLE_RATE)) * 2 / 25;
        StringBuilder ws = new StringBuilder();
        for (String word : text.split("(?<= )"))
            ws.append(ws.length() == 0 ? "" : ",").append("{\"cw\":[{\"w\":").append(JSONObject.quote(word)).append("}]}");
        String result = "{\"sn\":1,\"ls\":true,\"ws\":[" + ws + "]}";
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onBeginOfSpeech();
            for (int i = 0; i < pcm.length; i += chunk) {
                byte[] data = Arrays.copyOfRange(pcm, i, Math.min(i + chunk, pcm.length));
                listener.onVolumeChanged(volume(data), data);
            }
            listener.onEndOfSpeech();
            listener.onResult(new RecognizerResult(result), true);
        });
        return ErrorCode.SUCCESS;
    }

    /** The chunk's loudness (root mean square of its samples) on a scale of 0..30. */
    private static int volume(byte[] data) {
        double sum = 0;
        for (int i = 0; i + 1 < data.length; i += 2) {
            short sample = (short) ((data[i] & 0xff) | (data[i + 1] << 8));
            sum += sample * sample;
        }
        return (int) (Math.sqrt(sum / (data.length / 2)) * 30 / 32768);
    }
}
