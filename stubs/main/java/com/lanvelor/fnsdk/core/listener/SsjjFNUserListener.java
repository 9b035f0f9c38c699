/*
 * Stand-in for the platform SDK (sign-in, platform screens, update, share, statistics): the answers to sign-in, sign-out and switching.
 */
package com.lanvelor.fnsdk.core.listener;

import com.lanvelor.fnsdk.core.entity.SsjjFNUser;

public interface SsjjFNUserListener {
    void onSwitchUser(SsjjFNUser user);

    void onLogoutException(String msg);

    void onLogout();

    void onLoginSucceed(SsjjFNUser user);

    void onLoginFailed(String msg);

    void onLoginCancel();
}
