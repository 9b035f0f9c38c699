/*
 * Stand-in for the platform SDK (sign-in, platform screens, update, share, statistics): one thing to share.
 */
package com.lanvelor.fnsdk.core.share;

public class FNShareItem {
    public String title;
    public String desc;
    public String link;
    public String thumbPath;
    public String uid;
    public String roleId;
    public String roleName;
    public String serverId;
    public String shareScene;
    public String action;
    public String shareTo;

    @Override
    public String toString() {
        return "FNShareItem{" + title + ", " + link + ", to " + shareTo + "}";
    }
}
