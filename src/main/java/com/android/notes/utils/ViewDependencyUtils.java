package com.android.notes.utils;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Keeps a view placed relative to another: whenever the dependency's position in its window
 * changes (after a layout pass), the listener is told its new window coordinates.
 */
public class ViewDependencyUtils {

    public interface DependencyListener {
        void onDependencyChanged(View dependencyView, View view, int rawX, int rawY);
    }

    public static void addDependency(final View dependencyView, final View view, final DependencyListener listener) {
        if (dependencyView == null || view == null || listener == null) {
            return;
        }
        final int[] last = new int[]{Integer.MIN_VALUE, Integer.MIN_VALUE};
        final int[] location = new int[2];
        ViewTreeObserver.OnGlobalLayoutListener layoutListener = () -> {
            if (!dependencyView.isAttachedToWindow()) {
                return;
            }
            dependencyView.getLocationInWindow(location);
            if (location[0] != last[0] || location[1] != last[1]) {
                last[0] = location[0];
                last[1] = location[1];
                listener.onDependencyChanged(dependencyView, view, location[0], location[1]);
            }
        };
        dependencyView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        if (dependencyView.isLaidOut()) {
            layoutListener.onGlobalLayout();
        }
    }
}
