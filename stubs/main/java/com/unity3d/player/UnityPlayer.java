/*
 * Stand-in for the Unity engine's player view. The engine itself is not rebuilt: the view is an
 * empty FrameLayout, and UnitySendMessage prints each message that Android sends to Unity's
 * scripts as "UnitySendMessage <object> <method> <text>", with each 0x01 separator shown as ␁.
 */
package com.unity3d.player;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    private final Bundle settings = new Bundle();

    public UnityPlayer(Context context) {
        super(context);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public Bundle getSettings() {
        return settings;
    }

    public void init(int glesMode, boolean trueColor8888) {
        System.out.println("UnityPlayer init gles " + glesMode);
    }

    public void resume() {
    }

    public void pause() {
    }

    public void quit() {
    }

    public void windowFocusChanged(boolean hasFocus) {
    }

    public static void UnitySendMessage(String object, String method, String text) {
        System.out.println("UnitySendMessage " + object + " " + method + " " + String.valueOf(text).replace('\u0001', '␁'));
    }
}
