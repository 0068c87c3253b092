/*
 * Builds the seek bar's drawables from plain GradientDrawable shapes in the given colours, and
 * answers the style checks with fixed values in this stub: every static flag is false or 0,
 * isBackgroundCornerEnabled gives true, and the other checks give false. Only isTalkbackEnabled
 * and getSystemProperty query the platform. The track drawables are three-layer LayerDrawables
 * tagged with Android's background, secondaryProgress and progress ids, so tintLayers and
 * tintProgress can later find each layer by id.
 */
package com.torviria.widget.vgearseekbar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.accessibility.AccessibilityManager;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * Stand-in for the vendor seek bar library's helpers: the drawables of its track, progress,
 * thumb and ticks (plain rounded shapes in the given colours), and the checks for the vendor
 * system's styles, which an ordinary phone does not have (no overseas, stretch or gear style).
 */
public final class GearUtils {
    public static boolean isNewSeekbar = false;
    public static boolean isOverSeas = false;
    public static boolean isOverseas = false;
    public static boolean padStyleEnabled = false;
    public static boolean supportsGear = false;
    public static int stretchDistanceOffset = 0;

    private static final int PROGRESS_LAYER_ID = android.R.id.progress;
    private static final int SECONDARY_LAYER_ID = android.R.id.secondaryProgress;
    private static final int BACKGROUND_LAYER_ID = android.R.id.background;

    private GearUtils() {
    }

    /** The colour with the given alpha fraction (0 to 1) of full opacity. */
    public static int applyAlpha(int color, float alpha) {
        return Color.argb(Math.round(255 * alpha), Color.red(color), Color.green(color), Color.blue(color));
    }

    /** Tints the drawable with the first colour of the map (the library's named progress colour). */
    public static Drawable applyColorMap(Drawable drawable, Map colorMap) {
        if (drawable == null || colorMap == null || colorMap.isEmpty()) {
            return drawable;
        }
        Object color = colorMap.values().iterator().next();
        if (color instanceof Integer) {
            drawable = drawable.mutate();
            drawable.setTint((Integer) color);
        }
        return drawable;
    }

    public static Drawable wrapLevelDrawable(Context context, Drawable drawable, int inset) {
        return drawable == null ? null : new InsetDrawable(drawable, inset, 0, inset, 0);
    }

    public static Drawable createLayerProgressDrawable(Context context, Drawable background, Drawable progress,
                                                       Drawable secondary, int minHeight, boolean clip) {
        if (background == null || progress == null) {
            return null;
        }
        Drawable secondaryLayer = secondary != null ? secondary : new GradientDrawable();
        return layers(background,
                clip ? new ClipDrawable(secondaryLayer, Gravity.START, ClipDrawable.HORIZONTAL) : secondaryLayer,
                clip ? new ClipDrawable(progress, Gravity.START, ClipDrawable.HORIZONTAL) : progress);
    }

    public static Drawable createProgressDrawable(Context context, int trackColor, int progressColor, int secondaryColor) {
        return createProgressDrawable(context, trackColor, progressColor, secondaryColor, 0, true, false);
    }

    public static Drawable createProgressDrawable(Context context, int trackColor, int progressColor, int secondaryColor,
                                                  int minHeight, boolean roundCorner, boolean useDisableAlpha) {
        float radius = roundCorner ? Math.max(1, minHeight) / 2f : 0;
        return layers(shape(trackColor, radius, minHeight),
                new ClipDrawable(shape(secondaryColor, radius, minHeight), Gravity.START, ClipDrawable.HORIZONTAL),
                new ClipDrawable(shape(progressColor, radius, minHeight), Gravity.START, ClipDrawable.HORIZONTAL));
    }

    public static Drawable createOverseasProgressDrawable(Context context, int trackColor, int progressColor,
                                                          int secondaryColor, int minHeight, boolean roundCorner) {
        return createProgressDrawable(context, trackColor, progressColor, secondaryColor, minHeight, roundCorner, false);
    }

    public static Drawable createThumb(Context context, int normalColor, int pressedColor) {
        StateListDrawable thumb = new StateListDrawable();
        thumb.addState(new int[]{android.R.attr.state_pressed}, circle(context, pressedColor));
        thumb.addState(new int[]{}, circle(context, normalColor));
        return thumb;
    }

    public static Drawable createOverseasThumb(Context context, int normalColor, int pressedColor, boolean compatible) {
        return createThumb(context, normalColor, pressedColor);
    }

    /** A round thumb of the fill colour, with a ring of the stroke colour unless it is -1. */
    public static Drawable createThumbDrawable(Context context, int fillColor, int strokeColor) {
        GradientDrawable thumb = (GradientDrawable) circle(context, fillColor);
        if (strokeColor != -1) {
            thumb.setStroke(Math.max(1, dp(context, 1)), strokeColor);
        }
        return thumb;
    }

    public static Drawable createStateThumbDrawable(Drawable normal, Drawable pressed, Drawable selected) {
        StateListDrawable thumb = new StateListDrawable();
        if (pressed != null) {
            thumb.addState(new int[]{android.R.attr.state_pressed}, pressed);
        }
        if (selected != null) {
            thumb.addState(new int[]{android.R.attr.state_selected}, selected);
        }
        if (normal != null) {
            thumb.addState(new int[]{}, normal);
        }
        return thumb;
    }

    public static Drawable createTickDrawable(int width, int height, int color, boolean stroke, float strokeWidth) {
        GradientDrawable tick = new GradientDrawable();
        tick.setShape(GradientDrawable.OVAL);
        tick.setSize(width, height);
        if (stroke) {
            tick.setStroke(Math.round(strokeWidth), color);
        } else {
            tick.setColor(color);
        }
        return tick;
    }

    public static Drawable createTickMarkDrawable(int width, int height, int color, boolean stroke, float strokeWidth) {
        return createTickDrawable(width, height, color, stroke, strokeWidth);
    }

    /** Tints each layer of a track drawable: background, secondary progress, progress. */
    public static boolean tintLayers(Drawable drawable, int[] colors) {
        if (!(drawable instanceof LayerDrawable) || colors == null || colors.length < 3) {
            return false;
        }
        LayerDrawable layers = (LayerDrawable) drawable;
        tintLayer(layers, BACKGROUND_LAYER_ID, colors[0]);
        tintLayer(layers, SECONDARY_LAYER_ID, colors[1]);
        tintLayer(layers, PROGRESS_LAYER_ID, colors[2]);
        return true;
    }

    public static void tintProgress(Drawable drawable, int color) {
        if (drawable instanceof LayerDrawable) {
            tintLayer((LayerDrawable) drawable, PROGRESS_LAYER_ID, color);
        } else if (drawable != null) {
            drawable.setTintList(ColorStateList.valueOf(color));
        }
    }

    public static String getSystemProperty(String key, String defaultValue) {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            Method get = properties.getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static boolean isTalkbackEnabled(Context context) {
        AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        return manager != null && manager.isTouchExplorationEnabled();
    }

    public static boolean isBackgroundCornerEnabled(Context context) {
        return true;
    }

    public static boolean isHotspotDisabled(Context context) {
        return false;
    }

    public static boolean isNativeStyle(Context context) {
        return false;
    }

    public static boolean isOverseasVos6(Context context) {
        return false;
    }

    public static boolean isStretchStyle(Context context) {
        return false;
    }

    public static boolean isSupported(Context context) {
        return false;
    }

    public static boolean needCustomSeekbar(Context context) {
        return false;
    }

    public static boolean shouldHideCoveredTicks(Context context) {
        return false;
    }

    private static void tintLayer(LayerDrawable layers, int id, int color) {
        Drawable layer = layers.findDrawableByLayerId(id);
        if (layer != null) {
            layer.setTintList(ColorStateList.valueOf(color));
        }
    }

    private static LayerDrawable layers(Drawable background, Drawable secondary, Drawable progress) {
        LayerDrawable layers = new LayerDrawable(new Drawable[]{background, secondary, progress});
        layers.setId(0, BACKGROUND_LAYER_ID);
        layers.setId(1, SECONDARY_LAYER_ID);
        layers.setId(2, PROGRESS_LAYER_ID);
        return layers;
    }

    private static Drawable shape(int color, float radius, int height) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(color);
        shape.setCornerRadius(radius);
        if (height > 0) {
            shape.setSize(-1, height);
        }
        return shape;
    }

    private static Drawable circle(Context context, int color) {
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(color);
        int size = dp(context, 20);
        circle.setSize(size, size);
        return circle;
    }

    private static int dp(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
