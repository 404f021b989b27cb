/*
 * Adapts a Baidu express interstitial ad to the mediation interstitial loader contract. On a
 * thread-pool thread, load creates the Baidu ad and wires its listener so that Baidu load, click,
 * exposure and close events become the framework's load and interstitial callbacks. It may also
 * tag the request with a stored record of an earlier result before starting the load.
 * isReadyCondition, showAd and onDestroy reach the same volatile ad field from other threads, so
 * they act only after load has assigned it, and onDestroy clears it.
 */
package com.lorvirel.xss.adn.baidu;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.baidu.mobads.sdk.api.ExpressInterstitialAd;
import com.baidu.mobads.sdk.api.ExpressInterstitialListener;
import com.baidu.mobads.sdk.api.RequestParameters;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.MediationConstant;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.interstitial.MediationCustomInterstitialLoader;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomServiceConfig;
import com.lorvirel.xss.adn.ThreadUtils;
import com.lorvirel.xss.storage.PreferenceStore;
import com.lorvirel.xss.http.HttpRequest;
import com.lorvirel.xss.util.AppUtils;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class BaiduCustomerInterstitial extends MediationCustomInterstitialLoader {
    private static final String TAG = "BaiduCustomerInterstitial";
    private boolean isLoadSuccess;
    /**
     * Volatile because load writes it on a pool thread while isReadyCondition, showAd and
     * onDestroy read it from other threads. It is null before load runs and after onDestroy's task
     * completes.
     */
    private volatile ExpressInterstitialAd expressInterstitialAd;

    /**
     * When the framework's bidding type is 1, onADLoaded passes Baidu's eCPM as the load price.
     * Any other type reports success without a price.
     */
    public boolean isBidding() {
        return getBiddingType() == 1;
    }

    @Override
    public MediationConstant.AdIsReadyStatus isReadyCondition() {
        // The readiness check runs on the thread pool, and the caller waits at most 500 ms for it.
        // A timeout, an interruption or a failed task lands in the catch and reports not ready
        // instead of blocking the caller.
        Future<MediationConstant.AdIsReadyStatus> future = ThreadUtils.runOnThreadPool(new Callable<MediationConstant.AdIsReadyStatus>() {
            @Override
            public MediationConstant.AdIsReadyStatus call() throws Exception {
                if (expressInterstitialAd != null && expressInterstitialAd.isReady()) {
                    return MediationConstant.AdIsReadyStatus.AD_IS_READY;
                }
                return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
            }
        });
        try {
            MediationConstant.AdIsReadyStatus result = future.get(500, TimeUnit.MILLISECONDS);
            return result == null ? MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY : result;
        } catch (Exception e) {
            e.printStackTrace();
            return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
        }
    }

    @Override
    public void load(final Context context, AdSlot adSlot, final MediationCustomServiceConfig serviceConfig) {
        ThreadUtils.runOnThreadPool(new Runnable() {
            @Override
            public void run() {
                // Each call to load creates a fresh Baidu ad object and replaces any earlier one
                // in the field. The listener is attached here, before load() is called at the end
                // of this task.
                expressInterstitialAd = new ExpressInterstitialAd(context, serviceConfig.getADNNetworkSlotId());
                expressInterstitialAd.setLoadListener(new ExpressInterstitialListener() {
                    @Override
                    public void onAdCacheFailed() {
                        // 插屏广告物料缓存失败
                    }

                    @Override
                    public void onAdCacheSuccess() {
                        // 插屏广告物料缓存成功
                    }

                    @Override
                    public void onADLoaded() {
                        isLoadSuccess = true;
                        // 插屏广告物料加载成功
                        if (isBidding()) {
                            try {
                                // getECPMLevel returns a string. For example, "120.5" is reported
                                // as a price of 120.5, and "-1" is reported as 0. A null or
                                // non-numeric value throws in parseDouble and falls into the
                                // catch.
                                String data = expressInterstitialAd.getECPMLevel();
                                double price = Double.parseDouble(data);// 透传的百度ECPM
                                // Negative eCPM is clamped to 0. If the value won't parse, the
                                // ad is still reported loaded, just without a bidding price.
                                if (price < 0) price = 0;
                                Log.e(TAG, "ecpm:" + price);
                                callLoadSuccess(price);
                            } catch (Exception e) {
                                e.printStackTrace();
                                callLoadSuccess();
                            }
                        } else {
                            callLoadSuccess();
                        }
                    }

                    @Override
                    public void onNoAd(int code, String message) {
                        // No-fill and error callbacks both map to the same load failure and pass
                        // Baidu's code and message through unchanged.
                        callLoadFail(code, message);
                    }

                    @Override
                    public void onAdFailed(int code, String message) {
                        callLoadFail(code, message);
                    }

                    @Override
                    public void onAdClick() {
                        callInterstitialAdClick();
                    }

                    @Override
                    public void onLpClosed() {
                        // 插屏广告落地页关闭
                    }

                    @Override
                    public void onVideoDownloadSuccess() {
                        // 插屏广告视频缓存成功
                    }

                    @Override
                    public void onVideoDownloadFailed() {
                        // 插屏广告视频缓存失败
                    }

                    @Override
                    public void onADExposed() {
                        // Baidu's exposure event is what the framework sees as the interstitial
                        // being shown.
                        callInterstitialShow();
                    }

                    @Override
                    public void onADExposureFailed() {
                        // 插屏广告展示失败
                    }

                    @Override
                    public void onAdClose() {
                        callInterstitialClosed();
                    }
                });

                try {
                    // A stored record under this class's TAG key has the form
                    // name|price|timestampMillis. It is deleted as soon as it is read, so it
                    // affects at most one load even if parsing it fails afterwards.
                    String record = PreferenceStore.getInstance(context).getString(TAG);
                    if (!AppUtils.isEmpty(record)) {
                        PreferenceStore.getInstance(context).delete(TAG);
                        String[] split = record.split("\\|");
                        if (split.length == 3) {
                            // Only records at most 24 hours old are used: 1000*60*60*24 =
                            // 86,400,000 ms, which fits in an int. Older records are dropped
                            // silently because they were already deleted. A non-numeric timestamp
                            // throws into the catch, and loading still goes ahead.
                            if (System.currentTimeMillis() - Long.parseLong(String.valueOf(split[2])) <= 1000 * 60 * 60 * 24) {
                                int i = 0;
                                // The first field becomes a category code: 1 for "pangle", 2 for
                                // "baidu" or any name in the next two lists, 3 for "gdt" or the
                                // two lists after that, 4 for "ks", and 5 for anything else.
                                if (split[0].equals("pangle")) {
                                    i = 1;
                                } else if (split[0].equals("baidu") || ",3789,3790,3791,3792,3793,3794,3795,3796,3797".contains("," + split[0])|| ",BD_jilishipping,BD_chapin,BD_kaiping,BD_chaping1,BD_chaping2,BD_chaping3,BD_kaiping1,BD_kaiping2,BD_kaiping3".contains("," + split[0])) {
                                    i = 2;
                                } else if(split[0].equals("gdt") || ",3798".contains("," + split[0]) || ",YLH_bidding".contains("," + split[0])) {
                                    i = 3;
                                } else if(split[0].equals("ks")) {
                                    i = 4;
                                } else  {
                                    i = 5;
                                }
                                // The category and the price truncated toward zero become custom
                                // extras A and B on a new request. For example, a record starting
                                // "gdt|12.9|" gives A="3" and B="12".
                                RequestParameters requestParameters = new RequestParameters.Builder().addCustExt("A", i + "")
                                        .addCustExt("B", Double.valueOf(split[1]).intValue() + "").build();
                                expressInterstitialAd.setRequestParameters(requestParameters);
                                // The same two values are also sent over HTTP with class=10001.
                                // The native adapter uses class=10002 for its own record.
                                new HttpRequest(context, null).execute("https://ads.example/api/v2/ads/action/other", "class=10001&a=" + i +"&b=" + Double.valueOf(split[1]).intValue());
                            }
                        }
                    }
                    // This flag is written on every pass that reaches this line, whether or not a
                    // record was found. An exception earlier in the block skips it.
                    PreferenceStore.getInstance(context).putString(TAG + "Bindding", "1");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The load still starts if the record handling threw. In that case the request
                // carries no custom extras.
                expressInterstitialAd.load();
            }
        });

    }

    @Override
    public void showAd(final Activity activity) {
        // Showing is dispatched to the UI thread. If load has not assigned the ad yet, or
        // onDestroy has cleared it, this call shows nothing.
        ThreadUtils.runOnUIThreadByThreadPool(new Runnable() {
            @Override
            public void run() {
                if (expressInterstitialAd != null) {
                    expressInterstitialAd.show(activity);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        // Destruction runs on the thread pool, so the ad is destroyed and the field cleared only
        // after onDestroy has returned.
        ThreadUtils.runOnThreadPool(new Runnable() {
            @Override
            public void run() {
                if (expressInterstitialAd != null) {
                    expressInterstitialAd.destroy();
                    expressInterstitialAd = null;
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
    }
}
