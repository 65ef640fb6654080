/*
 * Receives DownloadManager completion broadcasts and installs the finished APK, but only for the
 * download whose id matches AppUpdateUtil.downloadID. onReceive checks the id, then calls
 * queryDownloadedApk, which queries DownloadManager again for that same static id, keeps only
 * successful downloads, and turns the stored local URI into a File. Both methods read
 * AppUpdateUtil.downloadID, so it must hold the id before the broadcast arrives.
 */
package com.zalvidor.main.broadcast;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.shentu.commonlib.utils.AppUpdateUtil;
import com.shentu.commonlib.utils.ApplicationUtil;

import java.io.File;
import java.util.Objects;

/**
 * 监听 DownloadManager 下载完成并安装APK
 */
public class DownloadReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // When the extra is missing the id is -1. If AppUpdateUtil.downloadID is also -1 the check
        // below still passes, but queryDownloadedApk then returns null because it skips the query
        // for -1.
        long downloadApkId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        //检查是否为AppUpdateUtil启动的DownloadManager下载
        if (AppUpdateUtil.downloadID != downloadApkId) return;
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uriForDownloadedFile = downloadManager.getUriForDownloadedFile(downloadApkId);
        // The file is looked up again through a status-filtered query, so it is null unless the
        // download is marked successful, and then there is nothing to install.
        File downloadedApk = queryDownloadedApk(context);
        if (downloadedApk == null) return;
        // On API levels below 23 (M), the content URI from getUriForDownloadedFile is passed on
        // unchanged.
        Uri uri = uriForDownloadedFile;
        // From API 23 the URI is rebuilt through FileProvider with the authority
        // "<package>.provider". That authority must match a provider declared for the app, or
        // getUriForFile throws IllegalArgumentException.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // FileProvider 适配
            uri = FileProvider.getUriForFile(context.getApplicationContext(), context.getPackageName() + ".provider", downloadedApk);
        }
        ApplicationUtil.installApk(context, uri);
    }

    /**
     * Returns null when downloadID is -1, the cursor is null or empty, or the local URI column is
     * empty. Otherwise it returns a File built from the path part of COLUMN_LOCAL_URI.
     */
    public static File queryDownloadedApk(Context context) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        File targetApkFile = null;
        if (AppUpdateUtil.downloadID != -1) {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(AppUpdateUtil.downloadID);
            query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);
            Cursor cur = downloadManager.query(query);
            if (cur != null) {
                if (cur.moveToFirst()) {
                    String uriString = cur.getString(cur.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));

                    if (!TextUtils.isEmpty(uriString)) {
                        String path = Uri.parse(uriString).getPath();
                        // A local URI that parses with no path stops here with a
                        // NullPointerException instead of building a File.
                        Objects.requireNonNull(path);
                        targetApkFile = new File(path);
                    }
                }
                // The cursor is closed whether or not it had a row.
                cur.close();
            }
        }
        return targetApkFile;
    }
}
