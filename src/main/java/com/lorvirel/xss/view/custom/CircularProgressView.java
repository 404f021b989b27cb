package com.lorvirel.xss.view.custom;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top as progress goes 0..100. animateProgress turns it to a
 * target over a given time and reports the end once; reset stops a running turn without reporting.
 */
public class CircularProgressView extends View {

    /** Told once when an animateProgress run reaches its target (not when it is reset). */
    public interface ProgressFinishListener {
        void onFinish();
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;
    private ValueAnimator animator;

    public CircularProgressView(Context context) {
        this(context, null);
    }

    public CircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The stroke is 3 dp, so a density of 2.0 gives 6 px. Both paints use the same width.
        float stroke = 3 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(Color.parseColor("#55FFFFFF"));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.parseColor("#FFB300"));
    }

    public int getProgress() {
        return progress;
    }

    /** Sets the ring to 0..100 at once; a running animation keeps going from there. */
    public void setProgress(int value) {
        // Every value passes through here, animation steps included. A run toward 150 holds the
        // ring at 100 once it gets there.
        progress = Math.max(0, Math.min(100, value));
        invalidate();
    }

    /**
     * Turns the ring from its current value to target over durationMs and then calls the
     * listener. A duration of 0 or less completes at once. A new call replaces a running one.
     */
    public void animateProgress(int target, int durationMs, final ProgressFinishListener listener) {
        // Cancelling first means a replaced run's listener is never told.
        cancelAnimator();
        if (durationMs <= 0) {
            setProgress(target);
            if (listener != null) {
                listener.onFinish();
            }
            return;
        }
        final ValueAnimator run = ValueAnimator.ofInt(progress, target);
        run.setDuration(durationMs);
        run.addUpdateListener(a -> setProgress((Integer) a.getAnimatedValue()));
        run.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator a) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator a) {
                // The field is cleared only if it still holds this run, because a newer run may
                // already have taken its place.
                if (animator == run) {
                    animator = null;
                }
                if (!cancelled && listener != null) {
                    listener.onFinish();
                }
            }
        });
        animator = run;
        run.start();
    }

    /** Stops a running turn without telling its listener and empties the ring. */
    public void reset() {
        cancelAnimator();
        setProgress(0);
    }

    private void cancelAnimator() {
        if (animator != null) {
            ValueAnimator running = animator;
            // The field is cleared before cancel, since cancel calls onAnimationEnd at once and
            // that end must not find itself as the current run.
            animator = null;
            running.cancel();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // This stops a run on a view leaving the window. Its listener is not told.
        cancelAnimator();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The oval is inset by half the stroke so the line's outer edge stays inside the padding
        // instead of being cut off.
        float half = progressPaint.getStrokeWidth() / 2;
        oval.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        canvas.drawArc(oval, 0, 360, false, trackPaint);
        // -90 starts at twelve o'clock. A progress of 25 sweeps 90 degrees, to three o'clock.
        canvas.drawArc(oval, -90, 360f * progress / 100, false, progressPaint);
    }
}
