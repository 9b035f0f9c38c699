/*
 * Stand-in for the platform SDK (sign-in, platform screens, update, share, statistics): its share
 * module. A share to a supported target succeeds and to any other fails; the list form takes the
 * first target offered, as a user's pick.
 */
package com.lanvelor.fnsdk.core.share;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FNShare {
    public static final List<String> TARGETS = Arrays.asList("wechat", "wxtimeline", "qq", "qzone", "weibo");
    private static final FNShare instance = new FNShare();
    private boolean inited = false;

    public static FNShare getInstance() {
        return instance;
    }

    public void init(Activity activity) {
        inited = true;
    }

    public void release(Activity activity) {
        inited = false;
    }

    public List<String> getSurportList() {
        return inited ? new ArrayList<String>(TARGETS) : new ArrayList<String>();
    }

    public void share(Activity activity, String shareTo, FNShareItem item, FNShareListener listener) {
        item.shareTo = shareTo;
        Log.i("FNSDK", "share " + item);
        if (getSurportList().contains(shareTo)) {
            listener.onSucceed(item);
        } else {
            listener.onFail(item, "not support " + shareTo);
        }
    }

    public void share(Activity activity, List<String> shareToList, FNShareItem item,
                      FNShareDialogListener dialogListener, FNShareListener listener) {
        if (shareToList == null || shareToList.isEmpty()) {
            dialogListener.onShowFail(item, "no share target");
            return;
        }
        dialogListener.onShowSucc(item);
        dialogListener.onClickShareTo(shareToList.get(0), item);
        share(activity, shareToList.get(0), item, listener);
    }
}
