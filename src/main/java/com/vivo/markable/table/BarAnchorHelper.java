package com.vivo.markable.table;

import android.view.View;
import android.widget.TextView;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Keeps an on-screen table drawn: while scheduled, each new layout of the text view redraws it, so
 * the table's rows follow the text's width.
 */
final class BarAnchorHelper {
    private static final Map<TextView, View.OnLayoutChangeListener> LISTENERS = new WeakHashMap<>();

    private BarAnchorHelper() {
    }

    static void schedule(TextView textView) {
        unschedule(textView);
        View.OnLayoutChangeListener listener = (v, l, t, r, b, ol, ot, or, ob) -> v.invalidate();
        LISTENERS.put(textView, listener);
        textView.addOnLayoutChangeListener(listener);
    }

    static void unschedule(TextView textView) {
        View.OnLayoutChangeListener listener = LISTENERS.remove(textView);
        if (listener != null) {
            textView.removeOnLayoutChangeListener(listener);
        }
    }
}
