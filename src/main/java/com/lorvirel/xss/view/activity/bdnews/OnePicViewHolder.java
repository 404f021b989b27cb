package com.lorvirel.xss.view.activity.bdnews;

import android.view.View;
import android.widget.ImageView;

import com.wlj.wukong.R;

/** A row with the title beside one picture (layout bd_news_item_onepic). */
public class OnePicViewHolder extends AbstractViewHolder {

    private final ImageView[] images;

    public OnePicViewHolder(View itemView) {
        super(itemView);
        // Assigned after super(), so the base constructor must never call thumbs(). Only the first
        // thumbnail URL is shown.
        images = new ImageView[]{(ImageView) itemView.findViewById(R.id.news_img1)};
    }

    @Override
    protected ImageView[] thumbs() {
        return images;
    }
}
