/*
 * Sends each method of the main page's native channel through call, then checks the answer
 * together with the effect the test can see: log lines, clipboard data, SIM state, emulator state
 * and the intents that were started.
 */
package com.zalvidor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.tencent.bugly.crashreport.CrashReport;
import com.zalvidor.sdklib.event.MainEvent;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

public class NativeChannelTest extends MainPageTestBase {

    @Test
    public void reportLoginAndRegisterReachTheDelegates() throws Exception {
        // Both reports answer an empty string. They log under the SDKManager tag as "onEvent"
        // followed by the event name and the argument in brackets.
        startMainPage();
        assertEquals("", call(NATIVE, "reportLogin", "player1"));
        assertTrue(logged("SDKManager", "onEvent LOGIN [player1]"));
        assertEquals("", call(NATIVE, "reportRegister", "player2"));
        assertTrue(logged("SDKManager", "onEvent REGISTER [player2]"));
        // Only the register report also logs under the OpenInstall tag.
        assertTrue(logged("OpenInstall", "reportRegister"));
    }

    @Test
    public void openInstallChannelComesFromTheDownloadPage() throws Exception {
        startMainPage();
        // With an empty clipboard the channel answers "". After a plain-text clip with a
        // channelCode field is set, that field's value comes back.
        assertEquals("", call(NATIVE, "getOpenInstallChannel", null));
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("openinstall", "{\"channelCode\":\"ch42\",\"promoter\":7}"));
        assertEquals("ch42", call(NATIVE, "getOpenInstallChannel", null));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void oneKeyLoginAnswersFromTheSim() throws Exception {
        // The SIM is set up before the page starts. Later changes still count, because the state
        // is read again on each login call.
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimOperatorName("China Mobile");
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        startMainPage();
        // Before initBitLibOneKey, the login answers with result code 9999999.
        assertEquals(9999999, ((Map<String, Object>) call(NATIVE, "bitLibOneKeyLogin", null)).get("resultCode"));
        assertEquals("", call(NATIVE, "initBitLibOneKey", "appId"));
        Map<String, Object> ready = (Map<String, Object>) call(NATIVE, "bitLibOneKeyLogin", null);
        assertEquals(0, ready.get("resultCode"));
        assertEquals("China Mobile", ready.get("operatorType"));
        // 36 is the length of a UUID's text form, which the login helper gives as the access code.
        assertEquals(36, ready.get("accessCode").toString().length());

        // Once the SIM is absent, the same call answers result code 1 and a null access code.
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        Map<String, Object> noSim = (Map<String, Object>) call(NATIVE, "bitLibOneKeyLogin", null);
        assertEquals(1, noSim.get("resultCode"));
        assertNull(noSim.get("accessCode"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void emulatorCheckDisablesOneKeyLogin() throws Exception {
        // The fingerprint is set before startMainPage so the emulator check run at startup sees
        // it.
        ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86:11/RSR1/1:userdebug/dev-keys");
        startMainPage();
        // Polls up to 30 times, sleeping 100 ms between tries, because the answer may turn true
        // only after the page has started.
        for (int i = 0; i < 30 && !Boolean.TRUE.equals(call(NATIVE, "isEmulator", null)); i++) {
            Thread.sleep(100);
        }
        assertEquals(true, call(NATIVE, "isEmulator", null));
        call(NATIVE, "initBitLibOneKey", "appId");
        // With the device flagged as an emulator, the login still answers 9999999 even after init.
        assertEquals(9999999, ((Map<String, Object>) call(NATIVE, "bitLibOneKeyLogin", null)).get("resultCode"));
    }

    @Test
    public void isEmulatorFollowsMainEvent() throws Exception {
        startMainPage();
        // Gives the startup check time to finish before the first reading.
        Thread.sleep(300);
        assertEquals(false, call(NATIVE, "isEmulator", null));
        // A MainEvent with 1 and true turns the answer true. A later MainEvent with 2 and false
        // leaves it true.
        EventBus.getDefault().post(new MainEvent(1, true));
        ShadowLooper.idleMainLooper();
        assertEquals(true, call(NATIVE, "isEmulator", null));
        EventBus.getDefault().post(new MainEvent(2, false));
        ShadowLooper.idleMainLooper();
        assertEquals(true, call(NATIVE, "isEmulator", null));
    }

    @Test
    public void initThirdSdkStartsBugly() throws Exception {
        // Points the crash reporter's server at a local address before initThirdSDK starts it.
        CrashReport.setServerUrl("http://127.0.0.1:9/");
        startMainPage();
        assertEquals("", call(NATIVE, "initThirdSDK", null));
    }

    @Test
    public void assetsIconAndStorage() throws Exception {
        startMainPage();
        try (InputStream in = app.getAssets().open("st.json")) {
            // getSTJsonData answers the st.json asset text unchanged.
            assertEquals(new String(in.readAllBytes(), StandardCharsets.UTF_8), call(NATIVE, "getSTJsonData", null));
        }
        byte[] icon = (byte[]) call(NATIVE, "getInviteIcon", null);
        // The first four bytes are the PNG file signature, so the icon comes back as encoded PNG
        // bytes.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(icon, 4));
        assertEquals(app.getExternalFilesDir(null).toString(), call(NATIVE, "getExternalStorageDirectory", null));
        // When the external storage state is unknown, the directory answer becomes "".
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNKNOWN);
        assertEquals("", call(NATIVE, "getExternalStorageDirectory", null));
        assertEquals("", call(NATIVE, "getHumeChannel", null));
    }

    @Test
    public void packagesAreCheckedInstalledAndRemoved() throws Exception {
        startMainPage();
        // The app's own package counts as installed. Both a missing name and an empty name answer
        // false.
        assertEquals(true, call(NATIVE, "checkAppInstalled", app.getPackageName()));
        assertEquals(false, call(NATIVE, "checkAppInstalled", "com.example.missing"));
        assertEquals(false, call(NATIVE, "checkAppInstalled", ""));

        // Uninstalling a missing package answers false. An installed one answers true and starts
        // ACTION_DELETE with a "package:" URI.
        assertEquals(false, call(NATIVE, "uninstallApp", "com.example.missing"));
        assertEquals(true, call(NATIVE, "uninstallApp", app.getPackageName()));
        Intent delete = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:" + app.getPackageName(), delete.getDataString());

        File apk = new File(app.getExternalFilesDir(null), "game.apk");
        // installApp answers false until the file exists. After that it hands the installer a
        // content URI built by FileProvider under its downloads root.
        assertEquals(false, call(NATIVE, "installApp", apk.getPath()));
        assertTrue(apk.createNewFile());
        assertEquals(true, call(NATIVE, "installApp", apk.getPath()));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("content://com.zalvidor.shentu.provider/downloads/game.apk", install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void apkFileIsCheckedAgainstItsPackage() throws Exception {
        startMainPage();
        // The relative path resolves against the working directory. The test expects this built
        // resource package to carry com.zalvidor.shentu as its package name, so only that name
        // matches.
        String apk = new File("target/android/resources.ap_").getAbsolutePath();
        assertEquals(true, call(NATIVE, "isApkFileCanInstall", Map.of("packageName", "com.zalvidor.shentu", "filePath", apk)));
        assertEquals(false, call(NATIVE, "isApkFileCanInstall", Map.of("packageName", "com.example.other", "filePath", apk)));
        assertEquals(false, call(NATIVE, "isApkFileCanInstall", Map.of("packageName", "com.zalvidor.shentu", "filePath", "")));
    }

    @Test
    public void open3DGameStartsTheGamesSplash() throws Exception {
        startMainPage();
        // The game's STSplashActivity is started in the named package, and gameData is passed on
        // as the accountInfo extra.
        assertEquals(true, call(NATIVE, "open3DGame", Map.of("packageName", "com.zalvidor.game3d", "gameData", "{\"uid\":1}")));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.zalvidor.game3d", started.getComponent().getPackageName());
        assertEquals("com.zalvidor.splash.STSplashActivity", started.getComponent().getClassName());
        assertEquals("{\"uid\":1}", started.getStringExtra("accountInfo"));
    }

    @Test
    public void qqCallsNeedQQ() throws Exception {
        startMainPage();
        // With activity checks on and no QQ package, startActivity finds nothing to open and both
        // calls answer false.
        shadowOf(app).checkActivities(true);
        assertEquals(false, call(NATIVE, "joinQQGroup", "key1"));
        assertEquals(false, call(NATIVE, "openQQ", "mqqwpa://im/chat?uin=1"));

        installPackage("com.tencent.mobileqq");
        shadowOf(app).checkActivities(false);
        // Once the package exists and checks are off, openQQ starts its argument as the data URI.
        assertEquals(true, call(NATIVE, "openQQ", "mqqwpa://im/chat?uin=1"));
        assertEquals("mqqwpa://im/chat?uin=1", shadowOf(app).getNextStartedActivity().getDataString());
        assertEquals(true, call(NATIVE, "joinQQGroup", "key1"));
        // The group key ends the data URI percent-encoded, as "&k=key1".
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().endsWith("%26k%3Dkey1"));
    }
}
