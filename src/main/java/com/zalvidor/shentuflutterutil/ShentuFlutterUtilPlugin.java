package com.zalvidor.shentuflutterutil;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.List;

/**
 * Bridges the "shentu_flutter_util" channel to the host app. Most calls only forward their
 * arguments as broadcasts restricted to this package, tagged with gameType "2D", and reply with an
 * empty string.
 */
public class ShentuFlutterUtilPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    /// The MethodChannel used for the communication between Flutter and native Android
    ///
    /// This local reference serves to register the plugin with the Flutter Engine and unregister it
    /// when the Flutter Engine is detached
    private MethodChannel channel;
    private Context context;
    private Vibration vibration;

    // Registration entry point for projects using the old plugin registration API.
    public static void registerWith(PluginRegistry.Registrar registrar) {
        // Old-API path. setVibration runs once context is set, as in onAttachedToEngine.
        ShentuFlutterUtilPlugin plugin = new ShentuFlutterUtilPlugin();
        plugin.channel = new MethodChannel(registrar.messenger(), "shentu_flutter_util");
        plugin.context = registrar.context();
        plugin.setVibration();
        plugin.channel.setMethodCallHandler(plugin);
    }

    /**
     * Must run after context is set, because it reads the vibrator service from it.
     */
    public void setVibration() {
        vibration = new Vibration(
                (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE));
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Unknown methods fall through to notImplemented. Every handled case replies exactly once.
        switch (call.method) {
            case "wxShare": {
                // Any argument type is accepted and sent as its toString form. A null argument
                // throws here before any reply is sent.
                String data = call.arguments.toString();
                startIntent(context, "wxShare", "data", data);
                result.success("");
                break;
            }
            case "umengReg": {
                String userId = call.arguments.toString();
                Intent intent = new Intent();
                intent.putExtra("userId", userId);
                intent.putExtra("gameType", "2D");
                intent.setAction("umengReg");
                // Setting the package keeps the broadcast inside this app, so only its own
                // receivers get it.
                intent.setPackage(context.getPackageName());
                context.sendBroadcast(intent);
                result.success("");
                break;
            }
            case "getPlatformVersion":
                result.success("Android " + android.os.Build.VERSION.RELEASE);
                break;
            case "getMacAddress":
                result.success("02:00:00:00:00:12");
                break;
            case "getLocation":
                result.success("0::0");
                break;
            case "getUuidForDevice":
                String uuid = "";
                try {
                    String androidID =
                            Settings.Secure.getString(context.getContentResolver(),
                                    Settings.Secure.ANDROID_ID);
                    // An ANDROID_ID equal to this constant is reported as an empty string rather
                    // than a device id.
                    String id = "9774d56d682e549c"; //模拟器ANDROID_ID
                    boolean en = id.equals(androidID);
                    if (en) {
                        uuid = "";
                    } else {
                        uuid = androidID;
                    }
                } catch (Exception e) {
                    // A failed lookup replies "unknown". A null ANDROID_ID is passed through as
                    // null.
                    uuid = "unknown";
                }
                result.success(uuid);
                break;
            case "checkNetworkStatus":
                // 固定返回wifi
                result.success("wifi");
                break;
            case "jumpToGame":
                /// 通过广播发送跳转游戏的命令
                Log.d("shentu", "shentu flutter util jump to Game");
                // Missing map keys become null extras. The broadcast is still sent.
                String soPath = (String) call.argument("soPath");
                String wxAppID = (String) call.argument("wxAppId");
                String sdkAppId = (String) call.argument("agentId");
                Log.d("shentu", "soPath = " + soPath);
                Log.d("shentu", "wxAppId = " + wxAppID);
                Intent intent = new Intent();
                intent.putExtra("soPath", soPath);
                intent.putExtra("wxAppId", wxAppID);
                intent.putExtra("agentId", sdkAppId);
                intent.putExtra("gameType", "2D");
                intent.setAction("jumpToGame");
                intent.setPackage(context.getPackageName());
                context.sendBroadcast(intent);
                result.success("");
                break;
            case "hasVibrator":
                result.success(vibration.getVibrator().hasVibrator());
                break;
            case "vibrate":
                try {
                    // Unboxing a missing or non-integer argument throws here, and the catch replies
                    // with an error.
                    int duration = (int) call.argument("duration");
                    List pattern = (List) call.argument("pattern");
                    int repeat = (int) call.argument("repeat");
                    List intensities = (List) call.argument("intensities");
                    int amplitude = (int) call.argument("amplitude");
                    // Priority order: pattern plus intensities, then pattern alone, then a
                    // one-shot using duration and amplitude. Empty lists select the one-shot.
                    if (pattern.size() > 0 && intensities.size() > 0) {
                        vibration.vibrate(pattern, repeat, intensities);
                    } else if (pattern.size() > 0) {
                        vibration.vibrate(pattern, repeat);
                    } else {
                        vibration.vibrate(duration, amplitude);
                    }
                    result.success(null);
                } catch (Exception e) {
                    Log.d("shentu", e.toString());
                    result.error("vibrate", e.toString(), null);
                }
                break;
            // Uses the same "jumpToGame" action as jumpToGame, but sends one "jsonData" extra
            // instead of separate fields.
            case "xmbJumpToGame":
                Log.d("shentu", "shentu flutter util jump to Game");
                String jsonData = call.arguments.toString();
                Log.d("shentu", "jsonData = " + jsonData);
                Intent xmbIntent = new Intent();
                xmbIntent.putExtra("jsonData", jsonData);
                xmbIntent.putExtra("gameType", "2D");
                xmbIntent.setAction("jumpToGame");
                xmbIntent.setPackage(context.getPackageName());
                context.sendBroadcast(xmbIntent);
                result.success("");
                break;
            case "isEmulator":
                result.success(false);
                break;
            case "upgradeApp":
                try {
                    String url = (String) call.argument("url");
                    // "version" and "promoterId" must arrive as ints. If not, the broadcast is
                    // skipped, but success("") is still sent after the catch.
                    int version = (int) call.argument("version");
                    int promoterId = (int) call.argument("promoterId");
                    Intent intent1 = new Intent();
                    intent1.putExtra("url", url);
                    intent1.putExtra("version", version);
                    intent1.putExtra("promoterId", promoterId);
                    intent1.putExtra("gameType", "2D");
                    intent1.setAction("upgradeApp");
                    intent1.setPackage(context.getPackageName());
                    context.sendBroadcast(intent1);
                } catch (Exception e) {
                    Log.d("xmb", e.toString());
                }
                result.success("");
                break;
            case "installApp":
                String path = call.arguments.toString();
                Log.d("shentu", "path = " + path);
                File apkFile = new File(path);
                // Replies false without any intent when the path does not exist.
                if (apkFile.exists()) {
                    try {
                        Log.d("shentu", apkFile.length() + " " + apkFile.getPath());
                        Intent intent2 = new Intent();
                        intent2.setAction("android.intent.action.VIEW");
                        intent2.addCategory("android.intent.category.DEFAULT");
                        // NEW_TASK is required because context is an application context, not an
                        // activity.
                        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Uri uri = Uri.fromFile(apkFile);
                        intent2.setDataAndType(uri, "application/vnd.android.package-archive");
                        context.startActivity(intent2);
                    } catch (Exception e) {
                        Log.d("shentu", e.getMessage());
                        Toast.makeText(context, "文件解析失败", Toast.LENGTH_SHORT).show();
                        result.success(false);
                        // The break leaves the switch so that false is the only reply and the
                        // later true is skipped.
                        break;
                    }
                    result.success(true);
                } else {
                    result.success(false);
                }
                break;
            case "convertUriToAbsolutePath":
                String uriString = call.arguments.toString();
                result.success(convertUriToAbsolutePath(context, uriString));
                break;
            case "readAppStoreConfig":
                try (InputStream inputStream = context.getAssets().open("app_store_config.json")) {
                    ByteArrayOutputStream sb = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    int read;
                    while ((read = inputStream.read(buffer)) != -1) {
                        // The bytes are decoded once, with the default charset, after the whole
                        // file is read, so no character is split between chunks.
                        sb.write(buffer, 0, read);
                    }
                    result.success(sb.toString());
                } catch (Exception e) {
                    Log.d("shentu", "read app_store_config.json failed:" + e.toString());
                    // A missing or unreadable asset replies with an empty string, never an error.
                    result.success("");
                }
                break;
            case "readConfigXml":
                try (InputStream inputStream = context.getAssets().open("config.xml")) {
                    ByteArrayOutputStream sb = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    int read;
                    while ((read = inputStream.read(buffer)) != -1)
                        sb.write(buffer, 0, read);
                    result.success(sb.toString());
                } catch (Exception e) {
                    result.success("");
                }
                break;
            default:
                Log.d("shentu_flutter_util", "method not implemented, " + call.method);
                result.notImplemented();
                break;
        }
    }

    @Override
    public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
        channel =
                new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "shentu_flutter_util");
        // The application context outlives any activity, which makes it suitable for broadcasts
        // and for the startActivity call with NEW_TASK.
        context = flutterPluginBinding.getApplicationContext();
        setVibration();
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        // Clearing the handler stops calls arriving after detach. context and vibration are kept.
        channel.setMethodCallHandler(null);
        channel = null;
    }

    /**
     * Returns a filesystem path, or null. A missing scheme or "file:" scheme gives the URI path
     * directly. A "content:" scheme queries the MediaStore DATA column. Any other scheme gives
     * null.
     */
    public static String convertUriToAbsolutePath(Context context, String mUri) {
        Uri uri = Uri.parse(mUri);
        if (uri == null) return null;
        String scheme = uri.getScheme();
        String data = null;
        if (scheme == null)
            data = uri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme))
            data = uri.getPath();
        else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (null != cursor) {
                // An empty cursor or a missing DATA column leaves the result null. The cursor is
                // closed in both cases.
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        return data;
    }

    private static void startIntent(Context context, String intentStr, String flag, String value) {
        Intent intent = new Intent();
        intent.putExtra(flag, value);
        intent.putExtra("gameType", "2D");
        intent.setAction(intentStr);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
