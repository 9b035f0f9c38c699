/*
 * Stand-in for the platform SDK (sign-in, platform screens, update, share, statistics): the answers to the update check.
 */
package com.lanvelor.fnsdk.core.listener;

public interface SsjjFNUpdateListener {
    void onNotSDCard();

    void onNotNewVersion();

    void onNormalUpdateLoading();

    void onNetWorkError();

    void onForceUpdateLoading();

    void onException(String exception);

    void onCheckVersionFailure();

    void onCancelNormalUpdate();

    void onCancelForceUpdate();
}
