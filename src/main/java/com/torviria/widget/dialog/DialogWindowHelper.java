package com.torviria.widget.dialog;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

/**
 * Touch bookkeeping of a VDialog's window: whether a touch that went down outside the panel ends
 * outside it (a cancel), and whether touches are handled at all.
 */
final class DialogWindowHelper {
    private final VDialog dialog;
    private final Window window;
    private final Context context;
    private boolean cancelable = true;
    private boolean canceledOnTouchOutside = true;
    private boolean touchEnabled = true;
    private boolean downOutside;
    private boolean attached;

    DialogWindowHelper(VDialog dialog, Window window, Context context) {
        this.dialog = dialog;
        this.window = window;
        this.context = context;
    }

    void init() {
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    void trackTouch(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downOutside = isOutOfBounds(context, ev, dialog.getPanelView());
        }
    }

    /** Consumes the touch when touches are off; cancels on a tap outside the panel. */
    boolean handleTouch(MotionEvent ev) {
        if (!touchEnabled) {
            return true;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && downOutside && cancelable && canceledOnTouchOutside
                && dialog.isShowing() && isOutOfBounds(context, ev, dialog.getPanelView())) {
            downOutside = false;
            dialog.cancel();
            return true;
        }
        return false;
    }

    /** Whether the event (in window coordinates) lies outside the view. */
    boolean isOutOfBounds(Context context, MotionEvent ev, View view) {
        if (view == null || !view.isAttachedToWindow()) {
            return false;
        }
        Rect r = new Rect();
        view.getGlobalVisibleRect(r);
        return !r.contains((int) ev.getX(), (int) ev.getY());
    }

    void onAttachedToWindow() {
        attached = true;
    }

    void onDetachedFromWindow() {
        attached = false;
    }

    void onShow() {
        downOutside = false;
    }

    void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    void setCanceledOnTouchOutside(boolean cancel) {
        this.canceledOnTouchOutside = cancel;
    }

    void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }
}
