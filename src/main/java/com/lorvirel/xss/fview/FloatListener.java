package com.lorvirel.xss.fview;

/**
 * Told about taps on the floating button and where a drag left it.
 */
public interface FloatListener {
    /**
     * A tap that did not turn into a drag. It runs on the UI thread.
     */
    void onClick(FloatingMagnetView view);

    /** x and y are the button's left and top in its container, in px, after a drag. */
    void onMoved(int x, int y);
}
