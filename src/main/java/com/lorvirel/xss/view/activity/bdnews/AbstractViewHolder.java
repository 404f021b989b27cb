package com.lorvirel.xss.view.activity.bdnews;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobads.sdk.api.IBasicCPUData;
import com.bumptech.glide.Glide;
import com.wlj.wukong.R;

import java.util.List;

/**
 * One row of the Baidu content list: title, source and thumbnails of an IBasicCPUData. The row
 * reports its impression when bound; a tap tells the action listener and opens the item.
 */
public abstract class AbstractViewHolder {

    /** Told when the user opens the row's item. */
    public interface ItemActionListener {
        void onAction();
    }

    /** Thumbnail styles (AppConfig.thumbStyle): 0 cropped to fill, 1 whole picture, 2 stretched. */
    public static final int THUMB_CROP = 0;
    public static final int THUMB_FIT = 1;
    public static final int THUMB_STRETCH = 2;

    protected final View itemView;
    protected final TextView title;
    protected final TextView source;
    /**
     * Null until the first bind.
     */
    protected IBasicCPUData data;
    private ItemActionListener actionListener;

    protected AbstractViewHolder(View itemView) {
        this.itemView = itemView;
        this.title = (TextView) itemView.findViewById(R.id.news_title);
        this.source = (TextView) itemView.findViewById(R.id.news_source);
        // Set once here. It reads data at click time, so it follows every rebind of the row.
        itemView.setOnClickListener(v -> {
            // A row tapped before its first bind does nothing.
            if (data == null) {
                return;
            }
            // The listener hears of the tap before the item opens.
            if (actionListener != null) {
                actionListener.onAction();
            }
            data.handleClick(v);
        });
    }

    /** The thumbnails of this row type. */
    protected abstract ImageView[] thumbs();

    /** Shows item (at list position) in the row. */
    public void bind(IBasicCPUData item, int position) {
        this.data = item;
        title.setText(item.getTitle());
        source.setText(item.getAuthor());
        // Small images are used first. Full images are used when the small list is missing or
        // empty.
        List<String> urls = item.getSmallImageUrls();
        if (urls == null || urls.isEmpty()) {
            urls = item.getImageUrls();
        }
        ImageView[] views = thumbs();
        // View i gets URL i. Views beyond the list are cleared, so a reused row never keeps the
        // previous item's pictures. For example, 1 URL and 3 views: view 0 loads, views 1 and 2
        // are cleared.
        for (int i = 0; i < views.length; i++) {
            if (urls != null && i < urls.size()) {
                Glide.with(itemView.getContext()).load(urls.get(i)).into(views[i]);
            } else {
                views[i].setImageDrawable(null);
            }
        }
        // Reported on every bind, so binding the same item again reports again.
        item.onImpression(itemView);
    }

    /**
     * Thumbnail height in px (0 or less keeps the layout's) and style (THUMB_CROP, THUMB_FIT or
     * THUMB_STRETCH; anything else counts as THUMB_CROP).
     */
    public void setThumbStyle(int height, int style) {
        // FIT keeps the whole picture, STRETCH fills the view ignoring aspect, and any other value
        // crops.
        ImageView.ScaleType scaleType = style == THUMB_FIT ? ImageView.ScaleType.FIT_CENTER
                : style == THUMB_STRETCH ? ImageView.ScaleType.FIT_XY : ImageView.ScaleType.CENTER_CROP;
        for (ImageView view : thumbs()) {
            view.setScaleType(scaleType);
            if (height > 0) {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                // setLayoutParams must follow for the new height to take effect.
                params.height = height;
                view.setLayoutParams(params);
            }
        }
    }

    public void setActionListener(ItemActionListener listener) {
        this.actionListener = listener;
    }
}
