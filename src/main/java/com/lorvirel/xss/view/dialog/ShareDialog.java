/*
 * Lets the user share a link to a WeChat chat or to moments, or copy it, using a title,
 * description, link and image fetched from the server on load. The image is loaded as a bitmap
 * into thumbnail, and both WeChat buttons do nothing until it has arrived and WeChat is installed.
 * Each share marks itself through AppUtils and sets AppConfig.shareTag before sending. onResume
 * then asks AppUtils to check the result when the user comes back. The back key is ignored; the
 * close button finishes the screen.
 */
package com.lorvirel.xss.view.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.ArrayMap;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lorvirel.xss.config.AppConfig;
import com.lorvirel.xss.http.HttpCallback;
import com.lorvirel.xss.http.HttpRequest;
import com.lorvirel.xss.util.AppUtils;
import com.lorvirel.xss.view.BaseActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

public class ShareDialog extends BaseActivity {

    private String refUrl = "", shareTitle = "", shareDesc = "", imgUrl = "";
    private Bitmap thumbnail;

    //加载分享配置
    private void loadShareInfo() {
        new HttpRequest(mContext, new HttpCallback(){
            @Override
            public void onSuccess(ArrayMap<String, Object> data) {
                // The fields keep their empty-string defaults until this response arrives, so
                // copying the link before then copies an empty string.
                shareTitle = tostring(data.get("title"));
                shareDesc  = tostring(data.get("desc"));
                refUrl     = tostring(data.get("ref"));
                imgUrl     = tostring(data.get("img_url"));
                // The image load is skipped once the screen is finishing, since the response may
                // arrive after it was closed.
                if(!mActivity.isFinishing()) {
                    Glide.with((Context) mContext).asBitmap()
                            .load(imgUrl)
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(@NonNull Bitmap bit, @Nullable Transition<? super Bitmap> t) {
                                    // thumbnail stays null until this bitmap is delivered, and the
                                    // share buttons test for it.
                                    thumbnail = bit;
                                }
                            });
                }
            }
        }, "GET").execute("https://app.example/api/v2/app/share", null);
    }

    //调取微信分享
    private void shareWebpage(int share) {
        AppConfig.shareTag = "wkck240607_share";
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = refUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title          = shareTitle;
        msg.description    = shareDesc;
        msg.thumbData      = AppUtils.bitmapToBytes(thumbnail, false);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The timestamp makes each request's transaction string distinct.
        req.transaction    = "webpage" + System.currentTimeMillis();
        req.message        = msg;
        // The wechat button passes WXSceneSession and the pyq button passes WXSceneTimeline.
        req.scene          = share; //SendMessageToWX.Req.WXSceneSession / SendMessageToWX.Req.WXSceneTimeline
        AppUtils.getWxApi(this).sendReq(req);
    }

    @Override
    public void onBackPressed() {}

    @Override
    protected void onLoadContentView() {
        setContentView(com.wlj.wukong.R.layout.dialog_share);
        setStatusBarFullTransparent(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //判断分享结果
        AppUtils.checkShareResult();
    }

    @Override
    protected void onLoad(Bundle savedInstanceState) {
        //邀请好友助力
        if(getIntent().hasExtra("zhuli")) {
            // Only the presence of the zhuli extra matters, not its value; it retitles the screen
            // and shows the extra description.
            setText(com.wlj.wukong.R.id.title, "邀请好友助力");
            findViewById(com.wlj.wukong.R.id.zhuli_desc).setVisibility(View.VISIBLE);
        }
        //点击微信好友
        findViewById(com.wlj.wukong.R.id.wechat).setOnClickListener(v -> {
            //判断是否安装微信？
            if(!AppUtils.checkWechatInstalled(mContext, false, "分享失败，请先安装微信"))
                return;
            // Taps made before the thumbnail has loaded are ignored without any message.
            if(thumbnail != null) {
                AppUtils.markSharing(mContext);
                //调起微信分享
                shareWebpage(SendMessageToWX.Req.WXSceneSession);
            }
        });
        //点击朋友圈
        findViewById(com.wlj.wukong.R.id.pyq).setOnClickListener(v -> {
            //判断是否安装微信？
            if(!AppUtils.checkWechatInstalled(mContext, false, "分享失败，请先安装微信"))
                return;
            if(thumbnail != null) {
                AppUtils.markSharing(mContext);
                //调起微信分享
                shareWebpage(SendMessageToWX.Req.WXSceneTimeline);
            }
        });
        //复制链接
        findViewById(com.wlj.wukong.R.id.lianjie).setOnClickListener(view -> AppUtils.copyText(mContext, shareTitle + refUrl));
        //叉叉关闭
        findViewById(com.wlj.wukong.R.id.channel).setOnClickListener(view -> finish());
        //远程加载分享配置
        loadShareInfo();
    }
}
