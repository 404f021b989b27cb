// Stand-in for the Baidu Mobads SDK (com.baidu.mobads.sdk.api): no network, no real ad or content.
package com.baidu.mobads.sdk.api;

import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A content item made from its channel, page and position. Image "URLs" use the scheme
 * stand-in:// so no image is fetched.
 */
class StandInCPUData implements IBasicCPUData {
    private final String type;
    private final String title;
    private final List<String> imageUrls;
    private final String vUrl;
    private final int duration;
    private final Runnable onClick;
    private boolean impressed;

    StandInCPUData(int channel, int page, int index, boolean withAds, Runnable onClick) {
        this.onClick = onClick;
        int pictures;
        if (withAds && index % 5 == 4) {
            type = "ad";
            pictures = 1;
        } else if (index % 3 == 2) {
            type = "video";
            pictures = 1;
        } else {
            type = "news";
            pictures = index % 3 == 0 ? 3 : 1;
        }
        title = "频道" + channel + " 第" + page + "页 第" + (index + 1) + "条" + ("ad".equals(type) ? "（广告）" : "");
        String base = "stand-in://cpu/" + channel + "/" + page + "/" + (index + 1);
        List<String> urls = new ArrayList<>();
        for (int k = 1; k <= pictures; k++) {
            urls.add(base + "/img" + k + ".jpg");
        }
        imageUrls = Collections.unmodifiableList(urls);
        vUrl = "video".equals(type) ? base + "/video.mp4" : "";
        duration = "video".equals(type) ? 60 + index : 0;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getAuthor() {
        return "内容替身";
    }

    @Override
    public String getUpdateTime() {
        return "";
    }

    @Override
    public List<String> getImageUrls() {
        return imageUrls;
    }

    @Override
    public List<String> getSmallImageUrls() {
        // Returns the same list as getImageUrls; this stub has no separate small images.
        return imageUrls;
    }

    @Override
    public String getVUrl() {
        return vUrl;
    }

    @Override
    public int getDuration() {
        return duration;
    }

    @Override
    public int getPlayCounts() {
        // Always 0 here, because the stub keeps no play counts.
        return 0;
    }

    @Override
    public void onImpression(View view) {
        // Only sets a flag; unlike the real SDK, it reports the impression nowhere.
        impressed = true;
    }

    boolean isImpressed() {
        return impressed;
    }

    @Override
    public void handleClick(View view) {
        if (onClick != null) onClick.run();
    }
}
