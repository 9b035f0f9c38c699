/*
 * Stand-in for the platform SDK (sign-in, platform screens, update, share, statistics): its
 * special functions. Only the account-set screen is there; it answers code 5, the account bound
 * to a phone.
 */
package com.lanvelor.fnsdk.core;

import android.app.Activity;
import android.util.Log;

public class SsjjFNSpecial {
    public static final String FUNC_ACCOUNT_SET = "4399SenselessAccountSetFunc";
    private static final SsjjFNSpecial instance = new SsjjFNSpecial();

    public static SsjjFNSpecial getInstance() {
        return instance;
    }

    public boolean isSurportApi(String name) {
        return FUNC_ACCOUNT_SET.equals(name);
    }

    public void invoke(Activity activity, String name, SsjjFNParams params, SsjjFNListener listener) {
        Log.i("FNSDK", "special " + name + " " + params);
        if (listener == null) {
            return;
        }
        if (FUNC_ACCOUNT_SET.equals(name)) {
            SsjjFNParams data = new SsjjFNParams();
            data.add("uid", SsjjFNSDK.getInstance().getUser() == null ? "" : SsjjFNSDK.getInstance().getUser().uid);
            listener.onCallback(5, "account bound", data);
        } else {
            listener.onCallback(-1, "not support " + name, new SsjjFNParams());
        }
    }
}
