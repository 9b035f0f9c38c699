package com.dalratec.utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonParser {

    /**
     * The text of one recognition result: the first candidate word of each "ws" entry, joined.
     * Text that does not parse gives the words read before the fault.
     */
    public static String parseIatResult(String json) {
        StringBuffer ret = new StringBuffer();
        try {
            JSONArray words = new JSONObject(json).getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                JSONArray items = words.getJSONObject(i).getJSONArray("cw");
                ret.append(items.getJSONObject(0).getString("w"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret.toString();
    }
}
