// Stand-in for the Baidu Mobads SDK (com.baidu.mobads.sdk.api): no network, no real ad or content.
package com.baidu.mobads.sdk.api;

import android.view.View;

import java.util.List;

/** One content item (news, video or ad) of a content list. */
public interface IBasicCPUData {
    /** "news", "video" or "ad". */
    String getType();

    String getTitle();

    String getAuthor();

    String getUpdateTime();

    List<String> getImageUrls();

    List<String> getSmallImageUrls();

    /** The video address of a "video" item (or a video ad); empty otherwise. */
    String getVUrl();

    /** Video length in seconds; 0 for other items. */
    int getDuration();

    int getPlayCounts();

    void onImpression(View view);

    void handleClick(View view);
}
