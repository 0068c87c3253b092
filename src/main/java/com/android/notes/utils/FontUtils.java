package com.android.notes.utils;

import android.graphics.Typeface;

import com.android.notes.NotesApplication;

public class FontUtils {
    private static final String TAG = "u";
    private final static String[] FALLBACK_FONT_PATHS = {
            "/system/fonts/DroidSansFallbackBBK.ttf",
            "/system/fonts/DroidSansFallbackZH.ttf",
            "/system/fonts/DroidSansMediumBBK.ttf",
            "/system/fonts/DroidSansBoldBBK.ttf",
            "/system/fonts/DroidSans-Bold.ttf"
    };
    /**
     * Volatile, so the double-checked lock in getTypeface publishes a fully built Typeface.
     */
    private static volatile Typeface cachedTypeface;

    /**
     * Prefers the system font file when the ROM check passes. Falls back to the bundled asset if
     * the check fails, loading throws, or nothing is loaded.
     */
    private static Typeface loadDefaultTypeface() {
        Typeface typeface = null;
        try {
            if (AppUtils.isRomVersionAtLeast11()) {
                typeface = Typeface.createFromFile("/system/fonts/HYQiHei-50.ttf");
            }
        } catch (Exception e) {
            Logger.error(TAG, "<getTypeFace> exception: " + e.toString());
        }
        if (typeface == null) {
            typeface = Typeface.createFromAsset(NotesApplication.getInstance().getAssets(), "fonts/NEX3-Medium.ttf");
        }
        return typeface;
    }

    /**
     * Returns Typeface
     */
    public static Typeface getTypeface() {
        if (cachedTypeface == null) {
            synchronized (FontUtils.class) {
                if (cachedTypeface == null) {
                    cachedTypeface = loadDefaultTypeface();
                }
            }
        }
        return cachedTypeface;
    }

    /**
     * Same fallback rule as loadDefaultTypeface, but for a caller-given path. The result is not
     * cached.
     */
    public static Typeface createTypeface(String fontPath) {
        Typeface typeface = null;
        try {
            if (AppUtils.isRomVersionAtLeast11()) {
                typeface = Typeface.createFromFile(fontPath);
            }
        } catch (Exception e) {
            Logger.error(TAG, "<getTypeFace> exception: " + e.toString());
        }
        if (typeface == null) {
            typeface = Typeface.createFromAsset(NotesApplication.getInstance().getAssets(), "fonts/NEX3-Medium.ttf");
        }
        return typeface;
    }

    /**
     * Reads the feature name and then queries its support, both by reflection. Any failure,
     * including a missing class or a null result, gives false.
     */
    public static boolean isMonsterFontSupported() {
        boolean result = false;
        try {
            String feature = (String) ReflectUtils.reflect("android.util.FtFeature")
                    .field("FEATURE_MONSTER_FONT")
                    .get();
            result = (Boolean) ReflectUtils.reflect("android.util.FtFeature")
                    .method("isFeatureSupport", new Object[]{feature}).get();
        } catch (Exception ex) {
            Logger.error(TAG, "<isFeatureMonsterFont> exception," + ex.toString());
        }
        return result;
    }
}
