/*
 * Resolves strings, dimensions, integers and colours against the application's resources and
 * builds each requested icon from a drawable resource. All lookups go through res(), which uses
 * the application context when there is one and the system resources otherwise; a missing string
 * becomes empty, a missing dimension zero and a missing colour no tint. The many public names are
 * thin entries onto pair, dimen and icon, so their shared behaviour is set in those helpers, and
 * every feature check answers false.
 */
package com.android.notes.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

/**
 * Resource look-ups against the application's resources, and the icons the code asks for as
 * "symbol" drawables. The system symbol font is not present on an ordinary phone, so every symbol
 * icon is the fallback drawable resource the caller names, tinted with the caller's colour and
 * sized to the requested px. The string pairs the callers pass (a symbol level and a glyph name)
 * are joined in order.
 */
public class ResourceUtils2 {
    private static final String TAG = "ResourceUtils2";

    private static Context context() {
        return ApplicationUtils.getApplication();
    }

    /**
     * Without an application context the system resources are used, and they hold only platform
     * resources, so an app ID looked up there throws NotFoundException; str, dimen and colorRes
     * catch that and return their defaults.
     */
    private static Resources res() {
        Context context = context();
        return context != null ? context.getResources() : Resources.getSystem();
    }

    /**
     * A missing ID logs a warning and gives the empty string, so a pair with one missing half
     * still yields the other half.
     */
    private static String str(int resId) {
        try {
            return res().getString(resId);
        } catch (Resources.NotFoundException e) {
            LogUtils2.w(TAG, "missing string " + resId);
            return "";
        }
    }

    /**
     * getDimensionPixelSize converts the value to whole pixels; a missing ID logs a warning and
     * gives 0, which icon reads as no requested size.
     */
    private static int dimen(int resId) {
        try {
            return res().getDimensionPixelSize(resId);
        } catch (Resources.NotFoundException e) {
            LogUtils2.w(TAG, "missing dimen " + resId);
            return 0;
        }
    }

    /**
     * Loaded with no theme, so theme attributes inside the colour list are not resolved; a missing
     * ID gives null, which icon reads as leave the drawable untinted.
     */
    private static ColorStateList colorRes(int colorResId) {
        try {
            return res().getColorStateList(colorResId, null);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    /**
     * The fallback drawable, tinted and bounded to size px; an empty drawable of that size when the
     * resource is not a drawable.
     */
    private static Drawable icon(int drawableResId, int size, ColorStateList tint) {
        // Stays null when there is no context or the resource is missing, which selects the
        // transparent placeholder below.
        Drawable drawable = null;
        try {
            Context context = context();
            drawable = context != null ? context.getDrawable(drawableResId) : null;
        } catch (Resources.NotFoundException e) {
            LogUtils2.w(TAG, "missing drawable " + drawableResId);
        }
        if (drawable == null) {
            // A ColorDrawable of colour 0 is fully transparent, so a missing icon keeps its bounds
            // but draws nothing, and it is never tinted.
            drawable = new ColorDrawable(0);
        } else {
            // mutate gives this drawable its own state, so the tint set next does not spread to
            // other drawables loaded from the same resource.
            drawable = drawable.mutate();
            if (tint != null) {
                drawable.setTintList(tint);
            }
        }
        // A positive size wins; otherwise the intrinsic width is used for both sides, floored at
        // 0. For example size 48 gives bounds 48 by 48, size 0 with an icon 24 px wide gives 24 by
        // 24, and the placeholder, whose intrinsic width is -1, gets 0 by 0.
        int side = size > 0 ? size : Math.max(drawable.getIntrinsicWidth(), 0);
        drawable.setBounds(0, 0, side, side);
        return drawable;
    }

    /**
     * Joins the two strings in argument order with no separator: halves "ab" and "cd" give "abcd",
     * and a missing half contributes the empty string.
     */
    private static String pair(int first, int second) {
        return str(first) + str(second);
    }

    /**
     * Each string-pair entry from here on forwards to pair and so gives the same result for the
     * same two IDs.
     */
    public static String formatString(int first, int second) {
        return pair(first, second);
    }

    public static String getSymbolString(int first, int second) {
        return pair(first, second);
    }

    public static String selectRes(int first, int second) {
        return pair(first, second);
    }

    public static String getStringPair(int first, int second) {
        return pair(first, second);
    }

    public static String combineStrings(int first, int second) {
        return pair(first, second);
    }

    public static String getTintList(int first, int second) {
        return pair(first, second);
    }

    public static String getResourceString(int first, int second) {
        return pair(first, second);
    }

    public static String getSymbolText(int first, int second) {
        return pair(first, second);
    }

    public static String joinStrings(int first, int second) {
        return pair(first, second);
    }

    public static String combineSymbol(int first, int second) {
        return pair(first, second);
    }

    public static String pickString(int first, int second) {
        return pair(first, second);
    }

    public static String getString(int first, int second) {
        return pair(first, second);
    }

    public static String getFormattedString(int first, int second) {
        return pair(first, second);
    }

    public static String getFormattedString(Context context, int first, int second) {
        return pair(first, second);
    }

    /**
     * Each dimension entry here forwards to dimen: whole pixels, or 0 with a warning when the ID
     * is missing.
     */
    public static int getDimensionPixelSize(int dimenResId) {
        return dimen(dimenResId);
    }

    public static int getDimensionPixel(int dimenResId) {
        return dimen(dimenResId);
    }

    public static int getDimenPx(int dimenResId) {
        return dimen(dimenResId);
    }

    public static int getDimen(int dimenResId) {
        return dimen(dimenResId);
    }

    public static int getDrawable(int dimenResId) {
        return dimen(dimenResId);
    }

    public static int getDimension(int dimenResId) {
        return dimen(dimenResId);
    }

    /**
     * Unlike str and dimen, nothing is caught here, so a missing ID throws NotFoundException to
     * the caller, also when res() has fallen back to the system resources.
     */
    public static int getInteger(int resId) {
        return res().getInteger(resId);
    }

    public static int getInt(int resId) {
        return res().getInteger(resId);
    }

    /**
     * Display-size levels are a vendor feature; an ordinary phone uses the dimension as it is.
     */
    public static int getDimensionByLevel(int dimenResId, int level) {
        // Resolves through dimen whatever the level, so a missing resource gives 0 at every level.
        return dimen(dimenResId);
    }

    public static int getScaledDimension(int dimenResId, int level) {
        return dimen(dimenResId);
    }

    public static int getDimenSize(int dimenResId, int level) {
        return dimen(dimenResId);
    }

    public static int getSymbolSize(int dimenResId, int level) {
        return dimen(dimenResId);
    }

    public static int getSymbolFontSize(int dimenResId, int level) {
        return dimen(dimenResId);
    }

    public static int getFontSizeLevel(int dimenResId, int maxLevel) {
        return 0;
    }

    /**
     * The symbol and layout feature checks from here on are fixed at false, matching the
     * drawable-resource icons this class builds.
     */
    public static boolean isSymbolIconEnabled() {
        return false;
    }

    public static boolean isSymbolStyleEnabled() {
        return false;
    }

    public static boolean isSymbolSupported() {
        return false;
    }

    public static boolean shouldUseSymbolBackground() {
        return false;
    }

    public static boolean shouldApplyCustomBackground() {
        return false;
    }

    public static boolean isWideLayout() {
        return false;
    }

    public static boolean isCustomIconEnabled() {
        return false;
    }

    /**
     * Mutates before tinting so other drawables from the same resource keep their colour; the tint
     * is applied in place and the same, now mutated, drawable is returned, or null for null.
     */
    public static Drawable tintDrawable(Drawable drawable, int color) {
        if (drawable != null) {
            drawable = drawable.mutate();
            drawable.setTint(color);
        }
        return drawable;
    }

    /** The same, for a symbol of the given style. */
    public static Drawable createSymbolDrawable(int size, int weight, int colorResId, int style, String symbol, int drawableResId) {
        return createSymbolDrawable(size, weight, colorResId, symbol, drawableResId);
    }

    public static Drawable createSymbolDrawable(int size, int weight, int colorResId, String symbol, int drawableResId) {
        // A missing colour resource gives a null list, so the icon keeps its own colours instead
        // of failing.
        return icon(drawableResId, size, colorRes(colorResId));
    }

    public static Drawable createIconDrawable(int size, int weight, int colorResId, String symbol, int drawableResId) {
        return icon(drawableResId, size, colorRes(colorResId));
    }

    public static Drawable createIconDrawable(int size, int weight, int colorResId, ColorStateList colors, String symbol, int drawableResId) {
        // An explicit colour list takes precedence; the colour resource is looked up only when
        // colors is null.
        return icon(drawableResId, size, colors != null ? colors : colorRes(colorResId));
    }

    public static Drawable createIcon(int size, int weight, int colorResId, String symbol, int drawableResId) {
        return icon(drawableResId, size, colorRes(colorResId));
    }

    public static Drawable buildMenuIcon(int size, int weight, int colorResId, String symbol, int drawableResId) {
        return icon(drawableResId, size, colorRes(colorResId));
    }

    public static Drawable createMenuIcon(int size, int weight, int colorResId, String symbol, int drawableResId) {
        return icon(drawableResId, size, colorRes(colorResId));
    }

    public static Drawable createFabIcon(int size, int weight, int colorResId, String symbol, int drawableResId) {
        return icon(drawableResId, size, colorRes(colorResId));
    }

    public static Drawable createHintDrawable(int size, int weight, int colorResId, String symbol, int drawableResId) {
        return icon(drawableResId, size, colorRes(colorResId));
    }

    public static Drawable createTitleIcon(int size, int weight, int colorResId, String symbol, int drawableResId) {
        return icon(drawableResId, size, colorRes(colorResId));
    }

    public static Drawable createCheckedIconDrawable(int size, int weight, int colorResId, String symbol, int drawableResId) {
        return icon(drawableResId, size, colorRes(colorResId));
    }

    public static Drawable createSymbolIcon(int size, int weight, int colorResId, String symbol, int drawableResId) {
        return icon(drawableResId, size, colorRes(colorResId));
    }

    public static Drawable getIconDrawable(int size, int weight, int colorResId, String symbol, int drawableResId) {
        return icon(drawableResId, size, colorRes(colorResId));
    }

    public static Drawable createSymbolIconWithColors(int size, int weight, int colorResId, ColorStateList colors, String symbol, int drawableResId) {
        return icon(drawableResId, size, colors != null ? colors : colorRes(colorResId));
    }

    public static Drawable createHighlightIconDrawable(int weight, int colorResId, int highlightColorResId, ColorStateList colors, String symbol, int drawableResId, int size, boolean autoMirror) {
        // icon never returns null, so setAutoMirrored is called directly; with autoMirror set the
        // framework flips the drawable in right-to-left layouts.
        Drawable drawable = icon(drawableResId, size, colors != null ? colors : colorRes(colorResId));
        drawable.setAutoMirrored(autoMirror);
        return drawable;
    }

    public static Drawable getSymbolDrawable(Context context, int sizeResId, int weight, int colorResId, ColorStateList colors, String symbol, int drawableResId) {
        // The size comes from a dimension resource, so a missing one gives 0 and icon falls back
        // to the drawable's intrinsic width.
        return icon(drawableResId, dimen(sizeResId), colors != null ? colors : colorRes(colorResId));
    }

    public static Drawable getMulticolorSymbolDrawable(int weight, String color, String symbol, int drawableResId, int size, boolean autoMirror) {
        // No tint is passed, so the drawable keeps the colours of its own resource.
        Drawable drawable = icon(drawableResId, size, null);
        drawable.setAutoMirrored(autoMirror);
        return drawable;
    }

    public static Drawable createMulticolorSymbolDrawable(int weight, String color, String symbol, int drawableResId, int size, boolean autoMirror) {
        Drawable drawable = icon(drawableResId, size, null);
        drawable.setAutoMirrored(autoMirror);
        return drawable;
    }

    public static Drawable getColorSymbolDrawable(int weight, int color, String symbol, int drawableResId, int size, boolean autoMirror) {
        // ColorStateList.valueOf wraps the one colour for every state, so pressed, selected or
        // disabled states all show the same tint.
        Drawable drawable = icon(drawableResId, size, ColorStateList.valueOf(color));
        drawable.setAutoMirrored(autoMirror);
        return drawable;
    }

    public static Drawable createColorSymbolDrawable(int weight, int color, String symbol, int drawableResId, int size, boolean autoMirror) {
        Drawable drawable = icon(drawableResId, size, ColorStateList.valueOf(color));
        drawable.setAutoMirrored(autoMirror);
        return drawable;
    }

    public static Drawable createSymbolDrawableWithColor(int weight, int color, String symbol, int drawableResId, int size, boolean autoMirror) {
        Drawable drawable = icon(drawableResId, size, ColorStateList.valueOf(color));
        drawable.setAutoMirrored(autoMirror);
        return drawable;
    }

    public static Drawable getColorListSymbolDrawable(int weight, ColorStateList color, String symbol, int drawableResId, int size, boolean autoMirror) {
        // The list is used as given; a null list leaves the icon untinted because icon skips
        // setTintList.
        Drawable drawable = icon(drawableResId, size, color);
        drawable.setAutoMirrored(autoMirror);
        return drawable;
    }

    public static Drawable createColorListSymbolDrawable(int weight, ColorStateList color, String symbol, int drawableResId, int size, boolean autoMirror) {
        Drawable drawable = icon(drawableResId, size, color);
        drawable.setAutoMirrored(autoMirror);
        return drawable;
    }

    public static Drawable createColorStateSymbolDrawable(int weight, ColorStateList color, String symbol, int drawableResId, int size, boolean autoMirror) {
        Drawable drawable = icon(drawableResId, size, color);
        drawable.setAutoMirrored(autoMirror);
        return drawable;
    }

    /** The symbol icon tinted with the colour resource named colorKey (untinted when there is none). */
    public static Drawable createSymbolDrawable(int weight, String colorKey, String symbol, int drawableResId, int size, boolean autoMirror) {
        Context context = context();
        // The name is resolved at run time as a colour resource of this app's package; 0, for an
        // unknown name or no context, never reaches colorRes.
        int colorResId = context != null ? res().getIdentifier(colorKey, "color", context.getPackageName()) : 0;
        Drawable drawable = icon(drawableResId, size, colorResId != 0 ? colorRes(colorResId) : null);
        drawable.setAutoMirrored(autoMirror);
        return drawable;
    }

    public static Drawable createSymbolDrawableWithColors(int weight, ColorStateList color, String symbol, int drawableResId, int size, boolean autoMirror) {
        // As in the other colour-list forms, a null list leaves the icon untinted while mirroring
        // still follows autoMirror.
        Drawable drawable = icon(drawableResId, size, color);
        drawable.setAutoMirrored(autoMirror);
        return drawable;
    }
}
