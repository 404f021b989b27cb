/*
 * Shows a short-video feed whose source is chosen by a config request: a Baidu content view added
 * to the feed container, or a draw widget fragment placed in the same container. The draw widget's
 * fragment is a child of this one and receives this fragment's visibility and pause/resume changes
 * by hand. Each resume and pause also sends a cost request to the server.
 */
package com.lorvirel.xss.view.fragment;

import android.support.v4.app.Fragment;
import android.util.ArrayMap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobads.sdk.api.CPUWebAdRequestParam;
import com.baidu.mobads.sdk.api.CpuAdView;
import com.baidu.mobads.sdk.api.CpuLpFontSize;
import com.bytedance.sdk.dp.DPSdk;
import com.bytedance.sdk.dp.DPWidgetDrawParams;
import com.bytedance.sdk.dp.IDPWidget;
import com.lorvirel.xss.http.HttpCallback;
import com.lorvirel.xss.http.HttpRequest;
import com.lorvirel.xss.view.MainActivity;
import com.wlj.wukong.R;

import java.util.UUID;

public class VideoFragment extends BaseFragment {
    /**
     * Must be assigned in initView before loadConfig, because loadBaiduAd adds its view here.
     */
    private FrameLayout feedContainer;
    /**
     * Stays null when the Baidu path runs or widget creation throws, so every use checks it first.
     */
    private IDPWidget drawWidget;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video;
    }

    private void loadConfig(){
        new HttpRequest(activity, new HttpCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> data) {
                // pid 1 always picks Baidu. Any other pid uses the draw feed, but only when DPSdk
                // reports a successful init.
                int pid = toInt(data.get("pid"));
                if (pid==1){
                    loadBaiduAd();
                }else {
                    if (DPSdk.isInitSuccess()){
                        loadDrawFeed();
                    }else {
                        // Falls back to Baidu, so the feed is never left empty because the SDK
                        // failed to init.
                        loadBaiduAd();
                    }
                }

            }
        }, "GET").execute("https://server.example/api/v2/video/mini/conf", null);
    }

    private void loadBaiduAd() {
        try {
            // A fresh random id is made on each call. With the hyphens removed it has 32 hex
            // characters, and only the first 16 are used as the custom user id.
            String uuid = UUID.randomUUID().toString().replace("-", ""); // 生成UUID并去掉"-"符号

            CPUWebAdRequestParam requestParam = new CPUWebAdRequestParam.Builder()
                    .setLpFontSize(CpuLpFontSize.REGULAR)
                    .setLpDarkMode(false)
                    .setSubChannelId("181312")
                    .setCustomUserId(uuid.substring(0, 16)) // uuid只取前16位
                    .build();
            String AD_PLACE_ID ="YOUR_BAIDU_APP_ID";
            int PRODUCTION_TYPE = 1094;
            CpuAdView cpuAdView = new CpuAdView(activity,AD_PLACE_ID,PRODUCTION_TYPE,requestParam);
            // The view is added to the container before requestData, so loaded content has a place
            // to show.
            feedContainer.addView(cpuAdView);
            cpuAdView.requestData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadDrawFeed() {
        try {
            DPWidgetDrawParams widgetDrawParams = DPWidgetDrawParams.obtain()
                    .adOffset(0)
                    .drawContentType(1)
                    .drawChannelType(2)
                    .hideFollow(true)
                    .hideChannelName(true)
                    .hideClose(true,null)
                    .listener(null);
            drawWidget = DPSdk.factory().createDraw(widgetDrawParams);
            Fragment drawFragment = drawWidget.getFragment();

            // commitAllowingStateLoss lets the transaction go through even if this callback
            // arrives after the fragment's state was saved, instead of throwing.
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.feed_content, drawFragment)
                    .commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initView(View view) {
        try {

            setStatusBarStyle(true);

            TextView topheight = (TextView) getViewById(R.id.topheight);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topheight.getLayoutParams();
            // The spacer view is sized to the status bar height so content starts below it.
            layoutParams.height = getStatusBarHeight();
            topheight.setLayoutParams(layoutParams);

            getViewById(R.id.dsp).setOnClickListener(v -> MainActivity.switchSubTab(0));

            feedContainer = (FrameLayout) getViewById(R.id.feed_content);
            // Runs last, after feedContainer is set, since either loader may use the container.
            loadConfig();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the widget only if one was created.
        if (drawWidget != null) {
            drawWidget.destroy();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The draw widget's fragment is not told of this fragment's hidden state automatically, so
        // it is forwarded here and in the lifecycle methods below.
        if (this.drawWidget != null && this.drawWidget.getFragment() != null) {
            this.drawWidget.getFragment().onHiddenChanged(hidden);
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        if (this.drawWidget != null && this.drawWidget.getFragment() != null) {
            this.drawWidget.getFragment().onPause();
        }
        // The pause request carries end=1 and the resume request does not, so each visible span is
        // marked by a pair of requests. Both pass a null callback.
        new HttpRequest(activity, null, "GET").execute("https://server.example/api/v2/video/cost?type=mini&end=1", null);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.drawWidget != null && this.drawWidget.getFragment() != null) {
            this.drawWidget.getFragment().onResume();
        }
        // Sent on every resume, including the first one after creation.
        new HttpRequest(activity, null, "GET").execute("https://server.example/api/v2/video/cost?type=mini", null);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (this.drawWidget != null && this.drawWidget.getFragment() != null) {
            this.drawWidget.getFragment().setUserVisibleHint(isVisibleToUser);
        }
    }

}
