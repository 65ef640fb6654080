/*
 * Keeps the SDK delegates in an insertion-ordered map that startInit fills. The lifecycle and
 * event methods copy the delegates under the lock, then call each one outside it in the order they
 * were added. startInit has to run first; before it, those calls reach no delegate.
 * findDelegateByKey looks delegates up by their simple class name.
 */
package com.zalvidor.sdklib.third;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.shentu.commonlib.utils.LogUtil;
import com.zalvidor.sdklib.event.MainEvent;
import com.zalvidor.sdklib.openinstall.OpenInstallDelegate;
import com.zalvidor.sdklib.yidun.YidunDelegate;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Starts the app's SDK delegates and hands the app's lifecycle and events on to each of them.
 */
public class SDKManager {

    private static final String TAG = "SDKManager";
    private static final SDKManager INSTANCE = new SDKManager();

    /**
     * Keys are simple class names, "OpenInstallDelegate" and "YidunDelegate", which is what
     * findDelegateByKey callers pass.
     */
    private final Map<String, SDKDelegate> delegates = new LinkedHashMap<>();

    public static SDKManager getInstance() {
        return INSTANCE;
    }

    /**
     * Creates and starts the delegates for the main page, then checks off the main thread whether
     * this is an emulator and posts the answer as MainEvent type 1 from the main thread, once the
     * calling activity's onCreate (which registers for it) is over.
     */
    public synchronized void startInit(Activity activity) {
        // Clearing first means a second startInit replaces the delegates instead of keeping the
        // old ones beside the new; the new ones are started again.
        delegates.clear();
        for (SDKDelegate delegate : new SDKDelegate[]{new OpenInstallDelegate(), new YidunDelegate()}) {
            // Each delegate is stored before its start runs; OpenInstall comes first, then Yidun.
            delegates.put(delegate.getClass().getSimpleName(), delegate);
            delegate.start(activity);
        }
        // The handler is bound to the main looper, not to the calling thread, so the post lands on
        // the main thread from wherever startInit was called.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            MainEvent event = new MainEvent(1, isEmulator());
            mainHandler.post(() -> EventBus.getDefault().post(event));
        }).start();
    }

    /**
     * True as soon as any one Build property matches an emulator pattern; for example, HARDWARE
     * "ranchu" alone is enough. A device that matches none of them counts as real.
     */
    private static boolean isEmulator() {
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.HARDWARE.equals("goldfish")
                || Build.HARDWARE.equals("ranchu")
                || Build.PRODUCT.startsWith("sdk")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"));
    }

    public synchronized SDKDelegate findDelegateByKey(String key) {
        return delegates.get(key);
    }

    /**
     * Returns a snapshot array, so delegate callbacks run without the manager's lock, and a
     * concurrent startInit cannot change the array that is being iterated.
     */
    private synchronized SDKDelegate[] delegates() {
        return delegates.values().toArray(new SDKDelegate[0]);
    }

    public void onActivityResume(Activity activity) {
        for (SDKDelegate delegate : delegates()) {
            delegate.onActivityResume(activity);
        }
    }

    public void onActivityPause(Activity activity) {
        for (SDKDelegate delegate : delegates()) {
            delegate.onActivityPause(activity);
        }
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        for (SDKDelegate delegate : delegates()) {
            delegate.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        }
    }

    public void onEvent(Context context, SDKEvent event, String... params) {
        // Params are joined by Arrays.toString, so LOGIN with one param logs "onEvent LOGIN
        // [{"uid":1}]", the text GameTest checks; every delegate then gets the same params
        // unchanged.
        LogUtil.print(TAG, "onEvent " + event + " " + Arrays.toString(params));
        for (SDKDelegate delegate : delegates()) {
            delegate.onEvent(context, event, params);
        }
    }
}
