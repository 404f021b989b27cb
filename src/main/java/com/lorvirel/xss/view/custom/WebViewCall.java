/*
 * Sorts touches on a WebView into taps and swipes and reports them to a TouchListener, while still
 * passing every event on to WebView. A gesture that lifts after five or fewer move events counts
 * as a tap; more counts as a swipe. Swipes whose press starts within 500ms of the previous lift
 * form one chain, and only the first reports true to onSwipeStart. The listener is called without
 * a null check, so it must be set before touches arrive.
 */
package com.lorvirel.xss.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class WebViewCall extends WebView {

    private boolean pressed = false, moved = false, firstSwipe = true;
    private int moveCount = 0;
    private TouchListener listener;
    //记录最后一次松开屏幕的时间
    private long lastUpTime = 0;

    public WebViewCall(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                moved = false;
                moveCount = 0;
                //如果上次点击屏幕的时间超出500毫秒，就认为这次操作是新的滑动链路
                if(System.currentTimeMillis() - lastUpTime > 500)
                    firstSwipe = true;
                break;
            case MotionEvent.ACTION_MOVE:
                moved = true;
                moveCount++;
                break;
            case MotionEvent.ACTION_UP:
                pressed = false;
                //记录最后一次松开屏幕的时间
                lastUpTime = System.currentTimeMillis();
                break;
        }
        if (!pressed && !moved)
            listener.onTap();
        // Lifting after 8 move events gives onSwipe and then onSwipeStart; lifting after 3 gives
        // onTap.
        if (!pressed && moved && moveCount > 5) {
            listener.onSwipe();
            //是否第一次滑动操作（包含连续滑动）
            listener.onSwipeStart(firstSwipe);
            firstSwipe = false;
        } else if(!pressed && moved && moveCount <= 5)
            listener.onTap();
        return super.onTouchEvent(event);
    }

    public abstract static class TouchListener {

        public void onSwipeStart(boolean isFirst) {}
        public abstract void onSwipe();
        public abstract void onTap();
    }

    public void setOnWebViewListener(TouchListener listener) {
        this.listener = listener;
    }
}
