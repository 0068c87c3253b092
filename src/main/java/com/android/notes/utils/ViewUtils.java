package com.android.notes.utils;

import android.view.View;

/**
 * View helpers under the name the widget, handwriting and settings views call: the styling of
 * {@link ViewUtils2}, a view's spoken description, and the switch that lets list items take clicks.
 */
public class ViewUtils extends ViewUtils2 {
    /** Clicks on swipeable items are taken only while this is true. */
    public static volatile boolean sClickEnabled = true;

    /** The text a screen reader speaks for the view (for a switch: its on/off state). */
    public static void setDescription(View view, CharSequence description) {
        if (view != null) {
            view.setContentDescription(description);
        }
    }

    /** The vendor framework's view setup; plain Android has none, so the view stays as it is. */
    public static void setupView(View view) {
    }
}
