/*
 * Limits how large text grows under the system font scale by measuring the current scale against a
 * fixed table of seven level scales. A cap works in two ways. cap and applyScale shrink a text
 * view's or paint's current pixel size by the ratio of the capped scale to the current one.
 * limitFontScale instead lowers the scale in a context's resources, so sp sizes resolved
 * afterwards come out smaller. The many public limit and apply methods for views all end in
 * limitFontLevel; those taking a Context ignore it and use each view's own context.
 */
package com.android.notes.utils;

import android.content.Context;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/**
 * Caps on the system font size. The system font sizes are numbered as levels 1..7 (font scales
 * 0.85, 1.0, 1.15, 1.3, 1.5, 1.8, 2.0); a text capped at level N keeps the size it has at level N
 * when the system font is larger.
 */
public class TextSizeUtils {
    /**
     * Index i holds the scale of level i + 1.
     */
    private static final float[] FONT_LEVELS = {0.85f, 1.0f, 1.15f, 1.3f, 1.5f, 1.8f, 2.0f};

    public static float[] getFontSizeLevels() {
        // Returns a copy, so callers cannot change the table.
        return FONT_LEVELS.clone();
    }

    public static float[] getSystemFontLevels() {
        return FONT_LEVELS.clone();
    }

    public static float getFontScale(Context context) {
        Context c = context != null ? context : ApplicationUtils.getApplication();
        return c.getResources().getConfiguration().fontScale;
    }

    /**
     * The level (1-based) whose scale is nearest the current font scale.
     */
    public static int getFontLevel(Context context) {
        float scale = getFontScale(context);
        int best = 0;
        // Starts from level 1 and moves on only to a strictly nearer scale. At scale 1.2, 1.15 is
        // 0.05 away and 1.3 is 0.1 away, so the best index is 2 and the level is 3.
        for (int i = 1; i < FONT_LEVELS.length; i++) {
            if (Math.abs(FONT_LEVELS[i] - scale) < Math.abs(FONT_LEVELS[best] - scale)) {
                best = i;
            }
        }
        return best + 1;
    }

    public static int getFontSizeLevel(Context context) {
        return getFontLevel(context);
    }

    private static float levelScale(int level) {
        // Clamps out-of-range levels: 0 or below reads as level 1 (0.85), and 9 reads as level 7
        // (2.0).
        int index = Math.max(1, Math.min(level, FONT_LEVELS.length)) - 1;
        return FONT_LEVELS[index];
    }

    /**
     * The factor that brings a size at the current font scale down to the capped level (1 when the
     * font is not larger than that level).
     */
    private static float capFactor(Context context, int maxLevel) {
        float scale = getFontScale(context);
        float max = levelScale(maxLevel);
        // At scale 2.0 with level 3 (1.15) the factor is 0.575, so a 40 px text becomes 23 px.
        return scale > max ? max / scale : 1f;
    }

    private static void cap(int maxLevel, View view) {
        if (!(view instanceof TextView)) {
            return;
        }
        TextView textView = (TextView) view;
        float factor = capFactor(textView.getContext(), maxLevel);
        if (factor < 1f) {
            // The size is set in pixels so that no scaling is applied again. The factor multiplies
            // the current size, so capping the same view twice shrinks it twice.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize() * factor);
        }
    }

    public static void limitFontLevel(int maxLevel, View... views) {
        for (View view : views) {
            cap(maxLevel, view);
        }
    }

    public static void limitTextSize(int maxLevel, View... views) {
        limitFontLevel(maxLevel, views);
    }

    public static void limitTextSize(Context context, int maxLevel, View... views) {
        limitFontLevel(maxLevel, views);
    }

    public static void limitTextSize(Context context, java.util.List<? extends View> views, int maxLevel) {
        if (views != null) {
            // A null list does nothing; otherwise the list is copied to an array.
            limitFontLevel(maxLevel, views.toArray(new View[0]));
        }
    }

    public static void setTextSizeLevel(int maxLevel, View... views) {
        limitFontLevel(maxLevel, views);
    }

    public static void applyMaxFontLevel(int maxLevel, View... views) {
        limitFontLevel(maxLevel, views);
    }

    public static void adjustTextSize(int maxLevel, View... views) {
        limitFontLevel(maxLevel, views);
    }

    public static void limitScale(int maxLevel, View... views) {
        limitFontLevel(maxLevel, views);
    }

    public static void applyFontLevel(Context context, int maxLevel, View... views) {
        limitFontLevel(maxLevel, views);
    }

    public static void applyTextSize(Context context, int maxLevel, View... views) {
        limitFontLevel(maxLevel, views);
    }

    public static void applyScale(Paint paint, int maxLevel) {
        if (paint != null) {
            // Paints have no context, so the application's font scale is used.
            float factor = capFactor(ApplicationUtils.getApplication(), maxLevel);
            if (factor < 1f) {
                paint.setTextSize(paint.getTextSize() * factor);
            }
        }
    }

    /**
     * Caps the font scale of an activity's own resources at the level.
     */
    public static void limitFontScale(Context context, int maxLevel) {
        if (context == null) {
            return;
        }
        android.content.res.Configuration configuration = context.getResources().getConfiguration();
        float max = levelScale(maxLevel);
        // Only lowers the scale; a scale already at or below the cap is left as it is.
        if (configuration.fontScale > max) {
            configuration.fontScale = max;
            android.util.DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // sp units convert through scaledDensity, so a density of 3 with a cap of 1.3 gives
            // 3.9 pixels per sp.
            metrics.scaledDensity = metrics.density * max;
            context.getResources().updateConfiguration(configuration, metrics);
        }
    }

    public static void applyMaxLines(int maxLines, TextView textView) {
        // A count of zero or less leaves the view unchanged.
        if (textView != null && maxLines > 0) {
            textView.setMaxLines(maxLines);
        }
    }
}
