/*
 * Stand-in for the platform SDK (sign-in, platform screens, update, share, statistics): the game's ids on the platform.
 */
package com.lanvelor.fnsdk.platform;

public class FNConfig {
    public static String fn_platformId = "1";
    public static String fn_gameId = "1029";
    public static String fn_platformTag = "m4399";
}
