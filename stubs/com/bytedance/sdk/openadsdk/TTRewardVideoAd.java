// Stand-in for the Pangle/GroMore ad SDK (com.bytedance.sdk.openadsdk): no network, no real ad.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationRewardManager;

import java.util.UUID;

/**
 * A "video" that covers the activity with a plain view for PLAY_MILLIS, then reports reward
 * and close. A click on the view reports a video-bar click.
 */
public class TTRewardVideoAd {
    public static final long PLAY_MILLIS = 2000;
    /** Tag of the view shown while the video "plays". */
    /** The eCPM (in cents, as text) this stand-in reports for every ad. */
    public static final String ECPM = "100";
    public static final String VIEW_TAG = "tt_reward_video_stand_in";

    private final MediationRewardManager mediationManager;
    private RewardAdInteractionListener listener;
    private boolean shown;

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo);
    }

    TTRewardVideoAd() {
        mediationManager = new MediationRewardManager(new MediationAdEcpmInfo("pangle", ECPM, UUID.randomUUID().toString()));
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public MediationRewardManager getMediationManager() {
        return mediationManager;
    }

    /** Shows once; a second call does nothing. */
    public void showRewardVideoAd(Activity activity) {
        if (shown || activity == null) return;
        shown = true;
        final TextView view = new TextView(activity);
        view.setTag(VIEW_TAG);
        view.setText("激励视频广告（替身）");
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.BLACK);
        view.setTextColor(Color.WHITE);
        view.setClickable(true);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onAdVideoBarClick();
            }
        });
        activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (listener != null) listener.onAdShow();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRewardArrived(true, 0, new Bundle());
                }
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                if (listener != null) listener.onAdClose();
            }
        }, PLAY_MILLIS);
    }
}
