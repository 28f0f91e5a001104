/*
 * Pulls single fields out of JSON response strings and catches parse failures here. It returns -1
 * when an integer can't be read and an empty string when a text value can't be read.
 */
package com.zenvirix.baicaihui.api;

import android.text.TextUtils;

import com.albetia.hhbaseutils.EncodeUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Readers for fields of the server's JSON responses.
 */
public class JsonUtils {

    public static int parseResultCode(String json) {
        return parseIntField(json, "code");
    }

    public static int parseIntField(String json, String field) {
        int value = -1;
        if (!TextUtils.isEmpty(json)) {
            try {
                // getString also returns numbers as text, so both {"code":200} and {"code":"200"}
                // give 200. A null or empty json string, or a missing field, leaves the result at
                // -1.
                value = Integer.valueOf(new JSONObject(json).getString(field));
            } catch (JSONException exception) {
                exception.printStackTrace();
            }
        }
        return value;
    }

    public static String parseNestedString(String json, String wrapperKey, String fieldKey) {
        try {
            String wrapper = new JSONObject(json).getString(wrapperKey);
            // With an empty fieldKey, the whole wrapper value is decoded. Otherwise the wrapper is
            // parsed again as JSON and only fieldKey is decoded. Any exception returns "".
            if (TextUtils.isEmpty(fieldKey)) {
                return EncodeUtils.decode(wrapper);
            }
            return EncodeUtils.decode(new JSONObject(wrapper).getString(fieldKey));
        } catch (Exception exception) {
            exception.printStackTrace();
            return "";
        }
    }

    public static String parseOptString(String json, String field) {
        if (!TextUtils.isEmpty(json)) {
            try {
                String value = new JSONObject(json).optString(field);
                return TextUtils.isEmpty(value) ? "" : value;
            } catch (JSONException exception) {
                exception.printStackTrace();
            }
        }
        return "";
    }
}
