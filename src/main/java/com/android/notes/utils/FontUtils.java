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
     * A font weight as the legacy font scale and the newer system scale name it, with the
     * weight each maps to on the other.
     */
    public enum FontWeight {
        LEGACY_W300(300, "sans-serif-extrallight", 200, true),
        LEGACY_W350(350, "sans-serif-extrallight", 200, true),
        LEGACY_W400(400, "sans-serif-light", 300, true),
        LEGACY_W450(450, "sans-serif-light", 300, true),
        LEGACY_W500(500, "sans-serif", 400, true),
        LEGACY_W550(550, "sans-serif", 400, true),
        LEGACY_W600(600, "sans-serif-medium", 500, true),
        LEGACY_W650(650, "sans-serif-medium", 500, true),
        LEGACY_W700(700, "sans-serif-semibold", 600, true),
        LEGACY_W750(750, "sans-serif-semibold", 600, true),
        LEGACY_W800(800, "sans-serif-bold", 700, true),
        LEGACY_W850(850, "sans-serif-bold", 700, true),
        LEGACY_W900(900, "sans-serif-extrabold", 800, true),
        LEGACY_W950(950, "sans-serif-extrabold", 800, true),
        /**
         * OOS4_W100 and OOS4_W200 share legacy value 300, so the legacy path renders them alike.
         */
        OOS4_W100(300, "sans-serif-thin", 100, false),
        OOS4_W200(300, "sans-serif-extrallight", 200, false),
        OOS4_W300(400, "sans-serif-light", 300, false),
        OOS4_W400(500, "sans-serif", 400, false),
        OOS4_W500(600, "sans-serif-medium", 500, false),
        OOS4_W600(700, "sans-serif-semibold", 600, false),
        OOS4_W700(800, "sans-serif-bold", 700, false),
        OOS4_W800(900, "sans-serif-extrabold", 800, false);

        private static final int WEIGHT_NORMAL_LEGACY = 550;
        private static final int WEIGHT_NORMAL_OOS4 = 400;
        private String oos4Name;
        private int legacyValue;
        private int oos4Value;
        private boolean isLegacy;
        /**
         * These are aliases of existing constants, not extra constants, so values() still lists
         * only the declared weights.
         */
        public static final FontWeight LEGACY_SANS_SERIF_THIN = LEGACY_W400;
        public static final FontWeight LEGACY_SANS_SERIF_LIGHT = LEGACY_W450;
        public static final FontWeight LEGACY_SANS_SERIF_MEDIUM = LEGACY_W600;
        public static final FontWeight LEGACY_SANS_SERIF_BLACK = LEGACY_W500;
        public static final FontWeight LEGACY_TEXT_STYLE_BOLD = LEGACY_W650;
        public static final FontWeight LEGACY_SANS_SERIF = LEGACY_W550;
        public static final FontWeight LEGACY_DEFAULT = LEGACY_SANS_SERIF;

        private FontWeight(int legacyValue, String oos4Name, int oos4Value, boolean isLegacy) {
            this.legacyValue = legacyValue;
            this.oos4Name = oos4Name;
            this.oos4Value = oos4Value;
            this.isLegacy = isLegacy;
        }

        /**
         * Only exact matches are mapped; any other value, including 0 or 525, yields LEGACY_W550,
         * the normal weight.
         */
        public static FontWeight getAsLegacy(int legacyValue) {
            switch (legacyValue) {
                case 300:
                    return LEGACY_W300;
                case 350:
                    return LEGACY_W350;
                case 400:
                    return LEGACY_W400;
                case 450:
                    return LEGACY_W450;
                case 500:
                    return LEGACY_W500;
                case 550:
                    return LEGACY_W550;
                case 600:
                    return LEGACY_W600;
                case 650:
                    return LEGACY_W650;
                case 700:
                    return LEGACY_W700;
                case 750:
                    return LEGACY_W750;
                case 800:
                    return LEGACY_W800;
                case 850:
                    return LEGACY_W850;
                case 900:
                    return LEGACY_W900;
                case 950:
                    return LEGACY_W950;
                default:
                    return LEGACY_W550;
            }
        }

        /**
         * Bold only strictly above normal: legacy 600 gives bold and 550 gives default; OOS4 500
         * gives bold and 400 gives default.
         */
        public Typeface getFallbackFont(boolean oos4) {
            if (oos4) {
                return oos4Value > FontWeight.WEIGHT_NORMAL_OOS4 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT;
            } else {
                return legacyValue > FontWeight.WEIGHT_NORMAL_LEGACY ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT;
            }
        }

        public int getLegacyValue() {
            return legacyValue;
        }

        public String getOos4Name() {
            return oos4Name;
        }

        public int getOos4Value() {
            return oos4Value;
        }

        @Override
        public String toString() {
            return "FontWeight{oos4Name='" + oos4Name + '\'' + ", legacyValue=" + legacyValue + ", oos4Value=" + oos4Value + ", isLegacy=" + isLegacy + '}';
        }
    }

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
