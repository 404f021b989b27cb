/*
 * Starts the ByteDance ad SDK with mediation and preloads reward and interstitial slots. init
 * builds the config, installs a restrictive privacy controller unless a remote switch allows
 * otherwise, and initializes and starts the SDK once through a static flag. preload2 checks the ad
 * switch and a preloading flag, then gets a user id from cached user info or from an update
 * request. It hands that id to preloadMediation, which submits both slot requests in one preload
 * call.
 */
package com.lorvirel.xss.manager;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.ArrayMap;
import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.LocationProvider;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.bytedance.sdk.openadsdk.mediation.IMediationPreloadRequestInfo;
import com.bytedance.sdk.openadsdk.mediation.MediationPreloadRequestInfo;
import com.bytedance.sdk.openadsdk.mediation.init.IMediationPrivacyConfig;
import com.lorvirel.xss.config.AppConfig;
import com.lorvirel.xss.update.UpdateChecker;
import com.lorvirel.xss.http.HttpCallback;
import com.lorvirel.xss.util.ConfigHelper;
import com.wlj.wukong.R;

import java.util.ArrayList;
import java.util.List;

public class AdSdkManager {
    /**
     * Holds the last user id passed to preloadMediation. It starts empty, and preload2 compares
     * each new id against it so the same id is not preloaded twice.
     */
    private static String uuid = "";
    /**
     * Set right after TTAdSdk.start is called, whatever its callback later reports, so any later
     * init call does nothing.
     */
    private static boolean initialized = false;
    /**
     * Set on the first preload2 call while ads are enabled. It is reset only when ads are
     * disabled, so until then later calls return early.
     */
    private static boolean preloading = false;

    static String getUuid() {
        return uuid;
    }

    //创建TTAdConfig.Builder()对象
    private static TTAdConfig buildConfig(Context context) {
        return new TTAdConfig.Builder()
                .appId("YOUR_APP_ID")
                .appName(context.getString(R.string.app_name))
                .debug(false)
                .useMediation(true)
                .build();
    }

    private static void initSdk(Context context) {
        if (!initialized) {
            //step2:在合适的时机，进行SDK的初始化
            TTAdConfig config = buildConfig(context);
            //开关
            if (!ConfigHelper.getInstance().getBoolean("showAccess", false)) {
                // When showAccess is false, which is also the default if the flag is absent, this
                // controller denies Wi-Fi state, external writes, audio recording, location and
                // phone state, and returns false from alist, while allowing the Android ID. The
                // remaining getters return the base class values, and some of them also log those
                // values.
                config.setCustomController(new TTCustomController() {
                    @Override
                    public boolean isCanUseWifiState() {
                        return false;
                    }

                    @Override
                    @Nullable
                    public String getDevImei() {
                        return super.getDevImei();
                    }

                    @Override
                    public boolean alist() {
                        return false;
                    }

                    @Override
                    @Nullable
                    public String getMacAddress() {
                        return super.getMacAddress();
                    }

                    @Override
                    public boolean isCanUseWriteExternal() {
                        return false;
                    }

                    @Override
                    @Nullable
                    public String getDevOaid() {
                        Log.d("ZKAQ", "getDevOaid：" + super.getDevOaid());
                        return super.getDevOaid();
                    }

                    @Override
                    public boolean isCanUseAndroidId() {
                        return true;
                    }

                    @Override
                    @Nullable
                    public String getAndroidId() {
                        Log.d("ZKAQ", "getAndroidId：" + super.getAndroidId());
                        return super.getAndroidId();
                    }

                    @Override
                    public boolean isCanUsePermissionRecordAudio() {
                        return false;
                    }

                    @Override
                    @Nullable
                    public LocationProvider getTTLocation() {
                        Log.d("ZKAQ", "getTTLocation");
                        return super.getTTLocation();
                    }

                    @Override
                    public boolean isCanUseLocation() {
                        return false;
                    }

                    @Override
                    @Nullable
                    public IMediationPrivacyConfig getMediationPrivacyConfig() {
                        Log.d("ZKAQ", "getMediationPrivacyConfig：" + super.getMediationPrivacyConfig());
                        return super.getMediationPrivacyConfig();
                    }

                    @Override
                    public boolean isCanUsePhoneState() {
                        return false;
                    }
                });
            }
            // init must precede start. start reports its outcome only through these log-only
            // callbacks.
            TTAdSdk.init(context, config);
            //step3:启动SDK，进行广告的初始化，SDK启动完成之后再进行广告的请求
            TTAdSdk.start(new TTAdSdk.Callback() {
                @Override
                public void success() {
                    Log.i("TTAdManagerHolder", "success: " + TTAdSdk.isInitSuccess());
                }

                @Override
                public void fail(int code, String msg) {
                    Log.i("TTAdManagerHolder", "fail:  code = " + code + " msg = " + msg);
                }
            });
            initialized = true;
        }
    }

    public static TTAdManager getAdManager() {
        return TTAdSdk.getAdManager();
    }

    public static void init(Context context) {
        initSdk(context);
    }

    public static void preload2(final Activity activity) {
        try {
            // Clearing the flag when ads are disabled lets a later call preload once ads are
            // turned on.
            if (!AppConfig.adEnabled) {
                preloading = false;
                return;
            }
            if (preloading) return;
            preloading = true;
            if (AppConfig.userInfo != null) {
                // String.valueOf turns a missing uuid entry into "null". An id equal to the last
                // one used means nothing is preloaded.
                if (uuid.equals(String.valueOf(AppConfig.userInfo.get("uuid")))) return;
                uuid = String.valueOf(AppConfig.userInfo.get("uuid"));
                preloadMediation(activity, uuid);
            } else {
                // Without cached user info, an update request supplies the id asynchronously, and
                // preloadMediation runs from its success callback.
                new UpdateChecker(activity, new HttpCallback() {
                    @Override
                    public void onSuccess(ArrayMap<String, Object> data) {
                        if (getUuid().equals(String.valueOf(data.get("uuid")))) return;
                        uuid = String.valueOf(data.get("uuid"));
                        preloadMediation(activity, getUuid());
                    }
                }).update();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void preloadMediation(final Activity activity, String userId) {
        //调用preload方法进行竞价预请求
        try {
            List<IMediationPreloadRequestInfo> adsRequest = new ArrayList<>();
            //激励预加载广告位
            AdSlot rewardSlot = new AdSlot.Builder().setCodeId("YOUR_REWARD_CODE_ID")
                    .setOrientation(1).setUserID(userId).build();
            List<String> rewardSlotIds = new ArrayList<>();
            // Each preload request pairs its slot with a list holding that slot's own code id.
            rewardSlotIds.add("YOUR_REWARD_CODE_ID");
            MediationPreloadRequestInfo rewardRequest = new MediationPreloadRequestInfo(7, rewardSlot, rewardSlotIds);
            adsRequest.add(rewardRequest);
            //插屏预加载广告位
            AdSlot interstitialSlot = new AdSlot.Builder().setCodeId("YOUR_INTERSTITIAL_CODE_ID")
                    .setOrientation(1).build();
            List<String> interstitialSlotIds = new ArrayList<>();
            interstitialSlotIds.add("YOUR_INTERSTITIAL_CODE_ID");
            MediationPreloadRequestInfo interstitialRequest = new MediationPreloadRequestInfo(8, interstitialSlot, interstitialSlotIds);
            adsRequest.add(interstitialRequest);
            // Both requests go out in one preload call. Any exception thrown while building or
            // sending them is only printed.
            TTAdSdk.getMediationManager().preload(activity, adsRequest, 2, 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
