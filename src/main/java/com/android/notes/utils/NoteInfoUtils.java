package com.android.notes.utils;

import android.graphics.Color;
import android.text.TextUtils;

/**
 * Colours and checks that follow a note's skin: text colours of the skin (see {@link SkinUtils}),
 * whether a skin or background is dark, and whether a note still has its default (empty) title.
 */
public class NoteInfoUtils {

    /** White icons go on a background darker than mid grey. */
    public static boolean shouldUseWhiteIcon(int backgroundColor) {
        return androidx.core.graphics.ColorUtils.calculateLuminance(backgroundColor) < 0.5;
    }

    /** A note that has no title of its own shows the default one. */
    public static boolean isDefaultTitle(String title) {
        return TextUtils.isEmpty(title) || TextUtils.isEmpty(title.trim());
    }

    public static boolean isDarkSkin(int skinId) {
        return SkinUtils.isSpecialSkin(skinId);
    }

    public static boolean isDarkStyle(int skinId) {
        return SkinUtils.isSpecialSkin(skinId);
    }

    /** Text on a skin: white on a dark skin, the skin's own colour otherwise. */
    public static int getTextColor(int skinId, boolean isMarker) {
        if (isDarkSkin(skinId)) {
            return isMarker ? Color.BLACK : Color.WHITE;
        }
        return SkinUtils.getTextColor(skinId);
    }

    public static int getSkinTextColor(int skinId, boolean isMarker) {
        return getTextColor(skinId, isMarker);
    }

    public static int getNameColor(int skinId) {
        return getTextColor(skinId, false);
    }

    public static int getBackgroundColor(int skinId) {
        return SkinUtils.getPopWindowBgColor(skinId);
    }

    /** The colour with its alpha replaced by the given fraction (0 to 1). */
    public static int blendColor(float alpha, int color) {
        int value = Math.min(255, Math.max(0, (int) (alpha * 255.0f)));
        return (value << 24) | (color & 0xffffff);
    }
}
