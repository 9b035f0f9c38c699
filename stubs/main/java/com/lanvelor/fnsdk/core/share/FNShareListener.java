/*
 * Stand-in for the platform SDK (sign-in, platform screens, update, share, statistics): the result of a share.
 */
package com.lanvelor.fnsdk.core.share;

public interface FNShareListener {
    void onSucceed(FNShareItem item);

    void onFail(FNShareItem item, String errMsg);

    void onCancel(FNShareItem item);
}
