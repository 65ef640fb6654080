/*
 * Wraps one IWXAPI, created in init and used by every other method, so init must run first. Each
 * share method builds a WXMediaMessage and passes it to the send helper, which wraps it in a
 * request for the given scene. signIn sends an authorization request, and onAuthResponse turns the
 * Bundle of WeChat's answer into a two-key map.
 */
package com.zalvidor.sdklib.wechat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * WeChat's open SDK: share and login; WeChat answers through WXEntryActivity.
 */
public class WechatDelegate {

    private Context context;
    private IWXAPI api;

    public void init(Context context, String appId) {
        // The application context avoids holding an activity; it is used again later to load
        // thumbnail resources.
        this.context = context.getApplicationContext();
        api = WXAPIFactory.createWXAPI(this.context, appId, false);
        api.registerApp(appId);
    }

    public boolean isWXAppInstalled() {
        return api.isWXAppInstalled();
    }

    public void shareWebpage(int scene, String url, String title, String desc, int thumbResId) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = desc;
        // The thumbnail is decoded from the drawable resource id that the caller passes.
        msg.setThumbImage(BitmapFactory.decodeResource(context.getResources(), thumbResId));
        send(scene, "webpage", msg);
    }

    public void shareText(int scene, String text) {
        WXTextObject textObject = new WXTextObject(text);
        WXMediaMessage msg = new WXMediaMessage(textObject);
        // The description repeats the shared text.
        msg.description = text;
        send(scene, "text", msg);
    }

    public void shareCapture(int scene, String imagePath) {
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        WXMediaMessage msg = new WXMediaMessage(new WXImageObject(bitmap));
        // The thumbnail is 120 px wide and its height keeps the image's proportion in integer
        // division: a 1080x1920 capture gives 120x213.
        msg.setThumbImage(Bitmap.createScaledBitmap(bitmap, 120, 120 * bitmap.getHeight() / bitmap.getWidth(), true));
        send(scene, "img", msg);
    }

    private void send(int scene, String type, WXMediaMessage msg) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction is the type followed by the current millisecond time, such as "img" plus
        // the time, which tells requests apart.
        req.transaction = type + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;
        api.sendReq(req);
    }

    public void signIn() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // Per OAuth, WeChat returns the state with the answer; snsapi_userinfo asks for the user's
        // profile scope.
        req.state = "shentu_login";
        api.sendReq(req);
    }

    /**
     * The login answer that WXEntryActivity broadcast: "code" is its error code, "auth" its auth
     * code.
     */
    public Map<String, String> onAuthResponse(Bundle extras) {
        SendAuth.Resp resp = new SendAuth.Resp(extras);
        Map<String, String> res = new HashMap<>(2);
        // The map always has both keys; the error code is stored as decimal text, so 0 becomes
        // "0".
        res.put("code", String.valueOf(resp.errCode));
        res.put("auth", resp.code);
        return res;
    }
}
