/*
 * Robolectric tests of the game side, built on MainPageTestBase's app, startMainPage, call,
 * nextStartedActivity and logged. They check that battery broadcasts reach PlatformSDK only while
 * the game activity lives. They check that YidunService's AIDL interface hands out JSON reports
 * one at a time and passes game events on to SDKManager. They also check that both jump calls of
 * the plugin start the game activity with their extras.
 */
package com.zalvidor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.BatteryManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvidor.game.IYidunAidlInterface;
import com.zalvidor.game.services.YidunService;
import com.zalvidor.shentu.PlatformSDK;
import com.zalvidor.shentu.subprocess.STGameActivity;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

public class GameTest extends MainPageTestBase {

    /**
     * EXTRA_SCALE is fixed at 100, so the level passed is already the percentage that PlatformSDK
     * should hold.
     */
    private static Intent battery(int level, int status) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, status);
    }

    @Test
    public void batteryReachesPlatformSdkWhileTheGameLives() {
        ActivityController<STGameActivity> game = Robolectric.buildActivity(STGameActivity.class).setup();
        app.sendBroadcast(battery(57, BatteryManager.BATTERY_STATUS_CHARGING));
        // Runs the queued broadcast delivery on the main looper before the asserts read
        // PlatformSDK.
        ShadowLooper.idleMainLooper();
        assertEquals(57, PlatformSDK.batteryLevel);
        assertTrue(PlatformSDK.batteryCharging);
        app.sendBroadcast(battery(56, BatteryManager.BATTERY_STATUS_DISCHARGING));
        ShadowLooper.idleMainLooper();
        assertEquals(56, PlatformSDK.batteryLevel);
        assertEquals(false, PlatformSDK.batteryCharging);

        // Once the game activity is destroyed, a broadcast with level 20 leaves the level at 56,
        // which shows the receiver lives only as long as the activity.
        game.pause().stop().destroy();
        app.sendBroadcast(battery(20, BatteryManager.BATTERY_STATUS_FULL));
        ShadowLooper.idleMainLooper();
        assertEquals(56, PlatformSDK.batteryLevel);
    }

    @Test
    public void yidunServiceReportsOnceAndHandsEventsOn() throws Exception {
        startMainPage();
        IYidunAidlInterface yidun = IYidunAidlInterface.Stub.asInterface(
                Robolectric.setupService(YidunService.class).onBind(new Intent()));
        yidun.setRoleInfo("r1", "Hero", "acc1", "s1", "{\"level\":3}");
        // The role report comes back as JSON with type "role" and the ids that were just set.
        JSONObject role = new JSONObject(yidun.getData());
        assertEquals("role", role.getString("type"));
        assertEquals("r1", role.getString("roleId"));
        assertEquals("Hero", role.getString("roleName"));
        // A second getData gives "", so each report is handed out once.
        assertEquals("", yidun.getData());
        yidun.setHTPImpIoctl(3, 9);
        // The ioctl report also carries roleId "r1", so it depends on the setRoleInfo call above.
        JSONObject ioctl = new JSONObject(yidun.getData());
        assertEquals(3, ioctl.getInt("gamePlayId"));
        assertEquals(9, ioctl.getInt("sceneId"));
        assertEquals("r1", ioctl.getString("roleId"));

        // Each call reaches SDKManager.onEvent, checked through its log lines below.
        yidun.login("{\"uid\":1}");
        yidun.createRole("{\"role\":1}");
        yidun.startPay("gems", "100 gems", "order1", "6.00");
        yidun.finishPay(12);
        yidun.serverFinishPay("gems", "100 gems", "order1", "6.00", 1);
        yidun.logout();
        assertTrue(logged("SDKManager", "onEvent LOGIN [{\"uid\":1}]"));
        assertTrue(logged("SDKManager", "onEvent CREATE_ROLE [{\"role\":1}]"));
        // The logs show the order the service passes params in: startPay's arguments arrive as
        // price, description, name, order, and serverFinishPay's last int comes first.
        assertTrue(logged("SDKManager", "onEvent PAY [6.00, 100 gems, gems, order1]"));
        assertTrue(logged("SDKManager", "onEvent PAY_FINISH [12]"));
        assertTrue(logged("SDKManager", "onEvent PAY_FINISH_BY_SERVER [1, 6.00, gems, 100 gems, order1]"));
        // Logout is both an event and a report that can be read through getData.
        assertEquals("logout", new JSONObject(yidun.getData()).getString("type"));
    }

    @Test
    public void bothJumpCallsReachTheGameWithTheirData() throws Exception {
        startMainPage();
        // jumpToGame returns "" and starts an intent by action name; the next assert resolves that
        // action to STGameActivity through the package manager.
        assertEquals("", call(PLUGIN, "jumpToGame", Map.of("soPath", "/data/game.so", "wxAppId", "wx1", "agentId", "a7")));
        Intent jump = nextStartedActivity();
        assertEquals("com.zalvidor.shentu.subprocess.STGameActivity", jump.getAction());
        assertEquals(STGameActivity.class.getName(),
                app.getPackageManager().resolveActivity(jump, 0).activityInfo.name);
        STGameActivity game = Robolectric.buildActivity(STGameActivity.class, jump).setup().get();
        // The game page's first content child is a TextView that lists the extras, for example
        // "soPath = /data/game.so".
        String shown = ((TextView) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
        assertTrue(shown.contains("soPath = /data/game.so"));
        assertEquals("/data/game.so", jump.getStringExtra("soPath"));
        assertEquals("wx1", jump.getStringExtra("wxAppId"));
        assertEquals("a7", jump.getStringExtra("agentId"));
        // The deviceId extra is 36 characters long, the length of UUID text.
        assertEquals(36, jump.getStringExtra("deviceId").length());

        assertEquals("", call(PLUGIN, "xmbJumpToGame", "{\"server\":2}"));
        Intent xmb = nextStartedActivity();
        assertEquals("{\"server\":2}", xmb.getStringExtra("jsonData"));
        // The default passed is true, so reading false proves the extra was set to false.
        assertEquals(false, xmb.getBooleanExtra("isEmulator", true));
    }
}
