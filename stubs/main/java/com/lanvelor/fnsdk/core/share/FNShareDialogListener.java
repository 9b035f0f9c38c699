/*
 * Stand-in for the platform SDK (sign-in, platform screens, update, share, statistics): the share list dialog's answers.
 */
package com.lanvelor.fnsdk.core.share;

public interface FNShareDialogListener {
    void onClickShareTo(String shareTo, FNShareItem item);

    void onCancel(FNShareItem item);

    void onShowSucc(FNShareItem item);

    void onShowFail(FNShareItem item, String msg);
}
