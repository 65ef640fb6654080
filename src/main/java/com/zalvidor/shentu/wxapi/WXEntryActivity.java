/*
 * WeChat opens this activity when it returns. The activity parses the intent with an API built
 * from WechatUtil.appId and then finishes at once. onResp turns a login or share answer into a
 * broadcast limited to this package; answers of any other type are dropped without a broadcast.
 */
package com.zalvidor.shentu.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.shentu.commonlib.utils.WechatUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat's answers to login and share, handed on to the main page as broadcasts inside the app.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // WechatUtil.appId has to be set before WeChat returns here, since it builds this API.
        WXAPIFactory.createWXAPI(this, WechatUtil.appId, false).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // setPackage limits delivery to receivers inside this app.
        Intent intent = new Intent().setPackage(getPackageName());
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            Bundle bundle = new Bundle();
            // The whole response goes into the extras, so WechatDelegate.onAuthResponse can
            // rebuild a SendAuth.Resp from them.
            resp.toBundle(bundle);
            intent.setAction("com.zalvidor.shentu.wechat.auth").putExtras(bundle);
        } else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            // A share answer carries only a flag, true only for ERR_OK, so a cancel and an error
            // both read false.
            intent.setAction("com.zalvidor.shentu.wechat.share")
                    .putExtra("wechat_share", resp.errCode == BaseResp.ErrCode.ERR_OK);
        } else {
            return;
        }
        sendBroadcast(intent);
    }
}
