/*
 * Stand-in for the platform SDK (sign-in, platform screens, update, share, statistics): the key-value parameters of invoke.
 */
package com.lanvelor.fnsdk.core;

import java.util.LinkedHashMap;

public class SsjjFNParams extends LinkedHashMap<String, String> {
    public void add(String key, String value) {
        put(key, value);
    }
}
