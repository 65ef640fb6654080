/*
 * Reads and writes strings in one private preferences file, which both methods open by the same
 * FILE_NAME.
 */
package com.shentu.commonlib.utils;

import android.content.Context;

/**
 * String values kept in the app's one preferences file.
 */
public class SharedPreferenceUtil {

    private static final String FILE_NAME = "shentu_config";

    public static String getStringForKey(Context context, String key, String defaultValue) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public static void setStringForKey(Context context, String key, String value) {
        // apply writes to disk in the background, but getStringForKey sees the new value at once.
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
