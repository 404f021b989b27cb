/*
 * Draws one line of adapter text that rolls upward through the adapter's texts. startRolling sets
 * rolling and posts next after SHOW_MILLIS. next runs a 0-to-1 animator over ROLL_MILLIS. Each
 * frame stores the fraction in offset and redraws, and onDraw lifts the current text by offset
 * times the view height while the following text rises from one height below. When the animation
 * ends, offset returns to 0, current advances with wrap-around, and next is posted again while
 * rolling is still set.
 */
package com.lorvirel.xss.rolling;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * One line of text that rolls upward through its adapter's texts: each text stays a while, then slides
 * up out of the view while the next one slides in from below; after the last comes the first again.
 */
public class VerticalRollingTextView extends View {

    private static final long SHOW_MILLIS = 2500L;
    private static final long ROLL_MILLIS = 500L;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RollingTextAdapter adapter;
    private int current;
    private float offset;
    private boolean rolling;
    private ValueAnimator animator;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            // With fewer than two texts the cycle ends here and nothing reposts it. A later
            // setDataSetAdapterQuiet does not restart it, so startRolling must be called again.
            if (!rolling || adapter == null || adapter.getCount() < 2) {
                return;
            }
            animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(ROLL_MILLIS);
            animator.addUpdateListener(a -> {
                offset = (float) a.getAnimatedValue();
                invalidate();
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator a) {
                    // This also runs when stopRolling cancels the animator. In that case the text
                    // still advances, but rolling is already false, so nothing is reposted.
                    offset = 0f;
                    if (adapter != null && adapter.getCount() > 0) {
                        // The wrap-around turns 2 into 0 for three texts. The count check avoids a
                        // modulo by zero if the adapter became empty during the roll.
                        current = (current + 1) % adapter.getCount();
                    }
                    invalidate();
                    if (rolling) {
                        postDelayed(next, SHOW_MILLIS);
                    }
                }
            });
            animator.start();
        }
    };

    public VerticalRollingTextView(Context context) {
        this(context, null);
    }

    public VerticalRollingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#5D4037"));
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
    }

    /** Sets the texts without starting to roll; the first text shows. */
    public void setDataSetAdapterQuiet(RollingTextAdapter adapter) {
        this.adapter = adapter;
        current = 0;
        offset = 0f;
        invalidate();
    }

    /** Starts rolling through the texts (there is nothing to roll with fewer than two). */
    public void startRolling() {
        // Clearing first keeps repeated calls from leaving two posted cycles or two animators.
        stopRolling();
        rolling = true;
        postDelayed(next, SHOW_MILLIS);
    }

    private void stopRolling() {
        // Rolling is cleared before the animator is cancelled, so the end listener run by the
        // cancel does not post another cycle.
        rolling = false;
        removeCallbacks(next);
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopRolling();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        int height = getHeight();
        Paint.FontMetrics fm = paint.getFontMetrics();
        // This centres the glyph box vertically, because fm.top is negative and fm.bottom is
        // positive. For height 40, top -15 and bottom 4, the baseline is (40 - 4 + 15) / 2 = 25.5,
        // so the box spans 10.5 to 29.5 around 20.
        float baseline = (height - fm.bottom - fm.top) / 2f;
        float shift = offset * height;
        drawLine(canvas, adapter.getText(current), baseline - shift);
        if (offset > 0f) {
            // At offset 0.5 with height 40, the current text sits 20 px above its resting baseline
            // and this one sits 20 px below it.
            drawLine(canvas, adapter.getText((current + 1) % adapter.getCount()), baseline - shift + height);
        }
    }

    private void drawLine(Canvas canvas, CharSequence text, float y) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        // The text is cut with an ellipsis at the end so it fits between the paddings.
        CharSequence shown = TextUtils.ellipsize(text, new TextPaint(paint), width, TextUtils.TruncateAt.END);
        canvas.drawText(shown, 0, shown.length(), getPaddingLeft(), y, paint);
    }
}
