/*
 * A video news row: after the superclass's shared binding it exposes its single cover picture
 * through thumbs and writes the video's length as minutes and seconds.
 */
package com.lorvirel.xss.view.activity.bdnews;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobads.sdk.api.IBasicCPUData;
import com.wlj.wukong.R;

import java.util.Locale;

/** A video row: title over the cover picture with the video's length (layout bd_news_item_video2). */
public class VideoViewHolder extends AbstractViewHolder {

    private final ImageView[] images;
    private final TextView duration;

    public VideoViewHolder(View itemView) {
        super(itemView);
        images = new ImageView[]{(ImageView) itemView.findViewById(R.id.news_img1)};
        duration = (TextView) itemView.findViewById(R.id.news_duration);
    }

    @Override
    protected ImageView[] thumbs() {
        return images;
    }

    @Override
    public void bind(IBasicCPUData item, int position) {
        super.bind(item, position);
        // A negative length counts as zero, so the label never shows a minus sign.
        int seconds = Math.max(0, item.getDuration());
        // Example: 125 seconds gives 02:05; minutes are not capped at 59, so 3725 gives 62:05, and
        // Locale.US keeps the digits Western.
        duration.setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
    }
}
