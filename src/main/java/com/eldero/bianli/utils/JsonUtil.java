/*
 * Parses JSON into the given bean class with one shared Gson instance. Malformed input is logged
 * and yields null, so callers must null-check the result.
 */
package com.eldero.bianli.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class JsonUtil {

    private static final Gson gson = new Gson();

    public static <T> T parseJsonToBean(String json, Class<T> clazz) {
        try {
            return gson.fromJson(json, clazz);
        } catch (JsonParseException e) {
            LogUtil.e("ssss", "json: " + e.getMessage());
            return null;
        }
    }
}
