/*
 * Starts Bugly crash reporting with the application context, so the reporter keeps no activity.
 */
package com.zalvidor.sdklib.bugly;

import android.app.Activity;

import com.tencent.bugly.crashreport.CrashReport;

/**
 * Bugly's crash reporting.
 */
public class BuglyDelegate {

    public static void init(Activity activity, String appId) {
        CrashReport.initCrashReport(activity.getApplicationContext(), appId, false);
    }
}
