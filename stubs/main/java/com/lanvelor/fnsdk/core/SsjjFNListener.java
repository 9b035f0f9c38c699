/*
 * Stand-in for the platform SDK (sign-in, platform screens, update, share, statistics): the SDK's answer to invoke.
 */
package com.lanvelor.fnsdk.core;

public interface SsjjFNListener {
    void onCallback(int code, String msg, SsjjFNParams data);
}
