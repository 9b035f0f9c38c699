/*
 * Stand-in for the platform SDK (sign-in, platform screens, update, share, statistics): the
 * device and channel information, read from the device and FNConfig.
 */
package com.lanvelor.fnsdk.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import com.lanvelor.fnsdk.platform.FNConfig;

public class FNInfo {
    public static String getFNPid() {
        return FNConfig.fn_platformId;
    }

    public static String getRawFNPid() {
        return FNConfig.fn_platformId;
    }

    public static String getFNGid() {
        return FNConfig.fn_gameId;
    }

    public static String getFNPTag() {
        return FNConfig.fn_platformTag;
    }

    public static String getRawFNPTag() {
        return FNConfig.fn_platformTag;
    }

    public static String getFNChannel() {
        return FNConfig.fn_platformTag + "_" + FNConfig.fn_platformId;
    }

    public static String getSYChannel() {
        return FNConfig.fn_platformId;
    }

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getDeviceType() {
        return "android";
    }

    public static String getNetworkName(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info == null ? "none" : info.getTypeName();
    }
}
