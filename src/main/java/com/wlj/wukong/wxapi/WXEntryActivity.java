/*
 * Receives WeChat's replies and turns them into server calls. onCreate passes the launching intent
 * to the WeChat API with itself as handler and then finishes, so nothing stays on screen. Replies
 * other than sign-in go to AppUtils as share results. A sign-in code whose state matches
 * AppConfig.wxBindState binds WeChat to the account and refreshes the user's info; any other code
 * is exchanged for a token, and storing it fires CustomApplication's preference listener.
 */
package com.wlj.wukong.wxapi;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.ArrayMap;

import com.lorvirel.xss.config.AppConfig;
import com.lorvirel.xss.http.HttpCallback;
import com.lorvirel.xss.http.HttpRequest;
import com.lorvirel.xss.storage.PreferenceStore;
import com.lorvirel.xss.util.AppUtils;
import com.lorvirel.xss.view.custom.CustomApplication;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 微信回调：登录回复换取登录凭证，绑定回复（state 等于 AppConfig.wxBindState）绑定提现微信，分享回复交给 AppUtils
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.getWxApi(this).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (!(resp instanceof SendAuth.Resp)) {
            AppUtils.onShareResp(resp.errCode);
            return;
        }
        SendAuth.Resp auth = (SendAuth.Resp) resp;
        // A cancelled or refused sign-in only takes the loading indicator down; no request is
        // made.
        if (auth.errCode != BaseResp.ErrCode.ERR_OK) {
            AppUtils.hideLoading();
            return;
        }
        Context app = getApplicationContext();
        // A null state or any other value takes the sign-in path below.
        if (auth.state != null && auth.state.equals(AppConfig.wxBindState)) {
            new HttpRequest(app, new HttpCallback() {
                @Override
                public void onSuccess(ArrayMap<String, Object> data) {
                    ((CustomApplication) app).refreshUserInfo();
                }
            }).execute("https://server.example/api/v2/user/bindwx", "code=" + auth.code + "&state=" + auth.state);
            return;
        }
        new HttpRequest(app, new HttpCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> data) {
                PreferenceStore.getInstance(app).putString(PreferenceStore.TOKEN, String.valueOf(data.get("token")));
            }
        }).execute("https://server.example/api/v2/user/wxlogin", "code=" + auth.code);
    }
}
