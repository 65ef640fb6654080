/*
 * Serves calls from Flutter by switching on the method name and mapping each name to Android work.
 * That work includes package and APK checks, install and uninstall prompts, starting another app's
 * activity, reading an asset or a drawable, analytics events, WeChat and QQ intents, and a one-key
 * phone login. registerWith creates the handler and its channel together. invokeMethod uses the
 * same channel to call into Dart and only logs the outcome. isEmulator, the WeChat delegate, the
 * LoginHelper and the last login Result are instance state shared across calls. bitLibOneKeyLogin
 * depends on initBitLibOneKey having stored the LoginHelper first.
 */
package com.zalvidor.main.flutter;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import cc.quicklogin.sdk.LoginHelper;

import com.shentu.commonlib.utils.AppInfoUtils;
import com.shentu.commonlib.utils.ApplicationUtil;
import com.shentu.commonlib.utils.DeviceUtil;
import com.shentu.commonlib.utils.LogUtil;
import com.zalvidor.main.R;
import com.zalvidor.sdklib.bugly.BuglyDelegate;
import com.zalvidor.sdklib.openinstall.OpenInstallDelegate;
import com.zalvidor.sdklib.third.SDKEvent;
import com.zalvidor.sdklib.third.SDKManager;
import com.zalvidor.sdklib.wechat.WechatDelegate;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Handles calls from Flutter on the "com.zalvidor.shentu/native.to.flutter" channel. Each case should
 * reply through result once; the "exit" and default cases never reply.
 */
public class AndroidToFlutterMethodCall implements MethodChannel.MethodCallHandler {


    private static final String TAG = "AndroidToFlutterMethodC";
    /**
     * Assigned only in registerWith, which is the only way to create an instance because the
     * constructor is private. invokeMethod therefore always has a channel.
     */
    private MethodChannel channel;
    private final Activity activity;
    private WechatDelegate wechatDelegate;

    private AndroidToFlutterMethodCall(Activity activity) {
        this.activity = activity;
    }

    /**
     * When true, initBitLibOneKey does not create the LoginHelper, and bitLibOneKeyLogin replies
     * with resultCode 9999999 at once without touching it. It defaults to false.
     */
    public boolean isEmulator = false;

    public static AndroidToFlutterMethodCall registerWith(Activity activity, BinaryMessenger messenger) {
        AndroidToFlutterMethodCall handler = new AndroidToFlutterMethodCall(activity);
        handler.channel = new MethodChannel(messenger, "com.zalvidor.shentu/native.to.flutter");
        handler.channel.setMethodCallHandler(handler);
        return handler;
    }

    /**
     * Until this is called, wechatHasInstalled and wechatLogin both reply false.
     */
    public void setWechatDelegate(WechatDelegate wechatDelegate) {
        this.wechatDelegate = wechatDelegate;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "isEmulator":
                result.success(isEmulator);
                break;
            case "getUuidForDevice":
                result.success(DeviceUtil.getDeviceId(activity));
                break;
            case "checkAppInstalled":
                // The argument is the bare package name string, not a map.
                String packageName = call.arguments.toString();
                if (TextUtils.isEmpty(packageName)) {
                    result.success(false);
                    return;
                }
                PackageInfo packageInfo = null;
                // getPackageInfo throws NameNotFoundException for a package that is not installed,
                // so the catch below is the "not installed" path.
                try {
                    packageInfo = activity.getPackageManager().getPackageInfo(packageName, 0);
                } catch (Exception e) {
                    LogUtil.print(TAG, "onMethodCall: checkAppInstalled---->" + packageName + "   not exists!!!!");
                    result.success(false);
                    return;
                }

                LogUtil.print(TAG, "onMethodCall: checkAppInstalled---->" + packageName + "   packageInfo---->" + packageInfo);
                result.success(packageInfo != null);
                break;
            case "isApkFileCanInstall":
                // Expects a map with packageName and filePath. The reply is true only when the
                // file parses as an APK whose package name equals packageName exactly. For
                // example, an archive declaring "com.a.b" with packageName "com.a.b" gives true,
                // while a null packageName never matches.
                String expectedPackageName = call.argument("packageName");
                String filePath = call.argument("filePath");
                if (TextUtils.isEmpty(filePath)) {
                    result.success(false);
                    return;
                }
                PackageInfo archiveInfo = null;
                try {
                    // getPackageArchiveInfo returns null for a file that is not a parseable APK,
                    // which leads to false below.
                    archiveInfo = activity.getPackageManager().getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
                    if (archiveInfo != null) {
                        LogUtil.print(TAG, "onMethodCall: isApkFileCanInstall---->" + archiveInfo.packageName + " nameEquals--->" + TextUtils.equals(archiveInfo.packageName, expectedPackageName));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // After an exception this replies false, and only once.
                    result.success(false);
                    return;
                }
                result.success(archiveInfo != null && TextUtils.equals(archiveInfo.packageName, expectedPackageName));
                break;
            case "installApp":
                String apkFilePath = call.arguments.toString();
                File apkPackage = new File(apkFilePath);
                if (apkPackage.exists()) {
                    Uri uri = null;

                    // FileProvider is used only above M, that is from API 24. API 23 and lower get
                    // a plain file URI here.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                        uri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", apkPackage);
                    } else {
                        uri = Uri.fromFile(apkPackage);
                    }
                    ApplicationUtil.installApk(activity, uri);
                    // True is sent right after installApk returns, so it reports that the file
                    // existed, not the outcome of the install.
                    result.success(true);
                } else {
                    result.success(false);
                }
                break;
            case "uninstallApp":
                String uninstallPackageName = call.arguments.toString();
                if (TextUtils.isEmpty(uninstallPackageName)) {
                    result.success(false);
                    return;
                }
                try {
                    // Used only to confirm that the package exists. A missing package replies
                    // false without opening the uninstall prompt.
                    activity.getPackageManager().getPackageInfo(uninstallPackageName, 0);

                } catch (Exception e) {
                    LogUtil.print(TAG, "onMethodCall: uninstallApp---->" + uninstallPackageName + "   not exists!!!!");
                    result.success(false);
                    return;
                }
                Uri packageURI = Uri.fromParts("package", uninstallPackageName, null);
                Intent deleteIntent = new Intent(Intent.ACTION_DELETE, packageURI);
                // ACTION_DELETE opens the system uninstall prompt. True means the prompt was
                // started, and the user can still cancel.
                activity.startActivity(deleteIntent);
                result.success(true);
                break;
            case "open3DGame":
                // Starts a fixed splash activity inside the given package. The account data is
                // passed as the "accountInfo" extra. The reply is true once the activity is started.
                String gamePackageName = call.argument("packageName");
                String accountInfo = call.argument("gameData");
                Intent gameIntent = new Intent(Intent.ACTION_MAIN);
                // NEW_TASK is needed because the target activity belongs to another app and starts
                // in its own task.
                gameIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

                ComponentName gameComponent = new ComponentName(gamePackageName, "com.zalvidor.splash.STSplashActivity");
                gameIntent.setComponent(gameComponent);
                gameIntent.putExtra("accountInfo", accountInfo);
                LogUtil.print(TAG, "onMethodCall: open3DGame---->" + gamePackageName + "   accountInfo---->" + accountInfo);
                activity.startActivity(gameIntent);
                result.success(true);
                break;
            case "getSTJsonData":
                try {
                    // Reads the whole st.json asset into memory in 1 KB chunks. toString decodes
                    // the bytes with the platform default charset. Any failure, such as a missing
                    // asset, replies with an empty string.
                    InputStream inputStream = activity.getAssets().open("st.json");
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    byte[] buff = new byte[1024];
                    while (true) {
                        int len = inputStream.read(buff);
                        if (len == -1) {
                            break;
                        }
                        outputStream.write(buff, 0, len);
                    }
                    inputStream.close();
                    // Replying before the close is harmless, because closing a
                    // ByteArrayOutputStream has no effect.
                    result.success(outputStream.toString());
                    outputStream.close();
                } catch (Exception e) {
                    result.success("");
                }
                break;
            case "reportLogin":
                String account = call.arguments.toString();
                // The account string is forwarded as a LOGIN event. The empty-string reply only
                // acknowledges the call.
                SDKManager.getInstance().onEvent(activity, SDKEvent.LOGIN, account);
                result.success("");
                break;
            case "reportRegister":
                String registerAccount = call.arguments.toString();
                SDKManager.getInstance().onEvent(activity, SDKEvent.REGISTER, registerAccount);
                result.success("");
                break;
            case "getGameLoginPwd":
                result.success("");
                break;
            case "initThirdSDK":
                LogUtil.print(TAG, "onMethodCall: java init Third SDK");
                BuglyDelegate.init(activity, "YOUR_BUGLY_APP_ID");
                result.success("");
                break;
            case "initWechat":
                String wechatAppId = call.arguments.toString();
                // Does not use the WeChat delegate. It sends a broadcast with action "initWechat",
                // the app id under "data" and "gameType" set to "2D", and leaves the setup to
                // whichever receiver handles that action.
                startIntent(activity, "initWechat", "data", wechatAppId);
                result.success("");
                break;
            case "wechatHasInstalled":
                if (wechatDelegate == null) {
                    result.success(false);
                    return;
                }
                boolean ret = wechatDelegate.isWXAppInstalled();
                result.success(ret);
                break;
            case "wechatLogin":
                if (wechatDelegate != null) {
                    wechatDelegate.signIn();
                    result.success(true);
                } else {
                    result.success(false);
                }
                break;
            case "getHumeChannel":
                try {
                    // Looks for a field named humeSDKChannel on the runtime Application subclass.
                    // getDeclaredFields skips inherited fields, so a field declared on a
                    // superclass is not found and the reply is "".
                    Application humeApplication = activity.getApplication();
                    Class clazz = humeApplication.getClass();
                    LogUtil.print(TAG, "onMethodCall: class------>" + clazz);
                    Field[] fields = clazz.getDeclaredFields();
                    for (Field field : fields) {
                        if (TextUtils.equals(field.getName(), "humeSDKChannel")) {
                            // setAccessible lets a private field be read. A field whose value is
                            // null is passed over, and the loop continues.
                            field.setAccessible(true);
                            Object obj = field.get(humeApplication);
                            LogUtil.print(TAG, "onMethodCall: humeSDKChannel field find result--->" + obj);
                            if (obj != null) {
                                result.success(obj.toString());
                                return;
                            }
                        }
                    }
                    result.success("");
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    result.success("");
                }
                break;
            case "getInviteIcon":
                try {
                    // The cast throws ClassCastException when the icon is not a BitmapDrawable,
                    // for example a vector. The broad catch then replies with an empty byte array.
                    Drawable drawable = activity.getResources().getDrawable(R.drawable.icon);
                    Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                    if (bitmap != null) {
                        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                        // PNG is lossless, so the quality value 100 has no effect on the output.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                        LogUtil.print(TAG, "getInviteIcon: ------>" + Arrays.toString(outputStream.toByteArray()));
                        result.success(outputStream.toByteArray());
                    } else {
                        LogUtil.print(TAG, "getInviteIcon: ------> byte 0");
                        result.success(new byte[0]);
                    }
                } catch (Exception e) {
                    LogUtil.print(TAG, "getInviteIcon: ------> error byte 0");
                    result.success(new byte[0]);
                }
                break;
            case "getOpenInstallChannel":
                // Looks up the delegate by the string key "OpenInstallDelegate". If none is
                // registered it replies "". Otherwise the reply comes later, when getInstall
                // invokes result::success.
                OpenInstallDelegate openInstallDelegate = (OpenInstallDelegate) SDKManager.getInstance().findDelegateByKey("OpenInstallDelegate");
                if (openInstallDelegate == null) {
                    result.success("");
                    return;
                }
                openInstallDelegate.getInstall(result::success);
                break;
            case "exit":
                LogUtil.print("FlutterUtil", "exit from flutter");
                // Destroys the cached engine before the process ends. System.exit returns only by
                // throwing, for example a SecurityException, which is logged here.
                FlutterUtil.destroyFlutterEngine();
                try {
                    System.exit(0);
                } catch (Exception e) {
                    LogUtil.printExceptionInfo(e);
                }
                break;
            case "getExternalStorageDirectory":
                // getExternalFilesDir returns null when shared storage is unavailable, and the
                // reply is then an empty string.
                File externalFilesDir = activity.getExternalFilesDir(null);
                result.success(externalFilesDir == null ? "" : externalFilesDir.toString());
                break;
            case "initBitLibOneKey":
                // The LoginHelper is kept in a field for bitLibOneKeyLogin. On an emulator the
                // field is left as it was, and the reply is "" in both cases.
                String appId = call.arguments.toString();
                if (!isEmulator){
                    loginHelper = LoginHelper.init(activity, appId);
                }
                result.success("");
                break;
            case "joinQQGroup":
                result.success(joinQQGroup(call.arguments.toString()));
                break;
            case "openQQ":
                // Replies false without starting anything unless QQ or TIM is installed.
                if (!AppInfoUtils.QQInstalled(activity.getApplication()) && !AppInfoUtils.QQTimInstalled(activity.getApplication())) {
                    result.success(false);
                    break;
                }
                String url = call.arguments.toString();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setAction(Intent.ACTION_VIEW);
                activity.startActivity(intent);
                result.success(true);
                break;
            case "bitLibOneKeyLogin":
                if (isEmulator) {
                    Map<String, Object> map = new HashMap<>();
                    // This is the same resultCode that the catch below sends.
                    map.put("resultCode", 9999999);
                    result.success(map);
                    return;
                }
                try {
                    // The callback may run off the main thread. The reply is posted with
                    // runOnUiThread because Flutter requires Result methods to be called on the
                    // platform thread.
                    loginHelper.getAccessCode(info -> {
                        //获取登录SDK结果
                        LogUtil.print(TAG, "onMethodCall: bitLibOneKeyLogin result----> " + String.valueOf(info));
                        activity.runOnUiThread(() -> {
                            Map<String, Object> map = new HashMap<>();
                            map.put("resultCode", info.getResultCode());
                            map.put("msg", info.getMsg());
                            map.put("operatorType", info.getOperatorType());
                            map.put("accessCode", info.getAccessCode());
                            map.put("authCode", info.getAuthCode());
                            map.put("traceId", info.getTraceId());
                            map.put("mobile", info.getMobile());
                            // Prevents a second reply on the same Result. For example, if the
                            // callback fires twice for one call, the first run sends the map and
                            // stores result, and the second run sees the same reference and skips.
                            // A new call brings a new Result, so it replies once.
                            if (oneKeyLoginResult != result) {
                                result.success(map);
                                oneKeyLoginResult = result;
                            }
                        });
                    }, 8000);
                } catch (Exception e) {
                    // If initBitLibOneKey never ran, loginHelper is null and the resulting
                    // NullPointerException also ends here.
                    LogUtil.print(TAG, e.toString());
                    Map<String, Object> map = new HashMap<>();
                    map.put("resultCode", 9999999);
                    result.success(map);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Holds the Result most recently answered by the one-key login callback, for comparison on
     * later callbacks.
     */
    private MethodChannel.Result oneKeyLoginResult;
    private LoginHelper loginHelper;

    /**
     * Sends an implicit broadcast carrying the given key and value, plus a fixed "gameType" extra
     * of "2D".
     */
    private static void startIntent(Context context, String action, String key, String value) {
        Intent intent = new Intent();
        intent.putExtra(key, value);
        intent.setAction(action);
        intent.putExtra("gameType", "2D");
        context.sendBroadcast(intent);
    }

    /**
     * Calls the Dart side with a string map. arguments must be non-null because it is logged
     * through toString. The callback only logs success, error or notImplemented, so the caller
     * gets nothing back.
     */
    public void invokeMethod(String method, Map<String, String> arguments) {
        LogUtil.print(TAG, method + "|" + arguments.toString());
        channel.invokeMethod(method, arguments, new MethodChannel.Result() {
            @Override
            public void success(@Nullable Object result) {
                Log.d("flutter", "invokeMethod: success");
            }

            @Override
            public void error(String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails) {
                Log.d("flutter", "invokeMethod: error");
            }

            @Override
            public void notImplemented() {
                Log.d("flutter", "invokeMethod: notImplemented");
            }
        });
    }

    /**
     * Returns true once the intent is started. Returns false when starting it throws, for example
     * ActivityNotFoundException when no app handles the scheme.
     */
    public boolean joinQQGroup(String key) {
        Intent intent = new Intent();
        // The key is appended as the final "k" value inside the already percent-encoded inner url.
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        try {
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            // 未安装手Q或安装的版本不支持
            return false;
        }
    }
}
