/*
 * Stand-in for the platform SDK (sign-in, platform screens, update, share, statistics): the names of the SDK's functions.
 */
package com.lanvelor.fnsdk.core.entity;

public class SsjjFNTag {
    public static final String FUNC_hideFloatBar = "hideFloatBar";
    public static final String FUNC_logout = "logout";
    public static final String FUNC_showBBS = "showBBS";
    public static final String FUNC_showFloatBar = "showFloatBar";
    public static final String FUNC_showGameCenter = "showGameCenter";
    public static final String FUNC_showPlatformExitDialog = "showPlatformExitDialog";
    public static final String FUNC_showUserCenter = "showUserCenter";
    public static final String FUNC_switchUser = "switchUser";
}
