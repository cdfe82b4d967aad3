/*
 * Receives WeChat SDK replies in a short-lived activity. onCreate and onNewIntent each pass the
 * launching intent to IWXAPI.handleIntent, which calls onResp. onResp turns the reply into a
 * result code, posts it on EventBus as event_auth_result or event_share_result, clears
 * Global.isApplyWX and finishes. Global.sendAuthState must hold the state sent with the login
 * request for the check to pass, and Global.authCode is written only on success.
 */
package com.dorritix.townmall.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dorritix.global.Global;
import com.dorritix.model.BaseEvent;
import com.dorritix.share.ShareHelper;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * WeChat hands its reply to a login or share request here. The result goes to the page's callback
 * through EventBus, and isApplyWX is cleared so WebViewActivity.onResume does not answer again.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(this, ShareHelper.WX_APP_ID, true);
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest reply when this activity instance is
        // reused.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            SendAuth.Resp auth = (SendAuth.Resp) resp;
            // 授权成功，且state与发送时一致
            if (auth.errCode == BaseResp.ErrCode.ERR_OK && Global.sendAuthState.equals(auth.state)) {
                Global.authCode = auth.code;
                EventBus.getDefault().post(new BaseEvent("event_auth_result", "0"));
            } else {
                // Reached on any error code, or on a state that differs from Global.sendAuthState,
                // including a null one. Global.authCode keeps its old value.
                EventBus.getDefault().post(new BaseEvent("event_auth_result", "70302"));
            }
        } else if (resp instanceof SendMessageToWX.Resp) {
            // Share replies default to 50103. Only ERR_OK gives 0 and ERR_USER_CANCEL gives 50102,
            // so every other error code lands on the default.
            String code = "50103";
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                code = "0";
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                code = "50102";
            }
            EventBus.getDefault().post(new BaseEvent("event_share_result", code));
        }
        // Runs for every reply, even one that is neither an auth nor a share reply, so the flag
        // never stays set once WeChat answers.
        Global.isApplyWX = false;
        finish();
    }
}
