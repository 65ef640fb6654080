/*
 * Base for Robolectric tests that open the main Flutter page on a cached engine and then act as
 * that page's Dart side. startMainPage builds the engine, starts the activity with an intent
 * naming the cached engine id, and keeps the controller in mainPage. The instance call reaches the
 * engine's DartExecutor through mainPage, so it needs startMainPage to have run first, and
 * destroyMainPage tears the page down after each test. The static call sends one MethodCall and
 * turns the native Result into a plain value, polling the main looper until that value arrives or
 * the wait runs out.
 */
package com.zalvidor;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;

import androidx.core.content.FileProvider;

import com.zalvidor.main.activity.STMainActivity;
import com.zalvidor.main.flutter.FlutterUtil;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Runs the main page as the router opens it, and plays the Dart side of its channels.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class MainPageTestBase {

    /**
     * The two channel names the tests send on. Each test passes one of them to call.
     */
    static final String NATIVE = "com.zalvidor.shentu/native.to.flutter";
    static final String PLUGIN = "shentu_flutter_util";
    /**
     * NO_ANSWER is compared with == in call, so only this exact object means nothing has come back
     * yet. NOT_IMPLEMENTED is checked with assertEquals, so a native success carrying the same
     * text would also match it.
     */
    static final Object NOT_IMPLEMENTED = "notImplemented";
    static final Object NO_ANSWER = "no answer";

    /**
     * Robolectric's application for the current test. Its shadow records started activities and
     * broadcasts.
     */
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Stays null until startMainPage runs, and destroyMainPage checks for that.
     */
    ActivityController<STMainActivity> mainPage;

    STMainActivity startMainPage() {
        // The engine must be cached before the activity is built, because the intent below names
        // it only by kFlutterEngineId.
        FlutterUtil.buildFlutterEngine(app);
        // setup() takes the activity through create, start and resume.
        mainPage = Robolectric.buildActivity(STMainActivity.class,
                STMainActivity.withCachedEngine(FlutterUtil.kFlutterEngineId).build(app)).setup();
        // Runs the tasks that setup posted to the main looper, so they have finished before a
        // test's first call.
        ShadowLooper.idleMainLooper();
        return mainPage.get();
    }

    /** FileProvider keeps its roots for the process; Robolectric gives each test new folders. */
    @Before
    public void forgetFileProviderRoots() throws ReflectiveOperationException {
        // Reads FileProvider's private static cache. This throws NoSuchFieldException if the
        // library has no field by this name.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void destroyMainPage() {
        // Some tests destroy the page themselves, and the isDestroyed check keeps it from being
        // destroyed twice.
        if (mainPage != null && !mainPage.get().isDestroyed()) {
            mainPage.pause().stop().destroy();
        }
    }

    static boolean logged(String tag, String message) {
        // Matches the whole message exactly, not a substring.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.equals(message));
    }

    /**
     * Registers a bare PackageInfo with the shadow package manager. Package queries then see the
     * app as installed, but it declares no activities.
     */
    void installPackage(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Sends a call from the main page's Dart side and waits for the native answer. */
    Object call(String channel, String method, Object arguments) throws InterruptedException {
        // Throws NullPointerException unless startMainPage has run first.
        return call(mainPage.get().getFlutterEngine().getDartExecutor(), channel, method, arguments);
    }

    /** Sends a call from the Dart side and waits (up to 3 s) for the native answer. */
    static Object call(DartExecutor dart, String channel, String method, Object arguments) throws InterruptedException {
        // A one-element array is used because the anonymous Result can write only to captured,
        // effectively final variables.
        Object[] answer = {NO_ANSWER};
        dart.sendFromDart(channel, new MethodCall(method, arguments),
                new MethodChannel.Result() {
                    @Override
                    public void success(Object result) {
                        answer[0] = result;
                    }

                    @Override
                    public void error(String errorCode, String errorMessage, Object errorDetails) {
                        // The error code and details are dropped, so tests compare errors only as
                        // the text "error " followed by the message.
                        answer[0] = "error " + errorMessage;
                    }

                    @Override
                    public void notImplemented() {
                        answer[0] = NOT_IMPLEMENTED;
                    }
                });
        // A handler that answers synchronously is done after this first idle. The loop covers
        // answers posted from other threads: 30 rounds of 100 ms give about 3 s, after which
        // NO_ANSWER is returned instead of failing.
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < 30 && answer[0] == NO_ANSWER; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        return answer[0];
    }

    /** Waits (up to 20 s) for the next activity that the app starts. */
    Intent nextStartedActivity() throws InterruptedException {
        Intent next = null;
        // 200 rounds of 100 ms give about 20 s. The looper is idled before each check so that
        // starts posted to it are recorded.
        for (int i = 0; i < 200 && next == null; i++) {
            ShadowLooper.idleMainLooper();
            next = shadowOf(app).getNextStartedActivity();
            if (next == null) {
                Thread.sleep(100);
            }
        }
        // Fails the test rather than handing a null intent back to the caller.
        assertNotNull("no activity started", next);
        return next;
    }
}
