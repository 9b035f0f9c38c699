/*
 * Stand-in for the iFlytek speech SDK's SpeechUtility: the SDK's start with the app id. There is
 * no speech service to log in to, so it keeps nothing.
 */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    public static SpeechUtility createUtility(Context context, String params) {
        return new SpeechUtility();
    }
}
