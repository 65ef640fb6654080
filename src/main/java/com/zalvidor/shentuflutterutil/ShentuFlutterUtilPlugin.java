/*
 * Bridges the Flutter method channel "shentu_flutter_util" to Android: onMethodCall dispatches on
 * the method name and replies with fixed values, device or asset data, or an empty string after
 * sending a broadcast limited to this app's own package. Each broadcast carries its action name,
 * its payload extras and "gameType" set to "2D". Either registerWith or onAttachedToEngine must
 * set channel and context and build the Vibration wrapper before the handler is installed, because
 * onMethodCall uses context and vibration without null checks. onDetachedFromEngine clears only
 * the channel and its handler. convertUriToAbsolutePath is static and also usable without a plugin
 * instance.
 */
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

public class ShentuFlutterUtilPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    /// The MethodChannel used for the communication between Flutter and native Android
    ///
    /// This local reference serves to register the plugin with the Flutter Engine and unregister it
    /// when the Flutter Engine is detached
    private MethodChannel channel;
    /**
     * Either the registrar's context or the binding's application context, and it is used for
     * broadcasts, the content resolver, assets, toasts and starting the installer.
     */
    private Context context;
    /**
     * Null until setVibration runs, so "hasVibrator" and "vibrate" must not arrive before
     * attachment.
     */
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
     * Requires context to be set already, since it asks context for the vibrator system service.
     */
    public void setVibration() {
        vibration = new Vibration(
                (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE));
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Unknown methods fall through to notImplemented. Every handled case replies exactly once.
        switch (call.method) {
            // Needs non-null arguments, whose string form becomes the "data" extra of a "wxShare"
            // broadcast built by startIntent.
            case "wxShare": {
                String data = call.arguments.toString();
                startIntent(context, "wxShare", "data", data);
                result.success("");
                break;
            }
            // Builds the same kind of broadcast as startIntent, inline, with the argument string
            // as "userId" and the action "umengReg".
            case "umengReg": {
                String userId = call.arguments.toString();
                Intent intent = new Intent();
                intent.putExtra("userId", userId);
                intent.putExtra("gameType", "2D");
                intent.setAction("umengReg");
                intent.setPackage(context.getPackageName());
                context.sendBroadcast(intent);
                result.success("");
                break;
            }
            case "getPlatformVersion":
                result.success("Android " + Build.VERSION.RELEASE);
                break;
            case "getMacAddress":
                result.success("02:00:00:00:00:12");
                break;
            case "getLocation":
                result.success("0::0");
                break;
            // Replies with the empty string when ANDROID_ID equals the emulator constant, with
            // "unknown" if the lookup throws, and otherwise with the ID as read, which may be
            // null.
            case "getUuidForDevice":
                String uuid = "";
                try {
                    String androidID =
                            Settings.Secure.getString(context.getContentResolver(),
                                    Settings.Secure.ANDROID_ID);
                    String emulatorAndroidId = "9774d56d682e549c"; //模拟器ANDROID_ID
                    if (emulatorAndroidId.equals(androidID)) {
                        uuid = "";
                    } else {
                        uuid = androidID;
                    }
                } catch (Exception e) {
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
                // call.argument yields null for a missing key, and the null is put into the extra
                // as is.
                String soPath = call.argument("soPath");
                String wxAppId = call.argument("wxAppId");
                String agentId = call.argument("agentId");
                Log.d("shentu", "soPath = " + soPath);
                Log.d("shentu", "wxAppId = " + wxAppId);
                Intent intent = new Intent();
                intent.putExtra("soPath", soPath);
                intent.putExtra("wxAppId", wxAppId);
                intent.putExtra("agentId", agentId);
                intent.putExtra("gameType", "2D");
                intent.setAction("jumpToGame");
                intent.setPackage(context.getPackageName());
                context.sendBroadcast(intent);
                result.success("");
                break;
            case "hasVibrator":
                result.success(vibration.getVibrator().hasVibrator());
                break;
            // Chooses the effect by list sizes: for example pattern [0,200,100,200] with empty
            // intensities plays a plain waveform, both lists non-empty add per-step amplitudes,
            // and an empty pattern plays a single pulse of duration at amplitude. All five
            // arguments are read before the choice, so each must be present.
            case "vibrate":
                try {
                    // Unboxing a missing or non-integer argument throws here, and the catch replies
                    // with an error.
                    int duration = call.argument("duration");
                    List pattern = call.argument("pattern");
                    int repeat = call.argument("repeat");
                    List intensities = call.argument("intensities");
                    int amplitude = call.argument("amplitude");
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
            // Uses the same "jumpToGame" action as the case above, but sends the whole argument
            // string as one "jsonData" extra instead of separate soPath, wxAppId and agentId
            // extras.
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
            // Because the reply comes after the catch, a bad or missing version or promoterId only
            // gets logged, no broadcast is sent, and Flutter still receives "".
            case "upgradeApp":
                try {
                    String url = call.argument("url");
                    int version = call.argument("version");
                    int promoterId = call.argument("promoterId");
                    Intent upgradeIntent = new Intent();
                    upgradeIntent.putExtra("url", url);
                    upgradeIntent.putExtra("version", version);
                    upgradeIntent.putExtra("promoterId", promoterId);
                    upgradeIntent.putExtra("gameType", "2D");
                    upgradeIntent.setAction("upgradeApp");
                    upgradeIntent.setPackage(context.getPackageName());
                    context.sendBroadcast(upgradeIntent);
                } catch (Exception e) {
                    Log.d("xmb", e.toString());
                }
                result.success("");
                break;
            // Replies false if the file does not exist or if starting the installer throws (after
            // a toast), and true once startActivity returns. The break inside the catch skips the
            // later success(true), so only one reply is sent.
            case "installApp":
                String path = call.arguments.toString();
                Log.d("shentu", "path = " + path);
                File apkFile = new File(path);
                if (apkFile.exists()) {
                    try {
                        Log.d("shentu", apkFile.length() + " " + apkFile.getPath());
                        Intent installIntent = new Intent();
                        installIntent.setAction(Intent.ACTION_VIEW);
                        installIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // A context that is not an Activity, such as the application context, can
                        // start an activity only with this flag.
                        installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Uri uri = Uri.fromFile(apkFile);
                        installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
                        context.startActivity(installIntent);
                    } catch (Exception e) {
                        Log.d("shentu", e.getMessage());
                        Toast.makeText(context, "文件解析失败", Toast.LENGTH_SHORT).show();
                        result.success(false);
                        break;
                    }
                    result.success(true);
                } else {
                    result.success(false);
                }
                break;
            // The reply is null when the URI scheme is not handled or the content query finds no
            // path.
            case "convertUriToAbsolutePath":
                String uriString = call.arguments.toString();
                result.success(convertUriToAbsolutePath(context, uriString));
                break;
            // Replies with the whole asset as a string, or with "" if the asset is missing or
            // reading fails.
            case "readAppStoreConfig":
                try (InputStream inputStream = context.getAssets().open("app_store_config.json")) {
                    ByteArrayOutputStream content = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    int read;
                    while ((read = inputStream.read(buffer)) != -1) {
                        // The bytes are decoded once, with the default charset, after the whole
                        // file is read, so no character is split between chunks.
                        content.write(buffer, 0, read);
                    }
                    result.success(content.toString());
                } catch (Exception e) {
                    Log.d("shentu", "read app_store_config.json failed:" + e.toString());
                    result.success("");
                }
                break;
            // Same read as for app_store_config.json, but a failure is not logged.
            case "readConfigXml":
                try (InputStream inputStream = context.getAssets().open("config.xml")) {
                    ByteArrayOutputStream content = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    int read;
                    while ((read = inputStream.read(buffer)) != -1)
                        content.write(buffer, 0, read);
                    result.success(content.toString());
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

    /**
     * New-API counterpart of registerWith, with the same order of steps: channel, context,
     * vibration, then the handler.
     */
    @Override
    public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
        channel =
                new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "shentu_flutter_util");
        context = flutterPluginBinding.getApplicationContext();
        setVibration();
        channel.setMethodCallHandler(this);
    }

    /**
     * Only the channel is released; context and vibration stay set on this instance.
     */
    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
        channel = null;
    }

    public static String convertUriToAbsolutePath(Context context, String uriString) {
        Uri uri = Uri.parse(uriString);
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
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                // The cursor is closed whether or not a row was found.
                cursor.close();
            }
        }
        return data;
    }

    /**
     * Sends a broadcast restricted to this app's package, carrying one string extra plus
     * "gameType" "2D". Only "wxShare" uses it.
     */
    private static void startIntent(Context context, String action, String key, String value) {
        Intent intent = new Intent();
        intent.putExtra(key, value);
        intent.putExtra("gameType", "2D");
        intent.setAction(action);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
