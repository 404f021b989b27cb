// Stand-in for the XLX voice-read ad SDK (com.xlx.speech.voicereadsdk): no network, no real ad.
package com.xlx.speech.voicereadsdk.entrance;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xlx.speech.voicereadsdk.bean.AdReward;
import com.xlx.speech.voicereadsdk.bean.AdSlot;

import java.util.UUID;

/**
 * Entry of the voice ad SDK. loadVoiceAd succeeds on the main thread (unless failNextLoad() was
 * called); showVoiceAd covers the activity with a plain view, reports onAdShow, asks
 * getRewardInfo, and after PLAY_MILLIS reports onRewardVerify, and CLOSE_MILLIS later onAdClose. A click on the view
 * reports onAdClick.
 */
public class SpeechVoiceSdk {
    public static final long PLAY_MILLIS = 2000;
    /** How long after the reward the ad page is closed. */
    public static final long CLOSE_MILLIS = 1000;
    /** The eCPM this stand-in reports for every ad. */
    public static final float ECPM = 5.0f;
    public static final String VIEW_TAG = "xlx_voice_ad_stand_in";
    private static final SpeechVoiceSdk INSTANCE = new SpeechVoiceSdk();
    private static volatile boolean failNext;
    private static volatile boolean inited;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdSlot loadedSlot;

    private SpeechVoiceSdk() {
    }

    public static void init(Context context) {
        inited = true;
    }

    public static boolean isInited() {
        return inited;
    }

    public static SpeechVoiceSdk getAdManger() {
        return INSTANCE;
    }

    /** Test hook: the next loadVoiceAd reports an error. */
    public static void failNextLoad() {
        failNext = true;
    }

    public void loadVoiceAd(Activity activity, final AdSlot adSlot, final VoiceAdLoadListener listener) {
        final boolean fail = failNext;
        failNext = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                if (fail) {
                    listener.onAdLoadError(-1, "no ad (stand-in told to fail)");
                    return;
                }
                loadedSlot = adSlot;
                listener.onAdLoadSuccess(ECPM, 1, 1);
            }
        });
    }

    public void showVoiceAd(Activity activity, final SimpleVoiceAdListener listener) {
        if (listener == null) return;
        if (loadedSlot == null || activity == null) {
            listener.onAdError(-2);
            return;
        }
        loadedSlot = null;
        AdReward reward = listener.getRewardInfo(ECPM, new AdReward(), 1, true);
        final TextView view = new TextView(activity);
        view.setTag(VIEW_TAG);
        view.setText("语音红包广告（替身）\n" + (reward != null ? reward.getRewardCount() + reward.getRewardName() : ""));
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.BLACK);
        view.setTextColor(Color.WHITE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClick();
            }
        });
        activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listener.onAdShow();
        final String tagId = UUID.randomUUID().toString().replace("-", "");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onRewardVerify(tagId, ECPM, 1, true);
            }
        }, PLAY_MILLIS);
        // The user closes the ad page a little after the reward is verified.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                listener.onAdClose();
            }
        }, PLAY_MILLIS + CLOSE_MILLIS);
    }
}
