/*
 * Shows the login layout, whose button sends a WeChat authorization request with user-info scope;
 * the screen has no login result of its own and closes on resume once AppConfig.isLogin is set.
 */
package com.lorvirel.xss.view;

import android.os.Bundle;

import com.lorvirel.xss.config.AppConfig;
import com.lorvirel.xss.util.AppUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.wlj.wukong.R;

/**
 * 微信登录：按钮发起微信授权，WXEntryActivity 收到回复后登录，登录后关闭
 */
public class WxLoginActivity extends BaseActivity {

    @Override
    protected void onLoadContentView() {
        setContentView(R.layout.activity_wx_login);
    }

    @Override
    protected void onLoad(Bundle savedInstanceState) {
        findViewById(R.id.wx_login).setOnClickListener(v -> {
            // Without WeChat installed no request is sent.
            if (!AppUtils.checkWechatInstalled(mContext, false, "登录失败，请先安装微信")) {
                return;
            }
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wkck240607_login";
            AppUtils.getWxApi(mContext).sendReq(req);
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, including the return from WeChat, because the login is recorded
        // elsewhere.
        if (AppConfig.isLogin) {
            finish();
        }
    }
}
