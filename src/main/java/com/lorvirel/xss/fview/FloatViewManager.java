package com.lorvirel.xss.fview;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;

/**
 * Puts a floating button, built from a layout, into an activity's content frame. Set it up with
 * setLayout/setSize/setDragEnabled/setVisible/setLayoutParams, then attach it to an activity and
 * add it; attach and add may come in either order.
 */
public class FloatViewManager {

    private int layoutRes;
    /**
     * Only the width follows size. The height comes from the layout params, or wraps its content.
     */
    private int size = ViewGroup.LayoutParams.WRAP_CONTENT;
    private boolean dragEnabled;
    private boolean visible = true;
    private FrameLayout.LayoutParams layoutParams;
    private FloatListener listener;
    private FloatingMagnetView view;
    /**
     * Weak, so holding the manager does not keep a finished activity's views alive. add() does
     * nothing once the frame is gone.
     */
    private WeakReference<FrameLayout> container;

    public FloatViewManager() {
    }

    public void setLayout(int layoutRes) {
        this.layoutRes = layoutRes;
    }

    /** Width of the floating button in px. */
    public void setSize(int px) {
        size = px;
        // Setters take effect at once when the button exists; otherwise the value is kept until
        // build() applies it.
        if (view != null) {
            view.setLayoutParams(buildParams());
        }
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
        if (view != null) {
            view.setDragEnabled(enabled);
        }
    }

    /** Shows or hides the floating button (hidden views can still be found by id). */
    public void setVisible(boolean visible) {
        this.visible = visible;
        if (view != null) {
            // GONE rather than INVISIBLE, so the hidden button takes no space in the frame.
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** Place of the button in the content frame (gravity, margins). */
    public void setLayoutParams(FrameLayout.LayoutParams params) {
        layoutParams = params;
        if (view != null) {
            view.setLayoutParams(buildParams());
        }
    }

    public void setListener(FloatListener listener) {
        this.listener = listener;
        if (view != null) {
            view.setListener(listener);
        }
    }

    /** The content frame of the activity, where the button and any overlays go. */
    public ViewGroup getContainer(Activity activity) {
        return (FrameLayout) activity.getWindow().getDecorView().findViewById(android.R.id.content);
    }

    /** Picks the activity whose content frame holds the button; moves the button there if built. */
    public void attach(Activity activity) {
        FrameLayout frame = (FrameLayout) getContainer(activity);
        container = new WeakReference<>(frame);
        if (view != null) {
            placeView(frame);
        } else if (layoutRes != 0) {
            build(activity);
            placeView(frame);
        }
    }

    /** Builds the button if needed and puts it into the attached activity. */
    public void add() {
        FrameLayout frame = container == null ? null : container.get();
        if (frame == null) {
            return;
        }
        if (view == null) {
            // The frame's context is cast, so it must be an Activity.
            build((Activity) frame.getContext());
        }
        placeView(frame);
    }

    public FloatingMagnetView getView() {
        return view;
    }

    private void build(Activity activity) {
        view = new FloatingMagnetView(activity);
        LayoutInflater.from(activity).inflate(layoutRes, view, true);
        view.setDragEnabled(dragEnabled);
        view.setListener(listener);
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Puts the button on top of the frame's other children. */
    private void placeView(FrameLayout frame) {
        // addView throws when the view still has a parent, so the button is detached from its old
        // frame first.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        // Added last, so it is drawn above the frame's existing children.
        frame.addView(view, buildParams());
    }

    private FrameLayout.LayoutParams buildParams() {
        FrameLayout.LayoutParams params = layoutParams == null
                ? new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                : new FrameLayout.LayoutParams(layoutParams);
        if (layoutParams != null) {
            // Gravity is set explicitly so it carries over whichever copy constructor the call
            // resolves to.
            params.gravity = layoutParams.gravity;
        }
        // The width always comes from size and overrides any width in layoutParams. The caller's
        // params are never modified, because a fresh copy is made on each call.
        params.width = size;
        return params;
    }
}
