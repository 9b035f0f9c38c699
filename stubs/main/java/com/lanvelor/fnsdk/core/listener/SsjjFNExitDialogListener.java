/*
 * Stand-in for the platform SDK (sign-in, platform screens, update, share, statistics): the platform exit dialog's answer.
 */
package com.lanvelor.fnsdk.core.listener;

public interface SsjjFNExitDialogListener {
    void onExit();

    void onCancel();
}
