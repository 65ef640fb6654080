/*
 * Hosts the Flutter UI and turns broadcasts from the Flutter side into native work: launching the
 * game activity, reporting registration, upgrading the app, WeChat sharing and login, and one-key
 * login callbacks. onCreate initialises SDKManager, starts Dart on the cached or activity-owned
 * engine, and binds AndroidToFlutterMethodCall to that engine's executor. It then registers two
 * receivers that only this app can reach, plus an EventBus subscription, and onDestroy undoes all
 * three. Results go back to Dart through androidToFlutterMethodCall. A MainEvent supplies the
 * emulator flag that is passed on to the game.
 */
package com.zalvidor.main.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.shentu.commonlib.manager.STPermissionManager;
import com.shentu.commonlib.utils.DeviceUtil;
import com.shentu.commonlib.utils.LogUtil;
import com.shentu.commonlib.utils.WechatUtil;
import com.zalvidor.main.R;
import com.zalvidor.main.flutter.AndroidToFlutterMethodCall;
import com.zalvidor.main.flutter.FlutterUtil;
import com.zalvidor.main.manager.AppUpdateManager;
import com.zalvidor.sdklib.event.MainEvent;
import com.zalvidor.sdklib.third.SDKEvent;
import com.zalvidor.sdklib.third.SDKManager;
import com.zalvidor.sdklib.wechat.WechatDelegate;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.util.GeneratedPluginRegister;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class STMainActivity extends FlutterActivity {
    private static final String TAG = "STMainActivity";
    private STPermissionManager     permissionManager;

    /**
     * Created lazily by initWechat on the first initWechat or wxShare broadcast and null until
     * then.
     */
    private WechatDelegate wechatDelegate;
    private FlutterToGameReceiver flutterReceiver;
    private WechatReceiver wxReceiver;
    private AndroidToFlutterMethodCall androidToFlutterMethodCall;
    /**
     * Stays false until a MainEvent of type 1 arrives, so a game launched before that event
     * receives false.
     */
    private boolean        isEmulator = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.print(TAG, "onCreate: ");
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Only API 21 and newer can set the navigation bar colour.
            getWindow().setNavigationBarColor(Color.parseColor("#141414"));
        }
        SDKManager.getInstance().startInit(this);
        // Must come before the receivers are registered, because initWechat and the login
        // callbacks use androidToFlutterMethodCall.
        registerFlutterPlugin();
        registerFlutterReceiver();
        registerWechatReceiver();
        finishRequestPermission();
        // Registered last, after androidToFlutterMethodCall exists, because handleEvent writes
        // into it.
        EventBus.getDefault().register(this);
    }

    private void registerFlutterPlugin() {
        FlutterEngine      flutterEngine;
        // A cached engine is preferred over the activity's own. Either way, the default Dart
        // entrypoint is started explicitly below.
        if (FlutterUtil.hasCachedEngine()){
            flutterEngine = FlutterUtil.getCachedEngine();
        }else {
            flutterEngine = getFlutterEngine();
        }
        flutterEngine.getDartExecutor().executeDartEntrypoint(DartExecutor.DartEntrypoint.createDefault());
        // Bound to the same executor that just started Dart, so native-to-Dart calls reach that
        // running code.
        androidToFlutterMethodCall = AndroidToFlutterMethodCall.registerWith(this, flutterEngine.getDartExecutor());
    }

    private void registerWechatReceiver(){
        IntentFilter intentFilter = new IntentFilter();
        // WechatReceiver compares against these same literals, so both places must change
        // together.
        intentFilter.addAction("com.zalvidor.shentu.wechat.auth");
        intentFilter.addAction("com.zalvidor.shentu.wechat.share");
        intentFilter.addAction("com.zalvidor.shentu.wechat.pay");
        wxReceiver = new WechatReceiver();
        registerInternalReceiver(wxReceiver, intentFilter);
    }

    private void registerInternalReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // From API 33 the flag keeps the receiver private to the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Before API 33 only apps signed like this one hold this permission, so other apps'
            // broadcasts don't reach the receiver.
            registerReceiver(receiver, filter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    private void registerFlutterReceiver() {
        flutterReceiver = new FlutterToGameReceiver();
        // These action names must match the cases FlutterToGameReceiver switches on, or a
        // broadcast is never delivered.
        IntentFilter myIntentFilter = new IntentFilter();
        // 加载消息过滤
        myIntentFilter.addAction("jumpToGame");
        myIntentFilter.addAction("umengReg");
        myIntentFilter.addAction("upgradeApp");
        myIntentFilter.addAction("wxShare");
        myIntentFilter.addAction("umengOneKeyLogin");
        myIntentFilter.addAction("umengLoginCallBack");
        myIntentFilter.addAction("initWechat");
        myIntentFilter.addAction("wechatLogin");
        registerInternalReceiver(flutterReceiver, myIntentFilter);

    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(MainEvent event) {
        // Only type 1 carries the emulator flag, and other types are ignored. ThreadMode.MAIN
        // delivers on the UI thread, the same thread jumpToGame reads the field on.
        if (event.getType() == 1) {
            LogUtil.print(TAG, "is emulator " + event.isEmulator());
            isEmulator = event.isEmulator();
            androidToFlutterMethodCall.isEmulator = isEmulator;
        }
    }

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        // Generated plugins are registered only on an engine the activity owns; a cached engine is
        // left as it is.
        if (!FlutterUtil.hasCachedEngine()) {
            GeneratedPluginRegister.registerGeneratedPlugins(flutterEngine);
        }
    }

    /**
     * Both builders target this subclass, so intents made with them launch STMainActivity instead
     * of a plain FlutterActivity.
     */
    public static NewEngineIntentBuilder withNewEngine() {
        return new NewEngineIntentBuilder(STMainActivity.class);
    }

    public static CachedEngineIntentBuilder withCachedEngine(String cachedEngineId){
        return new CachedEngineIntentBuilder(STMainActivity.class, cachedEngineId);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroys the shared cached engine together with this activity.
        if (FlutterUtil.hasCachedEngine()){
            FlutterUtil.destroyFlutterEngine();
        }
        // Balances the two registrations made in onCreate; unregistering a receiver that was never
        // registered would throw.
        unregisterReceiver(flutterReceiver);
        unregisterReceiver(wxReceiver);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passed on to SDKManager after the Flutter base class handles it, so the SDK's own
        // permission requests get their answers.
        SDKManager.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.print(TAG, "STMainActivity onResume");
        // SDKManager hears about resume and pause for this activity from these two hooks.
        SDKManager.getInstance().onActivityResume(this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.print(TAG, "STMainActivity onPause");
        SDKManager.getInstance().onActivityPause(this);
    }


    /**
     * The empty body without a super call means FlutterActivity's leave-hint handling never runs.
     */
    @Override
    public void onUserLeaveHint() {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    private void jumpToGame(String jsonData, Bundle extras) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The process name is the package name unless a custom process is set. It forms
                // the implicit action "<process>.subprocess.STGameActivity", which the game
                // activity must declare in an intent filter.
                String packageName = getApplicationContext().getApplicationInfo().processName;
                LogUtil.print(TAG, "gameActivity = " + packageName + ".subprocess.STGameActivity");
                Intent intent = new Intent(packageName + ".subprocess.STGameActivity");
                // Copies every broadcast extra, including gameType and jsonData, then adds
                // isEmulator and deviceId on top.
                intent.putExtras(extras);
                intent.putExtra("jsonData", jsonData);
                intent.putExtra("isEmulator", isEmulator);
                intent.putExtra("deviceId", DeviceUtil.getDeviceId(getContext()));
                // setFlags replaces any flags the intent had with FLAG_ACTIVITY_NEW_TASK alone.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
    }

    private void umengReg(String userId) {
        runOnUiThread(() -> SDKManager.getInstance().onEvent(this, SDKEvent.REGISTER, userId));
    }

    private void upgradeApp(String url, int version, int promoterId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppUpdateManager.getInstance().updateApp(STMainActivity.this, url, version, promoterId);
            }
        });
    }

    private void initWechat(String data) {
        // Only the first app id takes effect. Later initWechat broadcasts with a different id are
        // ignored.
        if (wechatDelegate == null) {
            wechatDelegate = new WechatDelegate();
            wechatDelegate.init(this, data);
            WechatUtil.appId = data;
            // The Flutter bridge gets the same delegate, so calls made from Dart use this
            // initialised instance.
            androidToFlutterMethodCall.setWechatDelegate(wechatDelegate);
        }
    }

    private void wxShare(String data) {
        try {
            LogUtil.print(TAG, data);
            // Expects type, sceneType and, if WeChat isn't initialised yet, wxAppId, plus the
            // fields for the type. For example {"type":1,"sceneType":0,"text":"hi"} shares the
            // text "hi".
            JSONObject json = new JSONObject(data);
            int type = json.getInt("type");
            int sceneType = json.getInt("sceneType");
            if (wechatDelegate == null) {
                initWechat(json.getString("wxAppId"));
            }
            // Stops without reporting anything back when WeChat isn't installed.
            if (!wechatDelegate.isWXAppInstalled()) return;
            if (type == 0) {
                String url = json.getString("url");
                String title = json.getString("title");
                String desc = json.getString("desc");
                wechatDelegate.shareWebpage(sceneType, url, title, desc, R.drawable.wxshare);
            } else if (type == 1) {
                String text = json.getString("text");
                wechatDelegate.shareText(sceneType, text);
            } else if (type == 2) {
                String path = json.getString("path");
                wechatDelegate.shareCapture(sceneType, path);
            }
        } catch (Exception e) {
            // A malformed JSON string, a missing key or an unknown failure is only logged, and
            // Dart gets no reply.
            LogUtil.print(TAG, e.toString());
        }
    }

    public void wechatAuthLogin(Bundle extras) {
        Map<String, String> res = wechatDelegate.onAuthResponse(extras);
        // The code is parsed to int and back to a string, so "0" stays "0" and a non-numeric code
        // throws NumberFormatException.
        int code = Integer.parseInt(res.get("code"));
        String authCode = res.get("auth");

        Map<String, String> data = new HashMap<>(2);
        data.put("code", String.valueOf(code));
        data.put("authCode", authCode);

        // Dart receives the method WechatLoginCallBack with the keys code and authCode.
        androidToFlutterMethodCall.invokeMethod("WechatLoginCallBack", data);
    }

    public void initUmengOneKeyLogin() {}

    private void umengOneKeyLogin(String data) {
    }

    private void finishRequestPermission() {}

    private void umengOneKeyLoginCallBack(String token, String appkey, String callBackFunctionName) {
        // The callback is dropped if the bridge isn't set. The Dart method name comes from the
        // broadcast itself.
        if (androidToFlutterMethodCall != null) {
            Map<String, String> data = new HashMap<>(2);
            data.put("token", token);
            data.put("appkey", appkey);
            androidToFlutterMethodCall.invokeMethod(callBackFunctionName, data);
        }
    }

    private class WechatReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            // A broadcast without extras is ignored for all three actions.
            if (extras == null) return;
            String action = intent.getAction();
            LogUtil.print(TAG, "WechatReceiver  action = " + action);
            // Pay results are only logged, and nothing is passed on to Dart.
            if ("com.zalvidor.shentu.wechat.pay".equals(action)) {
                LogUtil.print(TAG, "WechatDelegate pay");
            } else if ("com.zalvidor.shentu.wechat.auth".equals(action)) {
                LogUtil.print(TAG, "WechatDelegate wechat_auth");
                wechatAuthLogin(extras);
            } else if ("com.zalvidor.shentu.wechat.share".equals(action)) {
                boolean res = extras.getBoolean("wechat_share");
                LogUtil.print(TAG, "wechat share :" +res);
            }
        }
    }

    class FlutterToGameReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String gameType = intent.getStringExtra("gameType");
            LogUtil.print(TAG, "action = " + action + " gameType = " + gameType);
            // Only a gameType of exactly "2D" is handled; a missing gameType is null and returns
            // here too.
            if (!TextUtils.equals(gameType, "2D")) return;
            switch (action) {
                case "jumpToGame":
                    String jsonData = intent.getStringExtra("jsonData");
                    jumpToGame(jsonData, intent.getExtras());
                    break;
                case "umengReg":
                    String userId = intent.getStringExtra("userId");
                    umengReg(userId);
                    break;
                case "upgradeApp":
                    String url = intent.getStringExtra("url");
                    // A missing version or promoterId defaults to 0.
                    int version = intent.getIntExtra("version", 0);
                    int promoterId = intent.getIntExtra("promoterId", 0);
                    upgradeApp(url, version, promoterId);
                    break;
                case "initWechat":
                    String appId = intent.getStringExtra("data");
                    initWechat(appId);
                    break;
                case "initUmengOneKeyLogin":
                    initUmengOneKeyLogin();
                    break;
                case "umengOneKeyLogin":
                    String loginData = intent.getStringExtra("data");
                    umengOneKeyLogin(loginData);
                    break;
                case "umengLoginCallBack":
                    String token = intent.getStringExtra("token");
                    String appKey = intent.getStringExtra("appKey");
                    String callBackFunctionName = intent.getStringExtra("callbackFunctionName");
                    umengOneKeyLoginCallBack(token, appKey, callBackFunctionName);
                    break;
                case "wxShare":
                    String shareData = intent.getStringExtra("data");
                    wxShare(shareData);
                    break;
            }
        }
    }
}
