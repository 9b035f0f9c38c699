/*
 * Stand-in for the platform SDK (sign-in, platform screens, update, share, statistics): the answer to exit.
 */
package com.lanvelor.fnsdk.core.listener;

public interface SsjjFNExitListener {
    void onCompleted();
}
