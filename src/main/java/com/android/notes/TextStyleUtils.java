package com.android.notes;

import android.content.Context;
import android.widget.TextView;

import com.android.notes.utils.FontUtils;

/**
 * The text styles of the widgets' texts: style 5 is the bold one (a title or a short to-do),
 * lower styles the regular weight.
 */
public final class TextStyleUtils {
    private TextStyleUtils() {
    }

    public static void applyTextStyle(Context context, int style, TextView... views) {
        FontUtils.FontWeight weight = style >= 5 ? FontUtils.FontWeight.LEGACY_W700 : FontUtils.FontWeight.LEGACY_W500;
        for (TextView view : views) {
            FontUtils.setFontWeight(view, weight);
        }
    }
}
