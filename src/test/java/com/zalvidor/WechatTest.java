/*
 * Checks the WeChat paths on both channels. wechatHasInstalled follows the SDK only after
 * initWechat. Shares and logins open WeChat only when its package is present. Answers passed to
 * WXEntryActivity reach the main page: a login answer as a Dart call on NATIVE, a share answer as
 * a broadcast.
 */
package com.zalvidor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.zalvidor.shentu.wxapi.WXEntryActivity;

import io.flutter.plugin.common.MethodCall;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

public class WechatTest extends MainPageTestBase {

    /**
     * A text share (type 1, sceneType 0) that carries its own wxAppId.
     */
    private static final String TEXT_SHARE = "{\"type\":1,\"sceneType\":0,\"text\":\"hi\",\"wxAppId\":\"wxapp\"}";

    /** The request that the SDK handed to WeChat, as its command type. */
    private int sentToWechat() throws InterruptedException {
        Intent sent = nextStartedActivity();
        // The intent must target WeChat's package.
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        // The command type the SDK put in the intent. It reads 0 if the extra is missing.
        return sent.getIntExtra("_wxapi_command_type", 0);
    }

    @Test
    public void initWechatMakesInstalledAnswerFromTheSdk() throws Exception {
        startMainPage();
        // With the package present but initWechat not yet called, the answer is still false.
        assertEquals(false, call(NATIVE, "wechatHasInstalled", null));
        installPackage("com.tencent.mm");
        assertEquals(false, call(NATIVE, "wechatHasInstalled", null));
        assertEquals("", call(NATIVE, "initWechat", "wxapp"));
        assertEquals(true, call(NATIVE, "wechatHasInstalled", null));
        // After init, removing the package turns the answer back to false.
        shadowOf(app.getPackageManager()).deletePackage("com.tencent.mm");
        assertEquals(false, call(NATIVE, "wechatHasInstalled", null));
    }

    @Test
    public void shareAndLoginReachWechatOnlyWhenInstalled() throws Exception {
        startMainPage();
        shadowOf(app).checkActivities(true);
        // Without WeChat and before any init, login answers false. After a wxShare call that
        // carries a wxAppId, login answers true, yet no activity starts.
        assertEquals(false, call(NATIVE, "wechatLogin", null));
        assertEquals("", call(PLUGIN, "wxShare", TEXT_SHARE));
        assertEquals(true, call(NATIVE, "wechatLogin", null));
        assertNull(shadowOf(app).getNextStartedActivity());

        installPackage("com.tencent.mm");
        shadowOf(app).checkActivities(false);
        call(PLUGIN, "wxShare", TEXT_SHARE);
        // Each share type gives command type 2: text (1), URL (0) and image (2).
        assertEquals(2, sentToWechat());
        call(PLUGIN, "wxShare", "{\"type\":0,\"sceneType\":1,\"url\":\"https://example.com\",\"title\":\"t\",\"desc\":\"d\"}");
        assertEquals(2, sentToWechat());
        File capture = new File(app.getCacheDir(), "capture.png");
        try (FileOutputStream out = new FileOutputStream(capture)) {
            // Writes a 200 by 100 PNG into the cache so the image share has a real file to read.
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        call(PLUGIN, "wxShare", "{\"type\":2,\"sceneType\":0,\"path\":\"" + capture.getPath() + "\"}");
        assertEquals(2, sentToWechat());
        assertEquals(true, call(NATIVE, "wechatLogin", null));
        // Login gives command type 1.
        assertEquals(1, sentToWechat());
    }

    @Test
    public void wechatAnswersReachTheMainPage() throws Exception {
        startMainPage();
        call(NATIVE, "initWechat", "wxapp");
        List<MethodCall> dartCalls = new ArrayList<>();
        mainPage.get().getFlutterEngine().getDartExecutor().setDartMethodCallHandler(NATIVE, (c, r) -> dartCalls.add(c));
        // The entry activity finishes itself during create.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).create().get();
        assertTrue(entry.isFinishing());

        SendAuth.Resp login = new SendAuth.Resp();
        login.errCode = BaseResp.ErrCode.ERR_OK;
        login.code = "auth-code-1";
        // The login answer reaches Dart as WechatLoginCallBack, with the error code as the text
        // "0" and the auth code.
        entry.onResp(login);
        SendMessageToWX.Resp share = new SendMessageToWX.Resp();
        share.errCode = BaseResp.ErrCode.ERR_OK;
        // The share answer produces no Dart call, which is why exactly one call is expected.
        entry.onResp(share);
        // Delivers the posted Dart call and broadcast before the checks.
        ShadowLooper.idleMainLooper();

        assertEquals(1, dartCalls.size());
        assertEquals("WechatLoginCallBack", dartCalls.get(0).method);
        assertEquals(Map.of("code", "0", "authCode", "auth-code-1"), dartCalls.get(0).arguments);
        Intent shared = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.zalvidor.shentu.wechat.share".equals(i.getAction())).findFirst().get();
        assertTrue(shared.getBooleanExtra("wechat_share", false));
    }
}
