/*
 * Tests that WebViewCall's touch listener tells a tap from a swipe. gesture() feeds the view one
 * down event, a given number of moves 20 px apart down the screen, and an up event at y = 200. The
 * listener appends each callback to a shared list, so the order of calls can be asserted. The list
 * is cleared between gestures.
 */
package com.lorvirel.xss.view.custom;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebViewCallTest {

    /**
     * Collects callback names in the order they fire, and is shared by every gesture in a test.
     */
    private final List<String> events = new ArrayList<>();

    private WebViewCall webView() {
        WebViewCall view = new WebViewCall(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build());
        view.setOnWebViewListener(new WebViewCall.TouchListener() {
            @Override
            public void onSwipeStart(boolean isFirst) {
                events.add("start " + isFirst);
            }

            @Override
            public void onSwipe() {
                events.add("swipe");
            }

            @Override
            public void onTap() {
                events.add("tap");
            }
        });
        return view;
    }

    /**
     * The moves land at y = 10, 30, 50 and so on. Two moves stop at y = 30, while eight reach y =
     * 150, before the up event jumps to 200.
     */
    private void gesture(WebViewCall view, int moves) {
        long t = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (int i = 0; i < moves; i++) {
            view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 10 + i * 20, 0));
        }
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 200, 0));
    }

    @Test
    public void tellsATapFromASwipe() {
        WebViewCall view = webView();
        gesture(view, 2);
        assertEquals(List.of("tap"), events);
        events.clear();
        gesture(view, 8);
        // onSwipe is reported before onSwipeStart. isFirst is true only for the first swipe on
        // this view instance and false for the second, so the view keeps that state across
        // gestures.
        assertEquals(List.of("swipe", "start true"), events);
        events.clear();
        gesture(view, 8);
        assertEquals(List.of("swipe", "start false"), events);
    }
}
