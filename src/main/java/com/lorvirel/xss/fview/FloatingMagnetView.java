/*
 * Handles dragging and tapping for the floating button. A press records its start point; when
 * dragging is on, moving past the touch slop turns the press into a drag. Releasing either settles
 * the button at the nearer side edge or counts as a click. onInterceptTouchEvent takes events from
 * inner views only once a drag begins, so taps still reach the inflated children. The drag state
 * lives in fields that startTouch sets and the move and up handlers read.
 */
package com.lorvirel.xss.fview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The floating button: holds the inflated layout, turns a tap into FloatListener.onClick and,
 * when dragging is on, follows the finger and then sticks to the nearer side edge.
 */
public class FloatingMagnetView extends FrameLayout {

    private final int touchSlop;
    private FloatListener listener;
    private boolean dragEnabled;
    private boolean dragging;
    private float downRawX;
    private float downRawY;
    private float startX;
    private float startY;

    public FloatingMagnetView(Context context) {
        super(context);
        // Distance in px a finger must move before a press counts as a drag.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setClickable(true);
    }

    void setListener(FloatListener listener) {
        this.listener = listener;
    }

    void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The start is recorded here as well, because a child may consume the down event, and then
        // onTouchEvent would never see it.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startTouch(ev);
            return false;
        }
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && dragEnabled && movedPastSlop(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Once dragging is set, the slop is not checked again, so the button keeps
                // following the finger even if it comes back near the start.
                if (dragEnabled && (dragging || movedPastSlop(ev))) {
                    dragging = true;
                    setX(startX + ev.getRawX() - downRawX);
                    // X is left free but Y is clamped to the parent: with a parent 1000 px tall
                    // and a button 100 px tall, a Y of 950 becomes 900.
                    setY(clampY(startY + ev.getRawY() - downRawY));
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    settle();
                } else {
                    performClick();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    settle();
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    @Override
    public boolean performClick() {
        super.performClick();
        if (listener != null) {
            listener.onClick(this);
        }
        return true;
    }

    private void startTouch(MotionEvent ev) {
        dragging = false;
        downRawX = ev.getRawX();
        downRawY = ev.getRawY();
        startX = getX();
        startY = getY();
    }

    private boolean movedPastSlop(MotionEvent ev) {
        return Math.abs(ev.getRawX() - downRawX) > touchSlop || Math.abs(ev.getRawY() - downRawY) > touchSlop;
    }

    private float clampY(float y) {
        View parent = (View) getParent();
        if (parent == null || parent.getHeight() <= getHeight()) {
            return y;
        }
        return Math.max(0, Math.min(parent.getHeight() - getHeight(), y));
    }

    /**
     * Folds the vertical drag into the top margin, moves the button to the nearer side edge and
     * reports its place.
     */
    private void settle() {
        View parent = (View) getParent();
        int top = Math.round(getY());
        int left = 0;
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) lp;
            // The side is picked by the button's centre: in a parent 1080 px wide, a button 120 px
            // wide at x 500 has its centre at 560, which is at least 540, so it sticks to the
            // right.
            boolean right = parent == null || getX() + getWidth() / 2f >= parent.getWidth() / 2f;
            params.gravity = right ? android.view.Gravity.RIGHT : android.view.Gravity.LEFT;
            params.topMargin = top;
            params.leftMargin = 0;
            params.rightMargin = 0;
            // The layout gravity and margins now hold the place, so the translation left over from
            // setX/setY is cleared to keep the button from being offset twice.
            setLayoutParams(params);
            setTranslationX(0);
            setTranslationY(0);
            left = right && parent != null ? parent.getWidth() - getWidth() : 0;
        }
        if (listener != null) {
            listener.onMoved(left, top);
        }
    }
}
