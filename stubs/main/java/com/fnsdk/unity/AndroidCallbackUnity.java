/*
 * Stand-in for the platform SDK's Unity bridge: passes each callback on to Unity's
 * UnitySendMessage, to the object named by Init or to the object given.
 */
package com.fnsdk.unity;

import com.unity3d.player.UnityPlayer;

public class AndroidCallbackUnity {
    private static final AndroidCallbackUnity instance = new AndroidCallbackUnity();
    private String objectName = "";

    public static AndroidCallbackUnity getInstance() {
        return instance;
    }

    public void Init(String objectName) {
        this.objectName = objectName;
    }

    public void Callback(String method, String text) {
        UnityPlayer.UnitySendMessage(objectName, method, text);
    }

    public void CallbackByObjName(String object, String method, String text) {
        UnityPlayer.UnitySendMessage(object, method, text);
    }
}
