/*
 * Stacks a hidden header text above a ListView that fills the rest of the height. A downward drag
 * that starts while the list is at its top is taken from the list in onInterceptTouchEvent, and
 * onTouchEvent decides on release whether it went far enough to call refresh(). Scrolling that
 * shows the last row calls loadMore() instead. Both paths check the shared refreshing and
 * loadingMore flags, so at most one request is pending until the caller's finishLoading() clears
 * them and hides the header.
 */
package com.lorvirel.xss.view.activity.bdnews;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A list with pull-to-refresh and load-more: dragging down from the top of the list by more than
 * the header's height asks for a refresh; scrolling to the last row asks for more. Either stays
 * pending (no new request) until finishLoading().
 */
public class RefreshAndLoadMoreView extends LinearLayout {

    /** Told when the user pulls the list down at its top, or reaches its last row. */
    public interface LoadRefreshListener {
        void onLoadMore();

        void onRefresh();
    }

    private final TextView header;
    private final ListView listView;
    private final int touchSlop;
    /**
     * Drag length in px needed on release to trigger a refresh.
     */
    private final int pullDistance;
    private LoadRefreshListener listener;
    private boolean refreshing;
    /**
     * Set together with refreshing only through refresh() and loadMore(), which each refuse to
     * start while either is set.
     */
    private boolean loadingMore;
    private float downY;
    private boolean pulling;

    public RefreshAndLoadMoreView(Context context) {
        this(context, null);
    }

    public RefreshAndLoadMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        // 60dp scaled by density, e.g. density 2 gives 120 px.
        pullDistance = (int) (60 * density);
        // Movement below this many px is not treated as a pull, so taps and small jitters reach
        // the list.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setTextColor(Color.parseColor("#848484"));
        header.setText("\u6b63\u5728\u5237\u65b0\u2026");
        // Shown only while a refresh is pending.
        header.setVisibility(GONE);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (40 * density)));
        listView = new ListView(context);
        // Height 0 with weight 1 gives the list all height the header leaves.
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // onScroll fires repeatedly while the last row is visible, e.g. first 10, visible
                // 5, total 15 gives 15 >= 15; the loadingMore flag turns the repeats into no-ops,
                // and total 0 keeps an empty list from asking.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadMore();
                }
            }
        });
    }

    public void setLoadAndRefreshListener(LoadRefreshListener listener) {
        this.listener = listener;
    }

    public ListView getListView() {
        return listView;
    }

    /** A refresh was asked for and has not finished yet. */
    public boolean isRefreshing() {
        return refreshing;
    }

    /** Ends a pending refresh or load-more. */
    public void finishLoading() {
        // Both flags clear here because the caller may be finishing either kind of request.
        refreshing = false;
        loadingMore = false;
        header.setVisibility(GONE);
    }

    private void refresh() {
        if (refreshing || loadingMore) {
            return;
        }
        refreshing = true;
        header.setVisibility(VISIBLE);
        if (listener != null) {
            listener.onRefresh();
        }
    }

    private void loadMore() {
        if (refreshing || loadingMore) {
            return;
        }
        loadingMore = true;
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    private boolean atTop() {
        // An empty list counts as at its top, so it can still be pulled to refresh.
        if (listView.getChildCount() == 0) {
            return true;
        }
        View first = listView.getChildAt(0);
        // The first row must be fully in place, not partly scrolled under the padding.
        return listView.getFirstVisiblePosition() == 0 && first.getTop() >= listView.getPaddingTop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once this turns true, later events of the gesture go to this view's onTouchEvent
                // instead of the list.
                if (!pulling && atTop() && ev.getY() - downY > touchSlop) {
                    pulling = true;
                }
                break;
            default:
                break;
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                // Claims the gesture so the following move and up events arrive here.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (atTop() && ev.getY() - downY > touchSlop) {
                    pulling = true;
                }
                return true;
            case MotionEvent.ACTION_UP:
                // E.g. density 2: pressed at y 100, released at y 250 gives 150 >= 120, so a
                // refresh starts; released at y 200 gives 100 and nothing happens.
                if (pulling && ev.getY() - downY >= pullDistance) {
                    refresh();
                }
                // Reset so the next gesture starts as a normal list touch.
                pulling = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }
}
