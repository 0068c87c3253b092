/*
 * Shows a text bubble as its own window through the WindowManager and takes it down after a fixed
 * delay. show() builds the bubble, adds it with the stored window type and posts one hide runnable
 * on the main looper; cancel(), run by that runnable or called directly, removes the pending
 * runnable, removes the window and tells the callbacks. The view field is the shown state: show()
 * does nothing while it is set and cancel() does nothing while it is null, so each shown toast is
 * hidden at most once.
 */
package com.torviria.widget.toast;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A toast that any context can show: a rounded text bubble added to the window manager as a
 * window of the chosen type (an application overlay by default), removed after its duration.
 * Callbacks hear when it is shown and hidden.
 */
public class VToast {

    public static final int LENGTH_SHORT = 0;
    public static final int LENGTH_LONG = 1;

    /** Hears when the toast appears and disappears. */
    public abstract static class Callback {
        public void onToastShown() {
        }

        public void onToastHidden() {
        }
    }

    private final Context context;
    private final CharSequence text;
    private final int duration;
    /**
     * Bound to the main looper, so the hide runs on the main thread whatever thread called show().
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Callback> callbacks = new ArrayList<>();
    private int windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
    private TextView view;
    /**
     * A single runnable instance, so cancel() can remove exactly the pending hide by reference.
     */
    private final Runnable hide = this::cancel;

    private VToast(Context context, CharSequence text, int duration) {
        // The application context is kept when there is one, so the toast does not hold on to the
        // context it was made from.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.text = text;
        this.duration = duration;
    }

    public static VToast make(Context context, CharSequence text, int duration) {
        return new VToast(context, text, duration);
    }

    public void setWindowType(int type) {
        this.windowType = type;
    }

    public void addCallback(Callback callback) {
        // Null and duplicates by equals() are ignored, so a callback hears each event once.
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(Callback callback) {
        callbacks.remove(callback);
    }

    public void show() {
        if (view != null) {
            // A second show() while showing does not restart the timer.
            return;
        }
        float density = context.getResources().getDisplayMetrics().density;
        TextView bubble = new TextView(context);
        bubble.setText(text);
        bubble.setTextColor(Color.WHITE);
        bubble.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        int padH = (int) (16 * density);
        int padV = (int) (10 * density);
        bubble.setPadding(padH, padV, padH, padV);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xE6333333);
        background.setCornerRadius(20 * density);
        bubble.setBackground(background);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                windowType,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        lp.y = (int) (64 * density);
        lp.windowAnimations = android.R.style.Animation_Toast;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        try {
            // When the window type is refused, BadTokenException is caught, the view field stays
            // null and no callback runs, so show() can be tried again.
            wm.addView(bubble, lp);
        } catch (WindowManager.BadTokenException e) {
            // the window type is not permitted here; nothing is shown
            return;
        }
        view = bubble;
        // Callbacks run over a copy, so one may add or remove callbacks without breaking the loop.
        for (Callback callback : new ArrayList<>(callbacks)) {
            callback.onToastShown();
        }
        // LENGTH_LONG waits 3500 ms; any other duration value waits 2000 ms.
        handler.postDelayed(hide, duration == LENGTH_LONG ? 3500L : 2000L);
    }

    public void cancel() {
        // Removed first so a direct cancel leaves no hide pending to run later.
        handler.removeCallbacks(hide);
        TextView shown = view;
        if (shown == null) {
            return;
        }
        // Cleared before removing the window, so a cancel() reached from a hidden callback returns
        // at once.
        view = null;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        try {
            wm.removeViewImmediate(shown);
        } catch (RuntimeException ignored) {
            // already gone with its window
        }
        // The hidden callbacks run even when the removal threw.
        for (Callback callback : new ArrayList<>(callbacks)) {
            callback.onToastHidden();
        }
    }
}
