package com.lorvirel.xss.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.ArrayMap;
import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.lorvirel.xss.config.AppConfig;
import com.lorvirel.xss.http.HttpCallback;
import com.lorvirel.xss.http.HttpRequest;
import com.lorvirel.xss.storage.PreferenceStore;

/**
 * Plays one rewarded video through the ad SDK and reports its events to a RewardVideoCallback,
 * on the main thread.
 * <ul>
 * <li>Download-trial scenes (11, 16, 20): the first click on the ad stores the shown ad's request id
 * in AppConfig.downloadTicket, which the task submit sends as its ticket.</li>
 * <li>On reward, the shown network and eCPM are stored as "source|price|timeMillis" under the keys
 * the Baidu adapters read for their next bid; with the float flag, the ad's request id is stored
 * as "dbiddingtid" for the raise request that follows.</li>
 * <li>With a server ticket, a rewarded close reports the video to the server with that ticket,
 * and the reply goes to onRewardGranted.</li>
 * </ul>
 */
public class RewardVideoManager {
    private static final String TAG = "RewardVideoManager";
    private static final String REWARD_URL = "https://server.example/api/v2/reward/video";
    /**
     * Created lazily under the class lock by getInstance(), and never reset.
     */
    private static RewardVideoManager instance;

    /** Every method is an empty default; a caller overrides the ones it needs. */
    public static class RewardVideoCallback {
        /** The user clicked the ad. */
        public void onAdClicked() {
        }

        /** The video closed, whether or not it was watched to the reward. */
        public void onAdClosed() {
        }

        /** No video could be loaded or shown. */
        public void onAdFailed() {
        }

        /** The server's reply to a ticketed video, with its reward. */
        public void onRewardGranted(ArrayMap<String, Object> result) {
        }
    }

    public static synchronized RewardVideoManager getInstance() {
        if (instance == null) {
            instance = new RewardVideoManager();
        }
        return instance;
    }

    public void requestRewardVideo(Context context, int type, String ticket, RewardVideoCallback callback) {
        requestRewardVideoWithFloat(context, type, ticket, callback, false);
    }

    public void requestRewardVideoWithFloat(Context context, final int type, final String ticket, RewardVideoCallback callback, final boolean withFloat) {
        // A null callback is replaced with the empty default, so the code below needs no null
        // checks.
        final RewardVideoCallback cb = callback != null ? callback : new RewardVideoCallback();
        // The video is shown over an activity; without one nothing can play.
        if (!(context instanceof Activity)) {
            cb.onAdFailed();
            return;
        }
        final Activity activity = (Activity) context;
        AdSdkManager.init(activity);
        TTAdManager adManager = AdSdkManager.getAdManager();
        if (adManager == null) {
            cb.onAdFailed();
            return;
        }
        AdSlot adSlot = new AdSlot.Builder().setCodeId("YOUR_REWARD_CODE_ID")
                .setOrientation(1).setUserID(AdSdkManager.getUuid()).build();
        adManager.createAdNative(activity).loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.i(TAG, "onError code = " + code + " msg = " + message);
                cb.onAdFailed();
            }

            @Override
            public void onRewardVideoAdLoad(final TTRewardVideoAd ad) {
                // The activity finished while the ad was loading, so there is nothing to show it
                // over.
                if (activity.isFinishing()) {
                    cb.onAdFailed();
                    return;
                }
                ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    // One flag per shown video. It is set only by a valid reward and read when the
                    // video closes.
                    private boolean rewarded = false;

                    @Override
                    public void onAdShow() {
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        // Set only while the ticket is empty, so later clicks, and later videos,
                        // keep the first request id until something clears it.
                        if ((type == 11 || type == 16 || type == 20) && isEmpty(AppConfig.downloadTicket)) {
                            MediationAdEcpmInfo info = ad.getMediationManager().getShowEcpm();
                            if (info != null) {
                                AppConfig.downloadTicket = info.getRequestId();
                            }
                        }
                        cb.onAdClicked();
                    }

                    @Override
                    public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
                        // An invalid reward leaves rewarded false, so closing sends nothing to the
                        // server.
                        if (!isRewardValid) return;
                        rewarded = true;
                        MediationAdEcpmInfo info = ad.getMediationManager().getShowEcpm();
                        // rewarded is already true at this point, so the server report still
                        // happens even when no eCPM info is available.
                        if (info == null) return;
                        PreferenceStore store = PreferenceStore.getInstance(activity);
                        // Both keys get the same record, and each new reward overwrites the last
                        // one.
                        String record = info.getSdkName() + "|" + info.getEcpm() + "|" + System.currentTimeMillis();
                        store.putString("BaiduCustomerInterstitial", record);
                        store.putString("BaiduCustomerNative", record);
                        if (withFloat) {
                            store.putString("dbiddingtid", info.getRequestId());
                        }
                    }

                    @Override
                    public void onAdClose() {
                        // Fires on every close, before any server reply arrives.
                        cb.onAdClosed();
                        if (rewarded && !isEmpty(ticket)) {
                            // The reply goes through the activity. If the activity is finishing by
                            // then, onRewardGranted is not called. A failure reply shows its
                            // message through the default onError and never reaches
                            // onRewardGranted.
                            new HttpRequest(activity, new HttpCallback() {
                                @Override
                                public void onSuccess(ArrayMap<String, Object> data) {
                                    cb.onRewardGranted(data);
                                }
                            }).execute(REWARD_URL, "type=" + type + "&ticket=" + ticket);
                        }
                    }
                });
                ad.showRewardVideoAd(activity);
            }
        });
    }

    /**
     * Null and "" both count as empty.
     */
    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
