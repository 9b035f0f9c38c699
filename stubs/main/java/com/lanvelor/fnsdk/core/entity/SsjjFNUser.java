/*
 * Stand-in for the platform SDK (sign-in, platform screens, update, share, statistics): a signed-in user.
 */
package com.lanvelor.fnsdk.core.entity;

public class SsjjFNUser {
    public String uid;
    public String name;
    public String ext;

    public SsjjFNUser(String uid, String name, String ext) {
        this.uid = uid;
        this.name = name;
        this.ext = ext;
    }
}
