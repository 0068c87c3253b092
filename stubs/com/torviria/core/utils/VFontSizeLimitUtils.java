package com.torviria.core.utils;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Stand-in for the widget SDK's font-size limiter. The system font scale maps to a level
 * (1 = smallest); text above a widget's highest level is drawn at that level's scale.
 */
public class VFontSizeLimitUtils {

    /** Font scale of each level, level 1 first. */
    private static final float[] LEVEL_SCALES = {0.8f, 0.9f, 1.0f, 1.1f, 1.25f, 1.45f, 1.6f};

    public static int getCurFontLevel(Context context) {
        float scale = context.getResources().getConfiguration().fontScale;
        int level = 1;
        for (int i = 0; i < LEVEL_SCALES.length; i++) {
            if (scale >= LEVEL_SCALES[i] - 0.001f) {
                level = i + 1;
            }
        }
        return level;
    }

    /** The scale to draw with: the system scale, capped at the given level's scale. */
    public static float getCurrentLimitScale(Context context, int maxLevel) {
        float scale = context.getResources().getConfiguration().fontScale;
        if (maxLevel < 1 || maxLevel > LEVEL_SCALES.length) {
            return scale;
        }
        return Math.min(scale, LEVEL_SCALES[maxLevel - 1]);
    }

    /** A text size in px that was scaled by the system, brought down to the given level. */
    public static float getFontSizeIfNeeded(Context context, float sizePx, int maxLevel) {
        float scale = context.getResources().getConfiguration().fontScale;
        if (scale <= 0) {
            return sizePx;
        }
        return sizePx * getCurrentLimitScale(context, maxLevel) / scale;
    }

    public static void resetFontsizeIfneeded(Context context, TextView textView, int maxLevel) {
        if (textView == null) {
            return;
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getFontSizeIfNeeded(context, textView.getTextSize(), maxLevel));
    }

    public static void resetFontsizeIfneeded(Context context, TextView textView, float sizeSp, int maxLevel) {
        if (textView == null) {
            return;
        }
        float px = sizeSp * context.getResources().getDisplayMetrics().density * getCurrentLimitScale(context, maxLevel);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
    }
}
