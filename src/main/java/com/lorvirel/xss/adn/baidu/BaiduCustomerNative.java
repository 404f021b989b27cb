/*
 * Adapts Baidu express native ads to the mediation native loader. load runs on a thread-pool
 * thread and first sizes the request from the slot. It then adds custom extras from a stored
 * record of an earlier result, using the same name|price|timestamp scheme as the interstitial
 * adapter but under its own key and with class=10002. Finally it asks Baidu for express ads. Each
 * returned response is wrapped in a BaiduNativeExpressAd, priced from its eCPM when the bidding
 * type is 1, and the whole list is reported in a single callLoadSuccess.
 */
package com.lorvirel.xss.adn.baidu;

import android.content.Context;
import android.util.Log;

import com.baidu.mobads.sdk.api.BaiduNativeManager;
import com.baidu.mobads.sdk.api.ExpressResponse;
import com.baidu.mobads.sdk.api.RequestParameters;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.native_ad.MediationCustomNativeAd;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.native_ad.MediationCustomNativeLoader;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomServiceConfig;
import com.lorvirel.xss.adn.ThreadUtils;
import com.lorvirel.xss.storage.PreferenceStore;
import com.lorvirel.xss.http.HttpRequest;
import com.lorvirel.xss.util.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BaiduCustomerNative extends MediationCustomNativeLoader {
    private static final String TAG = "TTMediationSDK_" + BaiduCustomerNative.class.getSimpleName();
    // 本地存储中记录上次竞价信息所用的键
    private static final String STORE_KEY = "BaiduCustomerNative";

    /**
     * Bidding type 1 makes onNativeLoad set a bidding price on each ad from that response's eCPM.
     */
    public boolean isClientBidding() {
        return getBiddingType() == 1;
    }

    @Override
    public void load(final Context context, final AdSlot adSlot, final MediationCustomServiceConfig mediationCustomServiceConfig) {
        ThreadUtils.runOnThreadPool(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, " Thread = " + Thread.currentThread().getName() + "   加载到自定义的native了 serviceConfig = " + String.valueOf(mediationCustomServiceConfig));
                //创建百度广告管理类
                BaiduNativeManager baiduNativeManager = new BaiduNativeManager(context,
                        mediationCustomServiceConfig.getADNNetworkSlotId());
                //期望的广告宽度，大于0时才设置
                int expressViewWidth = 0;
                //期望的广告高度，大于0时才设置
                int expressViewHeight = 0;
                if (adSlot.getImgAcceptedWidth() > 0) {
                    expressViewWidth = adSlot.getImgAcceptedWidth();
                }
                if (adSlot.getImgAcceptedHeight() > 0) {
                    expressViewHeight = adSlot.getImgAcceptedHeight();
                }
                RequestParameters.Builder builder = new RequestParameters.Builder();
                // Size is set only when both dimensions are positive. For example, a slot of 640x0
                // sends neither width nor height.
                if (expressViewWidth > 0 && expressViewHeight > 0) {
                    builder.setWidth(expressViewWidth)
                            .setHeight(expressViewHeight);
                }
                try {
                    // Because the record is deleted as soon as it is read, it influences only this
                    // one request. Parse failures anywhere in the block are caught, and the ad
                    // request still goes out.
                    String record = PreferenceStore.getInstance(context).getString(STORE_KEY);
                    if (!AppUtils.isEmpty(record)) {
                        PreferenceStore.getInstance(context).delete(STORE_KEY);
                        String[] split = record.split("\\|");
                        if (split.length == 3) {
                            // Records older than 24 hours (86,400,000 ms) are ignored. They are
                            // already deleted, so they are never retried.
                            if (System.currentTimeMillis() - Long.parseLong(String.valueOf(split[2])) <= 1000 * 60 * 60 * 24) {
                                // The category code is mapped exactly as in the interstitial
                                // adapter: 1 pangle, 2 baidu and its lists, 3 gdt and its lists, 4
                                // ks, and 5 otherwise.
                                int i = 0;
                                if (split[0].equals("pangle")) {
                                    i = 1;
                                } else if (split[0].equals("baidu") || ",3789,3790,3791,3792,3793,3794,3795,3796,3797".contains("," + split[0])|| ",BD_jilishipping,BD_chapin,BD_kaiping,BD_chaping1,BD_chaping2,BD_chaping3,BD_kaiping1,BD_kaiping2,BD_kaiping3".contains("," + split[0])) {
                                    i = 2;
                                } else if(split[0].equals("gdt") || ",3798".contains("," + split[0]) || ",YLH_bidding".contains("," + split[0])) {
                                    i = 3;
                                } else if(split[0].equals("ks")) {
                                    i = 4;
                                } else {
                                    i = 5;
                                }
                                // The extras are added to the same builder that may already carry
                                // the size, so size and extras are sent together. For example,
                                // "baidu|30.7|" adds A="2" and B="30".
                                builder.addCustExt("A", i + "");
                                builder.addCustExt("B", Double.valueOf(split[1]).intValue() + "");
                                new HttpRequest(context, null).execute("https://ads.example/api/v2/ads/action/other", "class=10002&a=" + i +"&b=" + Double.valueOf(split[1]).intValue());
                            }
                        }
                    }
                    PreferenceStore.getInstance(context).putString(STORE_KEY + "Bindding", "1");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The builder is built after the try block, so the size is always kept even when
                // record handling threw partway through.
                RequestParameters requestParameters = builder.build();
                baiduNativeManager.loadExpressAd(requestParameters, new BaiduNativeManager.ExpressAdListener() {
                    @Override
                    public void onNativeLoad(List<ExpressResponse> list) {
                        Log.i(TAG, "onNativeLoad");
                        List<MediationCustomNativeAd> ads = new ArrayList<>();
                        // An empty list still ends in callLoadSuccess with an empty ad list, not a
                        // failure.
                        for (ExpressResponse expressResponse : list) {
                            MediationCustomNativeAd ad = new BaiduNativeExpressAd(context, adSlot, expressResponse);
                            if (isClientBidding()) {
                                //客户端竞价，设置广告价格
                                try {
                                    String data = expressResponse.getECPMLevel();
                                    double price = Double.parseDouble(data);
                                    if (price < 0) price = 0;
                                    Log.e(TAG, "ecpm:" + price);
                                    ad.setBiddingPrice(price);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            ads.add(ad);
                        }
                        callLoadSuccess(ads);
                    }

                    @Override
                    public void onNoAd(int i, String s) {
                        Log.i(TAG, "onNoAd i = " + i + " s = " + s);
                        // onNoAd and onNativeFail both report a load failure with Baidu's code and
                        // message unchanged.
                        callLoadFail(i, s);
                    }

                    @Override
                    public void onLpClosed() {
                        Log.i(TAG, "onLpClosed");
                    }

                    @Override
                    public void onNativeFail(int i, String s) {
                        Log.i(TAG, "onNativeFail i = " + i + " s = " + s);
                        callLoadFail(i, s);
                    }

                    @Override
                    public void onVideoDownloadSuccess() {
                        Log.i(TAG, "onVideoDownloadSuccess");
                    }

                    @Override
                    public void onVideoDownloadFailed() {
                        Log.i(TAG, "onVideoDownloadFailed");
                    }
                });
            }
        });
    }

    @Override
    public void receiveBidResult(boolean isSuccess, double winnerPrice, int loseReason, Map<String, Object> extra) {
        // This override only delegates to the base class, and the adapter does nothing further
        // with the bid result.
        super.receiveBidResult(isSuccess, winnerPrice, loseReason, extra);
    }
}
