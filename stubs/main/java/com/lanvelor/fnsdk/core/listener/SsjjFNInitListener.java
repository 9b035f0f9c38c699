/*
 * Stand-in for the platform SDK (sign-in, platform screens, update, share, statistics): the answer to init.
 */
package com.lanvelor.fnsdk.core.listener;

public interface SsjjFNInitListener {
    void onSucceed();

    void onFailed(String msg);
}
