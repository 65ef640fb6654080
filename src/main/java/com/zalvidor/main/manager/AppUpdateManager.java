/*
 * Each call reads the app's own versionCode, logs it beside the offered version, and queues a
 * download through AppUpdateUtil only when the offered version is higher.
 */
package com.zalvidor.main.manager;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.shentu.commonlib.utils.AppUpdateUtil;
import com.shentu.commonlib.utils.LogUtil;

/**
 * Downloads a newer version of the app; DownloadReceiver installs it when the download completes.
 */
public class AppUpdateManager {

    private static final String TAG = "AppUpdateManager";
    private static final AppUpdateManager INSTANCE = new AppUpdateManager();

    public static AppUpdateManager getInstance() {
        return INSTANCE;
    }

    public void updateApp(Activity activity, String url, int version, int promoterId) {
        int installed;
        try {
            installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.printExceptionInfo(e);
            return;
        }
        LogUtil.print(TAG, "updateApp installed " + installed + " offered " + version);
        // Equal or lower offers do nothing; for example, installed 12, offered 13 and promoterId 5
        // download the file "shentu_13_5.apk".
        if (version > installed) {
            AppUpdateUtil.downloadApk(activity, url, "shentu_" + version + "_" + promoterId + ".apk");
        }
    }
}
