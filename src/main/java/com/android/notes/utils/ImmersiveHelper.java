/*
 * Tracks a content view's visible window height so it can shrink when the soft keyboard shows.
 * attach registers a global-layout listener. On each layout, resizeContent measures the visible
 * frame and, if the height changed, writes it into the view's layout params, records how much the
 * view shrank as the last keyboard height, and notifies the callback. detach removes the listener
 * and sets the height back to wrap-content. getImmersiveHeight reads that shared keyboard height,
 * with fixed dimensions as fallback.
 */
package com.android.notes.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.android.notes.NotesApplication;
import com.android.notes.R;

public final class ImmersiveHelper {
    /**
     * Static, so every helper shares it and it outlives detach; getImmersiveHeight reads it.
     */
    private static int lastKeyboardHeight=0;
    /**
     * The last measured visible height; it starts at 0, so the first nonzero measurement counts as
     * a change.
     */
    private int usableHeight;
    private View contentView;
    private ViewGroup.LayoutParams layoutParams;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener =
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    resizeContent();
                }
            };
    private LayoutChangeCallback callback;

    /**
     * attach a view to assist the usage of this util
     */
    public static ImmersiveHelper attach(View view, LayoutChangeCallback callback) {
        return new ImmersiveHelper(view, callback);
    }

    private ImmersiveHelper(View view, LayoutChangeCallback callback) {
        Logger.debug("ImmersiveHelper", "ImmersiveUtils");
        // With a null view no listener is registered, and detach later does nothing.
        if (view == null) {
            return;
        }
        contentView = view;
        this.callback = callback;
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        // The view's params object is kept and its height changed in place by resizeContent and
        // detach.
        layoutParams = contentView.getLayoutParams();
    }

    /**
     * detach the current view
     */
    public void detach() {
        Logger.debug("ImmersiveHelper", "removeGlobalLayoutListener");
        if (contentView != null) {
            contentView.getViewTreeObserver().removeOnGlobalLayoutListener(
                    layoutListener);
            // reset origin height
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // The callback runs after the height reset so the owner can react to the restored
            // size.
            if (callback != null)
                callback.onResize();
        }
    }

    private void resizeContent() {
        int usablenow = computeUsableHeight();
        if (usablenow != usableHeight) {
            Logger.verboseIfEnabled("ImmersiveHelper", "<possiblyResizeChildOfContent> usableHeightNow: " + usablenow + ", usableHeightPrevious: "
                    + usableHeight);
            // Only a shrink from a positive height is recorded: a height of 2000 that drops to
            // 1200 stores 800, while a first pass with a negative height such as WRAP_CONTENT
            // stores nothing.
            if (usablenow != 0 && layoutParams.height > usablenow) {
                lastKeyboardHeight = layoutParams.height - usablenow;
            }
            layoutParams.height = usablenow;
            if (callback != null) {
                callback.onResize();
            } else {
                Logger.error("ImmersiveHelper", "<possiblyResizeChildOfContent> mCallBacks is null !");
            }
            // Stored after the callback, so a layout that measures the same height again does
            // nothing.
            usableHeight = usablenow;
        }
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        // When the visible frame's top is more than 200 px down, the frame's height is used,
        // otherwise its bottom edge: top 80 and bottom 2000 give 2000, top 300 and bottom 2000
        // give 1700.
        if (r.top > 200) {
            return (r.bottom - r.top);
        } else {
            return r.bottom;
        }
    }

    /**
     * get the current immersive height when soft-keyboard popup
     */
    public static int getImmersiveHeight(Activity aty) {
        int height;
        boolean mult = AppUtils.isInMultiWindowMode(aty);
        if (!mult) {
            // A recorded height of 300 or more, such as 800, is returned as is, and so is a
            // negative one. From 0 to 299, as before any keyboard was seen, a fixed dimension is
            // used instead.
            if (ImmersiveHelper.lastKeyboardHeight < 0 || lastKeyboardHeight >= 300) {
                int keyboardHeight = ImmersiveHelper.lastKeyboardHeight;
                height = keyboardHeight;
            } else {
                height = NotesApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.bottom_selector_multi_height);
            }
        } else {
            // Multi-window mode always uses its own fixed dimension, whatever height was recorded.
            height = NotesApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.image_selector_multi_height);
        }
        return height;
    }

    public interface LayoutChangeCallback {
        /**
         * when layout changed,
         * this callback will be invoked
         */
        void onResize();
    }
}
