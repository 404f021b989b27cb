/*
 * Robolectric tests for a chart view that draws labelled columns and reports which one was
 * touched. A helper builds the view with labels and values and lays it out at 700×400 px. One test
 * records every string passed to drawText while the view draws, and checks that all four labels
 * were among them. Another sends touch-downs at chosen x positions and checks the column index
 * handed to the check callback. It also checks that a view given no data declines the touch.
 */
package com.lorvirel.xss.view.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListBrokenLineViewTest {

    /**
     * Measures with EXACTLY specs and then lays out, so the view has a real 700 px width. Both the
     * drawing and the touch-to-column maths in the tests depend on that width; an unlaid-out view
     * would have width 0.
     */
    private ListBrokenLineView layout(String[] labels, int[] values) {
        ListBrokenLineView view = new ListBrokenLineView(RuntimeEnvironment.getApplication());
        view.setData(labels, values);
        view.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 700, 400);
        return view;
    }

    @Test
    public void drawsEachLabelOfTheGivenData() {
        ListBrokenLineView view = layout(new String[]{"一", "二", "三", "四"}, new int[]{100, 20000, 30000, 5000});
        List<String> drawn = new ArrayList<>();
        // The Canvas subclass records text instead of pixels. Only the four-argument String
        // overload of drawText is recorded here.
        Canvas canvas = new Canvas(Bitmap.createBitmap(700, 400, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text);
            }
        };
        view.draw(canvas);
        assertTrue(drawn.containsAll(List.of("一", "二", "三", "四")));
    }

    @Test
    public void touchSelectsAColumnAndCallsBack() {
        ListBrokenLineView view = layout(new String[]{"一", "二", "三", "四"}, new int[]{1, 2, 3, 4});
        int[] selected = {-1};
        view.setCheckCall(new ListBrokenLineView.CheckCallback() {
            @Override
            public void call(int selectedIndex) {
                selected[0] = selectedIndex;
            }
        });
        long now = SystemClock.uptimeMillis();
        // The test takes the columns to be spaced evenly over the width less 60 dp, with three
        // gaps between four columns. For example, at a density of 1 this gives (700 - 60) / 3 =
        // 213, and x = 10 + 213 + 106.5 = 329.5 falls in the middle of column 1.
        int step = (700 - view.dpToPx(60)) / 3;
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.dpToPx(10) + step + step / 2f, 100, 0));
        assertEquals(1, selected[0]);
        // An x of 699, at the right edge, must map to the last index, 3, and not past it.
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 699, 100, 0));
        assertEquals(3, selected[0]);
        // before any data: no column to pick, and no crash
        ListBrokenLineView empty = new ListBrokenLineView(RuntimeEnvironment.getApplication());
        assertFalse(empty.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0)));
    }
}
