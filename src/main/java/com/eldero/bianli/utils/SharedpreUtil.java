/*
 * Reads and writes booleans and strings in the app-private "config" preferences file through the
 * application context. Writes use apply, so memory is updated at once and disk in the background.
 * A read right after a put already sees the new value.
 */
package com.eldero.bianli.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.eldero.bianli.application.BlApplication;

public class SharedpreUtil {

    private static SharedPreferences sp() {
        return BlApplication.getContext().getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return sp().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return sp().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        sp().edit().putString(key, value).apply();
    }
}
