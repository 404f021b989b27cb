/*
 * Holds the three picture views of a news row, looked up once when the holder is made and handed
 * out through thumbs in the layout's order.
 */
package com.lorvirel.xss.view.activity.bdnews;

import android.view.View;
import android.widget.ImageView;

import com.wlj.wukong.R;

/** A row with the title over three pictures (layout bd_news_item_threepics). */
public class ThreePicsViewHolder extends AbstractViewHolder {

    private final ImageView[] images;

    public ThreePicsViewHolder(View itemView) {
        super(itemView);
        // Order is news_img1, news_img2, news_img3; a view that is not an ImageView fails the cast
        // when the holder is built.
        images = new ImageView[]{(ImageView) itemView.findViewById(R.id.news_img1),
                (ImageView) itemView.findViewById(R.id.news_img2), (ImageView) itemView.findViewById(R.id.news_img3)};
    }

    @Override
    protected ImageView[] thumbs() {
        return images;
    }
}
