package com.lorvirel.xss.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The outer scroll view of the red envelope screen (R.id.sc in activity_hongbao). The screen reads
 * its scroll position and steers its touch interception against the inner log list.
 */
public class CustomScrollView extends ScrollView {

    /**
     * Only the two-argument constructor exists, so the view is made from layout XML.
     */
    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
