/*
 * Adapts a Baidu express feed ad to the mediation SDK's custom native ad. The constructor marks it
 * as an express ad and forwards Baidu's click, exposure and render callbacks to the matching call
 * methods. render() starts Baidu's rendering, and getExpressView() hands back the view Baidu
 * built.
 */
package com.lorvirel.xss.adn.baidu;

import android.content.Context;
import android.view.View;

import com.baidu.mobads.sdk.api.ExpressResponse;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.native_ad.MediationCustomNativeAd;

/**
 * 百度模板信息流广告：渲染百度的广告视图，并回报渲染、展示和点击
 */
public class BaiduNativeExpressAd extends MediationCustomNativeAd {

    private final ExpressResponse expressResponse;

    public BaiduNativeExpressAd(Context context, AdSlot adSlot, ExpressResponse expressResponse) {
        this.expressResponse = expressResponse;
        setExpressAd(true);
        // Registered in the constructor, so it is in place before any render() call can report its
        // result.
        expressResponse.setInteractionListener(new ExpressResponse.ExpressInteractionListener() {
            @Override
            public void onAdClick() {
                callAdClick();
            }

            @Override
            public void onAdExposed() {
                callAdShow();
            }

            @Override
            public void onAdRenderFail(View view, String msg, int code) {
                // Baidu passes the message before the code, while callRenderFail takes the code
                // first.
                callRenderFail(view, code, msg);
            }

            @Override
            public void onAdRenderSuccess(View view, float width, float height) {
                callRenderSuccess(width, height);
            }
        });
    }

    @Override
    public void render() {
        expressResponse.render();
    }

    @Override
    public View getExpressView() {
        return expressResponse.getExpressAdView();
    }
}
