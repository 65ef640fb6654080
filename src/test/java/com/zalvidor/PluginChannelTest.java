/*
 * Sends each method of the util plugin's channel through the main page's engine and checks its
 * answer or effect. Device queries, URI lookups, vibration and installs are covered, along with
 * two broadcast receivers: the login callback, which is forwarded to Dart on the native channel,
 * and download completion, which opens the installer. One test registers the plugin a second time
 * through the Registrar path, on a separate messenger, to show that both registration paths
 * answer.
 */
package com.zalvidor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;

import com.shentu.commonlib.utils.AppUpdateUtil;
import com.zalvidor.main.flutter.FlutterUtil;
import com.zalvidor.shentuflutterutil.ShentuFlutterUtilPlugin;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.PluginRegistry;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowLooper;

public class PluginChannelTest extends MainPageTestBase {

    /**
     * Reads a whole asset as UTF-8 so it can be compared with the plugin's answer.
     */
    private String asset(String name) throws Exception {
        try (InputStream in = app.getAssets().open(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void deviceAnswersAndAssets() throws Exception {
        startMainPage();
        assertEquals("Android " + Build.VERSION.RELEASE, call(PLUGIN, "getPlatformVersion", null));
        // These are the fixed answers the plugin gives on Robolectric's default device.
        assertEquals("02:00:00:00:00:12", call(PLUGIN, "getMacAddress", null));
        assertEquals("0::0", call(PLUGIN, "getLocation", null));
        assertEquals("wifi", call(PLUGIN, "checkNetworkStatus", null));
        assertEquals(false, call(PLUGIN, "isEmulator", null));
        // getUuidForDevice answers the ANDROID_ID setting. For the second value set below, it
        // answers "" instead.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        assertEquals("a1b2c3d4e5f60718", call(PLUGIN, "getUuidForDevice", null));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        assertEquals("", call(PLUGIN, "getUuidForDevice", null));
        assertEquals(asset("app_store_config.json"), call(PLUGIN, "readAppStoreConfig", null));
        assertEquals(asset("config.xml"), call(PLUGIN, "readConfigXml", null));
        // Any method the plugin does not know reaches notImplemented.
        assertEquals(NOT_IMPLEMENTED, call(PLUGIN, "noSuchMethod", null));
    }

    @Test
    public void urisBecomeAbsolutePaths() throws Exception {
        startMainPage();
        // A file URI answers its path. A content URI is looked up through the content resolver's
        // DATA column, which the fake cursor supplies. Any other scheme answers null.
        assertEquals("/sdcard/a.png", call(PLUGIN, "convertUriToAbsolutePath", "file:///sdcard/a.png"));
        Uri content = Uri.parse("content://com.example.gallery/images/7");
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(List.of(MediaStore.Images.ImageColumns.DATA));
        cursor.setResults(new Object[][]{{"/sdcard/DCIM/7.jpg"}});
        shadowOf(app.getContentResolver()).setCursor(content, cursor);
        assertEquals("/sdcard/DCIM/7.jpg", call(PLUGIN, "convertUriToAbsolutePath", content.toString()));
        assertNull(call(PLUGIN, "convertUriToAbsolutePath", "http://example.com/a.png"));
    }

    @Test
    public void installAppOpensTheInstaller() throws Exception {
        startMainPage();
        File apk = new File(app.getExternalFilesDir(null), "update.apk");
        assertEquals(false, call(PLUGIN, "installApp", apk.getPath()));
        assertTrue(apk.createNewFile());
        // Unlike installApp on the native channel, this one hands the installer a file URI, not a
        // content URI.
        assertEquals(true, call(PLUGIN, "installApp", apk.getPath()));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void vibrateOnBothRegistrationPaths() throws Exception {
        startMainPage();
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(true, call(PLUGIN, "hasVibrator", null));
        // A one-shot vibration: the pattern is empty and repeat is -1, so the shadow records the
        // 250 ms duration.
        Map<String, Object> oneShot = Map.of("duration", 250, "pattern", List.of(), "repeat", -1,
                "intensities", List.of(), "amplitude", 128);
        assertNull(call(PLUGIN, "vibrate", oneShot));
        assertEquals(250, shadowOf(vibrator).getMilliseconds());

        // A separate DartExecutor serves as the messenger for the Registrar path, and the static
        // call sends on it directly.
        DartExecutor messenger = new DartExecutor();
        ShentuFlutterUtilPlugin.registerWith(new PluginRegistry.Registrar() {
            @Override
            public BinaryMessenger messenger() {
                return messenger;
            }

            @Override
            public Context context() {
                return app;
            }
        });
        assertEquals(true, call(messenger, PLUGIN, "hasVibrator", null));
    }

    @Test
    public void umengRegAndLoginCallbackReachTheMainPage() throws Exception {
        startMainPage();
        // umengReg logs the same REGISTER event as reportRegister on the native channel.
        assertEquals("", call(PLUGIN, "umengReg", "user9"));
        assertTrue(logged("SDKManager", "onEvent REGISTER [user9]"));

        List<MethodCall> dartCalls = new ArrayList<>();
        // Collects every call the native side sends to Dart on NATIVE.
        mainPage.get().getFlutterEngine().getDartExecutor().setDartMethodCallHandler(NATIVE, (c, r) -> dartCalls.add(c));
        app.sendBroadcast(new Intent("umengLoginCallBack").putExtra("gameType", "2D").putExtra("token", "tok")
                .putExtra("appKey", "key").putExtra("callbackFunctionName", "onOneKeyLogin"));
        // Only the 2D broadcast is forwarded. Its appKey extra arrives renamed to appkey, and the
        // 3D one is dropped.
        app.sendBroadcast(new Intent("umengLoginCallBack").putExtra("gameType", "3D").putExtra("token", "other")
                .putExtra("callbackFunctionName", "onOneKeyLogin"));
        // Used only to idle the main looper, so the two broadcasts are delivered before the check.
        call(PLUGIN, "getPlatformVersion", null);
        assertEquals(1, dartCalls.size());
        assertEquals("onOneKeyLogin", dartCalls.get(0).method);
        assertEquals(Map.of("token", "tok", "appkey", "key"), dartCalls.get(0).arguments);
    }

    @Test
    public void destroyingTheMainPageDestroysTheEngine() throws Exception {
        startMainPage();
        // Destroying the page clears the cached engine. After that, the plugin channel answers
        // notImplemented.
        mainPage.pause().stop().destroy();
        assertFalse(FlutterUtil.hasCachedEngine());
        assertEquals(NOT_IMPLEMENTED, call(PLUGIN, "getPlatformVersion", null));
    }

    @Test
    public void upgradeAppDownloadsANewerVersionAndInstallsIt() throws Exception {
        // downloadID is static, so it is reset to -1 to start without a recorded download.
        AppUpdateUtil.downloadID = -1;
        startMainPage();
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // Version 1 enqueues nothing, while version 2 enqueues one download.
        assertEquals("", call(PLUGIN, "upgradeApp", Map.of("url", "https://example.com/old.apk", "version", 1, "promoterId", 5)));
        assertEquals(0, shadowOf(downloads).getRequestCount());

        assertEquals("", call(PLUGIN, "upgradeApp", Map.of("url", "https://example.com/new.apk", "version", 2, "promoterId", 5)));
        assertEquals(1, shadowOf(downloads).getRequestCount());
        DownloadManager.Request request = shadowOf(downloads).getRequest(AppUpdateUtil.downloadID);
        assertEquals(Uri.parse("https://example.com/new.apk"), shadowOf(request).getUri());
        // The file name is built from version 2 and promoterId 5, under the external Download
        // directory.
        File apk = new File(app.getExternalFilesDir("Download"), "shentu_2_5.apk");
        assertEquals(Uri.fromFile(apk), shadowOf(request).getDestination());

        assertTrue(apk.createNewFile());
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // A completion broadcast for any other id starts nothing.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, AppUpdateUtil.downloadID + 1));
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(app).getNextStartedActivity());
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, AppUpdateUtil.downloadID));
        // The matching id opens the installer with a content URI and a read grant.
        Intent install = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content://com.zalvidor.shentu.provider/downloads/Download/shentu_2_5.apk", install.getDataString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // After the download entry is removed, the same broadcast starts nothing.
        downloads.remove(AppUpdateUtil.downloadID);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, AppUpdateUtil.downloadID));
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
