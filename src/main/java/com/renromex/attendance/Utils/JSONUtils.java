package com.renromex.attendance.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Helpers for the query-string bodies that WebRequest posts and for reading its JSON replies.
 */
public class JSONUtils {

    /**
     * Appends key=value to query, "&"-separated; the value is URL-encoded.
     */
    public static String addQueryStringVals(String query, String key, String value) {
        try {
            value = URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return (query.isEmpty() ? "" : query + "&") + key + "=" + value;
    }

    /**
     * Returns "" when the key is absent or null.
     */
    public static String optString(JSONObject object, String key) {
        return object.isNull(key) ? "" : object.optString(key);
    }

    public static int optInt(JSONObject object, String key) {
        return object.optInt(key);
    }

    public static boolean optBoolean(JSONObject object, String key) {
        return object.optBoolean(key);
    }

    public static boolean optBoolean(JSONObject object, String key, boolean defValue) {
        return object.optBoolean(key, defValue);
    }

    /**
     * Returns null when the text is not a JSON object.
     */
    public static JSONObject getJSONObject(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }
}
