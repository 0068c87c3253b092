/*
 * Builds and caches typefaces for the notes app. loadTypeface turns a font file or a "fonts/"
 * asset path into a typeface and remembers the result, a failed null included. weighted sets a
 * base typeface to the weight a FontWeight gives and caches it by path, weight and italic.
 * getTypeface lazily loads one default typeface. The apply and set methods all route through
 * weighted and put the result on a Paint or TextView. onFontChanged empties all three caches, so
 * later calls build typefaces anew.
 */
package com.android.notes.utils;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.widget.TextView;

import java.io.File;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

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
     * Set once under the class lock by getTypeface and cleared by onFontChanged; volatile so the
     * unlocked first check sees a fully built value.
     */
    private static volatile Typeface cachedTypeface;

    /**
     * A font weight as the legacy font scale and the newer system scale name it, with the
     * weight each maps to on the other.
     */
    public enum FontWeight {
        /**
         * Legacy entries cover 300 to 950 in steps of 50, with two steps to each 100-900 weight;
         * for example, 300 and 350 both map to 200.
         */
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
         * These entries hold a legacy value and a 100-900 weight; OOS4_W400 holds legacy 500 and
         * weight 400, while OOS4_W100 and OOS4_W200 both hold legacy 300.
         */
        OOS4_W100(300, "sans-serif-thin", 100, false),
        OOS4_W200(300, "sans-serif-extrallight", 200, false),
        OOS4_W300(400, "sans-serif-light", 300, false),
        OOS4_W400(500, "sans-serif", 400, false),
        OOS4_W500(600, "sans-serif-medium", 500, false),
        OOS4_W600(700, "sans-serif-semibold", 600, false),
        OOS4_W700(800, "sans-serif-bold", 700, false),
        OOS4_W800(900, "sans-serif-extrabold", 800, false);

        /**
         * getFallbackFont turns weights above these into bold.
         */
        private static final int WEIGHT_NORMAL_LEGACY = 550;
        private static final int WEIGHT_NORMAL_OOS4 = 400;
        private String oos4Name;
        private int legacyValue;
        private int oos4Value;
        private boolean isLegacy;
        /**
         * Named aliases onto entries; LEGACY_DEFAULT is LEGACY_W550, the weight that weighted uses
         * when given null.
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
         * Only exact legacy values match; any other number, such as 575 or 0, gives LEGACY_W550.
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
         * Bold only above normal on the chosen scale: LEGACY_W600 is bold on both scales (500 >
         * 400, 600 > 550), while LEGACY_W550 is normal on both (400, 550).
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
     * Tries a system font file on new enough ROMs and uses the bundled asset when that step is
     * skipped or throws.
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
            typeface = Typeface.createFromAsset(ApplicationUtils.getApplication().getAssets(), "fonts/NEX3-Medium.ttf");
        }
        return typeface;
    }

    /**
     * Returns Typeface
     */
    public static Typeface getTypeface() {
        // Double-checked locking, so only the first callers take the lock and the typeface is
        // loaded once per cache clear.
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
     * Works like loadDefaultTypeface for any path, but nothing is cached, and it ends on the
     * bundled asset whenever the file isn't used.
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
            typeface = Typeface.createFromAsset(ApplicationUtils.getApplication().getAssets(), "fonts/NEX3-Medium.ttf");
        }
        return typeface;
    }

    public static boolean isMonsterFontSupported() {
        boolean result = false;
        try {
            // Reads a feature name from a platform class by reflection, then asks the same class
            // whether that feature is supported.
            String feature = (String) ReflectUtils.reflect("android.util.FtFeature")
                    .field("FEATURE_MONSTER_FONT")
                    .get();
            result = (Boolean) ReflectUtils.reflect("android.util.FtFeature")
                    .method("isFeatureSupport", new Object[]{feature}).get();
        } catch (Exception ex) {
            // Any failure, such as an absent class or a null answer, leaves the result false.
            Logger.error(TAG, "<isFeatureMonsterFont> exception," + ex.toString());
        }
        return result;
    }

    /** The system's font scales the app steps through, smallest to largest. */
    public static final float[] fontScales = new float[]{0.8F, 0.9F, 1.0F, 1.12F, 1.25F, 1.54F, 1.88F};
    /** The default text size (sp) of note text styles. */
    private static final int DEFAULT_FONT_SIZE = 14;
    private static final String DEFAULT_FONT_PATH = "/system/fonts/Roboto-Regular.ttf";
    /**
     * Keyed by path; a null value records a path that failed to load, so it isn't retried until
     * onFontChanged.
     */
    private static final Map<String, Typeface> FILE_TYPEFACES = new HashMap<>();
    /**
     * Keyed by "path|weight|italic"; the default family at weight 400 without italic is
     * "null|400|false".
     */
    private static final Map<String, Typeface> WEIGHTED_TYPEFACES = new HashMap<>();

    /**
     * A typeface of the weight (on the 100-900 scale both weight scales map to), from the font
     * file at fontPath (an asset path for "fonts/..."), else from the system's default family.
     */
    private static synchronized Typeface weighted(String fontPath, FontWeight weight, boolean italic) {
        // A null weight means LEGACY_DEFAULT, which has weight 400.
        FontWeight w = weight != null ? weight : FontWeight.LEGACY_DEFAULT;
        // The key uses the 100-900 weight, so entries that share it, such as LEGACY_W500 and
        // LEGACY_W550 (both 400), share one cached typeface.
        String key = fontPath + "|" + w.getOos4Value() + "|" + italic;
        Typeface typeface = WEIGHTED_TYPEFACES.get(key);
        if (typeface == null) {
            // An empty path, or one that fails to load, falls back to the platform default family.
            Typeface base = TextUtils.isEmpty(fontPath) ? null : loadTypeface(fontPath);
            if (base == null) {
                base = Typeface.DEFAULT;
            }
            // From Android 9 the typeface takes the exact weight. Before that only bold or normal
            // is possible, chosen by getFallbackFont on the 100-900 scale, with the italic bit
            // added.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                typeface = Typeface.create(base, w.getOos4Value(), italic);
            } else {
                typeface = Typeface.create(base, w.getFallbackFont(true).getStyle() | (italic ? Typeface.ITALIC : 0));
            }
            WEIGHTED_TYPEFACES.put(key, typeface);
        }
        return typeface;
    }

    /** The font file (or "fonts/..." asset) as a typeface; null when it cannot be loaded. */
    public static synchronized Typeface loadTypeface(String fontPath) {
        if (TextUtils.isEmpty(fontPath)) {
            return null;
        }
        // containsKey rather than a null check, so a cached failure returns null at once instead
        // of trying the file again.
        if (FILE_TYPEFACES.containsKey(fontPath)) {
            return FILE_TYPEFACES.get(fontPath);
        }
        Typeface typeface = null;
        try {
            // Paths starting with "fonts/" are assets; any other path must name an existing file,
            // or the result stays null.
            if (fontPath.startsWith("fonts/")) {
                typeface = Typeface.createFromAsset(ApplicationUtils.getApplication().getAssets(), fontPath);
            } else if (new File(fontPath).isFile()) {
                typeface = Typeface.createFromFile(fontPath);
            }
        } catch (RuntimeException e) {
            // A load failure is logged and then cached as null below.
            Logger.error(TAG, "<loadTypeface> " + fontPath + ": " + e);
        }
        FILE_TYPEFACES.put(fontPath, typeface);
        return typeface;
    }

    public static String getDefaultFontPath() {
        return DEFAULT_FONT_PATH;
    }

    /** Typefaces take a weight between 1 and 1000 (Android 9 and later). */
    public static boolean isVariableFontSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    /** Whether font-size buttons draw their size as text; not on this platform. */
    public static boolean isFontSizeTextEnabled() {
        return false;
    }

    /** The user chose one of the large system font scales (1.25 and up). */
    public static boolean isLargeFontMode() {
        Context context = ApplicationUtils.getApplication();
        // fontScales[4] is 1.25, so scales of 1.25, 1.54 and 1.88 count; without an application
        // context the answer is false.
        return context != null && context.getResources().getConfiguration().fontScale >= fontScales[4];
    }

    /** The default text size (sp) chosen on the font size settings page; 14 until one is chosen. */
    public static int getDefaultFontSize(Context context) {
        // Stored in the "notes_preferences" store under "default_font_size".
        return NotesUtils.getPreferences(context, "notes_preferences").getInt("default_font_size", DEFAULT_FONT_SIZE);
    }

    public static void setDefaultFontSize(Context context, int size) {
        NotesUtils.getPreferences(context, "notes_preferences").edit().putInt("default_font_size", size).apply();
    }

    public static float getFontSizeSp(Context context) {
        return getDefaultFontSize(context);
    }

    /** The font or the font scale changed: typefaces are built anew. */
    public static synchronized void onFontChanged() {
        // All three caches are cleared together: if only the file cache were cleared, weighted
        // would keep handing out typefaces built from the old files.
        FILE_TYPEFACES.clear();
        WEIGHTED_TYPEFACES.clear();
        cachedTypeface = null;
    }

    public static void onConfigurationChanged() {
        onFontChanged();
    }

    /** The number with the locale's grouping, e.g. 12,345. */
    public static String formatNumber(long number) {
        return NumberFormat.getInstance().format(number);
    }

    public static void applyDefaultFontToPaint(Paint paint, FontWeight weight) {
        if (paint != null) {
            // A null path means the platform default family at the given weight, never italic.
            paint.setTypeface(weighted(null, weight, false));
        }
    }

    public static void setFontWeight(Paint paint, FontWeight weight) {
        applyDefaultFontToPaint(paint, weight);
    }

    public static void setPaintWeight(Paint paint, FontWeight weight) {
        applyDefaultFontToPaint(paint, weight);
    }

    public static void applyDefaultFontToTextView(TextView textView, FontWeight weight) {
        if (textView != null) {
            textView.setTypeface(weighted(null, weight, false));
        }
    }

    /** followSystem: the weight follows the system font setting (here it always does). */
    public static void applyDefaultFontToTextView(TextView textView, FontWeight weight, boolean followSystem) {
        applyDefaultFontToTextView(textView, weight);
    }

    public static void applyDefaultFontToTextViewWithFlag(TextView textView, FontWeight weight, boolean followSystem) {
        // followSystem is not read; the weight is applied as given.
        applyDefaultFontToTextView(textView, weight);
    }

    public static void setFontWeight(TextView textView, FontWeight weight) {
        applyDefaultFontToTextView(textView, weight);
    }

    public static void setFontWeight(TextView textView, FontWeight weight, FontWeight fallbackWeight) {
        // The weight is used on Android 9 and later, fallbackWeight before.
        applyWeightRangeToTextView(textView, weight, fallbackWeight);
    }

    public static void setTextWeight(TextView textView, FontWeight weight) {
        applyDefaultFontToTextView(textView, weight);
    }

    public static void setTextWeight(TextView textView, FontWeight weight, boolean followSystem) {
        applyDefaultFontToTextView(textView, weight);
    }

    public static void setTypefaceWeight(TextView textView, FontWeight weight) {
        applyDefaultFontToTextView(textView, weight);
    }

    public static void setTypefaceWeight(TextView textView, FontWeight weight, boolean followSystem) {
        applyDefaultFontToTextView(textView, weight);
    }

    /** The first weight where typefaces take weights, the second elsewhere. */
    public static void applyWeightRangeToPaint(Paint paint, FontWeight weight, FontWeight fallbackWeight) {
        applyDefaultFontToPaint(paint, isVariableFontSupported() ? weight : fallbackWeight);
    }

    public static void applyWeightRangeToTextView(TextView textView, FontWeight weight, FontWeight fallbackWeight) {
        applyDefaultFontToTextView(textView, isVariableFontSupported() ? weight : fallbackWeight);
    }

    /** The font file at fontPath (the default family when it cannot be loaded) at the weight. */
    public static void applyFontWithPath(Paint paint, FontWeight weight, boolean italic, String fontPath) {
        if (paint != null) {
            paint.setTypeface(weighted(fontPath, weight, italic));
        }
    }

    public static void applyFontVariantToPaint(Paint paint, FontWeight weight, int textSize, boolean followSystem,
            boolean allowFallback, String fontPath) {
        if (paint != null) {
            // Only weight and fontPath take effect; textSize, followSystem and allowFallback are
            // not read, and the result is never italic.
            paint.setTypeface(weighted(fontPath, weight, false));
        }
    }

    public static void applyFontToTextView(TextView textView, FontWeight weight, int textSize, boolean followSystem,
            boolean allowFallback, String fontPath) {
        if (textView != null) {
            textView.setTypeface(weighted(fontPath, weight, false));
        }
    }

    public static Typeface getTypefaceForPaint(Paint paint, String fontPath, FontWeight weight, boolean italic,
            boolean followSystem) {
        return weighted(fontPath, weight, italic);
    }

    /** The typeface of the font file at the weight; style's ITALIC bit makes it italic. */
    public static Typeface getTypeface(int textSize, String fontPath, FontWeight weight, int style,
            boolean followSystem, boolean italicAxis, boolean allowFallback) {
        // Only the ITALIC bit of style is read, so BOLD_ITALIC (3 & 2 != 0) gives italic, and
        // boldness comes from the weight alone.
        return weighted(fontPath, weight, (style & Typeface.ITALIC) != 0);
    }
}
