package com.shentu.commonlib.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

/**
 * Downloads the app's update APK through DownloadManager; DownloadReceiver installs it.
 */
public class AppUpdateUtil {

    /**
     * The id of the update download, -1 while there is none.
     */
    public static long downloadID = -1;

    /**
     * Downloads the file at url into the app's external downloads folder under fileName.
     */
    public static void downloadApk(Context context, String url, String fileName) {
        // DownloadManager.Request accepts only http and https URIs and throws
        // IllegalArgumentException for any other scheme.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setMimeType("application/vnd.android.package-archive");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The file goes to this app's own external files folder, under Downloads.
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, fileName);
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // Only the latest id is kept, so a second call before the first download ends replaces the
        // first id.
        downloadID = downloadManager.enqueue(request);
    }
}
