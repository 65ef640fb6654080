/*
 * Thin wrappers over android.util.Log for debug text and exception stack traces.
 */
package com.shentu.commonlib.utils;

import android.util.Log;

public class LogUtil {

    public static void print(String tag, String message) {
        // A null message is logged as the text "null".
        Log.d(tag, String.valueOf(message));
    }

    public static void printExceptionInfo(Exception e) {
        Log.e("LogUtil", Log.getStackTraceString(e));
    }
}
