/*
 * Stand-in for the platform SDK (sign-in, platform screens, update, share, statistics): makes share items.
 */
package com.lanvelor.fnsdk.core.share;

public class FNShareFactory {
    public static FNShareItem createLink(String title, String desc, String link, String thumbPath) {
        FNShareItem item = new FNShareItem();
        item.title = title;
        item.desc = desc;
        item.link = link;
        item.thumbPath = thumbPath;
        return item;
    }
}
