package com.torviria.core.utils;

import android.content.Context;
import android.widget.TextView;

/** Stand-in for the widget SDK's text helper. */
public class VTextUtils {

    /** Adds the given extra line spacing (dp) to the text view. */
    public static void adjustLineSpace(Context context, TextView textView, float extraDp) {
        if (textView == null) {
            return;
        }
        float extra = extraDp * context.getResources().getDisplayMetrics().density;
        textView.setLineSpacing(extra, 1.0f);
    }
}
