/*
 * Picks a Typeface for a Paint or TextView from a font file, a weight entry and optional
 * variable-font axes. Every typeface built from a file is cached by path, settings and flag. The
 * public setters all reach getTypeface, which tries three sources in turn. First it tries
 * loadVariantTypeface when the theme reports oos4 mode, then it builds axis settings for the
 * default font path and loads that, and last it uses the plain or bold system typeface. Weights
 * are rescaled by a system font-size property only when the font-link check passes. That check's
 * result, the reflection handles and the cache are static state shared by all callers.
 */
package com.android.notes.appwidgets.utils;

import theme.ThemeColorManager;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.os.SystemProperties;
import android.provider.Settings;
import android.system.Os;
import android.text.TextUtils;
import android.widget.TextView;

import logging.AppLogger;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;

public abstract class FontUtils {
    /**
     * Each constant holds a legacy weight, a family name and weight for oos4 mode, and whether it
     * belongs to the legacy set.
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
        OOS4_W100(300, "sans-serif-thin", 100, false),
        OOS4_W200(300, "sans-serif-extrallight", 200, false),
        OOS4_W300(400, "sans-serif-light", 300, false),
        OOS4_W400(500, "sans-serif", 400, false),
        OOS4_W500(600, "sans-serif-medium", 500, false),
        OOS4_W600(700, "sans-serif-semibold", 600, false),
        OOS4_W700(800, "sans-serif-bold", 700, false),
        OOS4_W800(900, "sans-serif-extrabold", 800, false);

        /**
         * Thresholds for getFallbackFont: only weights strictly above these pick the bold system
         * typeface.
         */
        private static final int WEIGHT_NORMAL_LEGACY = 550;
        private static final int WEIGHT_NORMAL_OOS4 = 400;
        private String oos4Name;
        private int legacyValue;
        private int oos4Value;
        private boolean isLegacy;
        /**
         * These aliases are the same objects as existing constants, so == and switch cases see the
         * aliased constant.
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
         * Only exact multiples of 50 from 300 to 950 match; any other value, such as 420 or 1000,
         * returns LEGACY_W550.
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
         * Example: LEGACY_W600 gives DEFAULT_BOLD on the legacy rule because 600 > 550, while
         * LEGACY_W550 gives DEFAULT; on the oos4 rule both have oos4Value 400 or less and give
         * DEFAULT.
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

    public static final float[] fontScales = new float[]{0.8F, 0.9F, 1.0F, 1.12F, 1.25F, 1.54F, 1.88F};
    private static final String TAG = FontUtils.class.getSimpleName();
    private static Boolean vivoFontLinked;
    /**
     * Read once at class load with 550 as default; it is the divisor in weight scaling and the
     * fallback when a property value can't be parsed.
     */
    public static final int defaultFontSize = SystemProperties.getInt("persist.vivo.defaultsize", 550);
    /**
     * Side effect of fitSystemFontWeight, holding the last ratio it computed.
     */
    private static float currentFontScale = 0.0F;
    /**
     * Filled lazily and kept for later calls; used only when the direct property read in
     * fitSystemFontWeight throws.
     */
    private static Method getSystemPropertyMethod;
    private static Class systemPropertiesClass;
    public static String fallbackFontName = "DroidSansFallbackBBK";
    /**
     * Symlink examined by the font-link check; its directory depends on whether the SDK level is
     * above 30.
     */
    public static String vivoFontPath = Build.VERSION.SDK_INT > 30 ? "/data/vfonts/VivoFont.ttf" : "/data/fonts/VivoFont.ttf";
    /**
     * Key is the path, settings and flag concatenated, e.g. a path followed by 'wght' 400 and
     * false; only non-null typefaces are stored.
     */
    private static HashMap typefaceCache = new HashMap();
    /**
     * Collects typefaces that loadVariantTypeface built from the default path in its linked or
     * no-fallback branch.
     */
    private static HashSet fontTypefaceSet = new HashSet();
    /**
     * Collects typefaces loaded from the default font path, plus those loadVariantTypeface built
     * from the alternate path.
     */
    private static HashSet fallbackTypefaces = new HashSet();
    /**
     * Read once at class load; loadVariantTypeface asks ThemeColorManager again on each call
     * instead of using this.
     */
    private static boolean oos4Enabled = ThemeColorManager.getInstance().isOos4Enabled();
    /**
     * Cached at class load, so getDefaultFontPath returns the same path for the life of the
     * process.
     */
    private static boolean vivoSansEnabled = ThemeColorManager.getInstance().isVivoSansEnabled();

    /**
     * Returns the cached typeface for an equal key; otherwise it builds one, caches it if
     * non-null, and logs and returns null on failure.
     */
    private static Typeface createTypeface(Context context, String fontPath, String variationSettings, boolean legacy) {
        Typeface typeface = null;
        String key = fontPath + variationSettings + legacy;
        if (!TextUtils.isEmpty(key)) {
            typeface = (Typeface) typefaceCache.get(key);
            if (typeface == null) {
                try {
                    // Two bundled font names load from the app's assets through the application
                    // context; every other path is read from the file system.
                    if (!TextUtils.equals(fontPath, "fonts/vivoLST-Medium.ttf") && !TextUtils.equals(fontPath, "fonts/vivoLST-light.ttf")) {
                        // A non-empty settings string goes through Typeface.Builder so the axis
                        // values apply; an empty one loads the file without axes.
                        if (!TextUtils.isEmpty(variationSettings)) {
                            typeface = (new Typeface.Builder(fontPath)).setFontVariationSettings(variationSettings).build();
                        } else {
                            typeface = Typeface.createFromFile(fontPath);
                        }
                    } else {
                        context = resolveApplicationContext(context);
                        typeface = Typeface.createFromAsset(context.getAssets(), fontPath);
                    }
                } catch (Exception e) {
                    AppLogger.exception(TAG, "createTypefaceVariant", e);
                }

                if (typeface != null) {
                    typefaceCache.put(key, typeface);
                    // Exact string match against getDefaultFontPath decides whether the typeface
                    // is also recorded as a fallback.
                    if (TextUtils.equals(fontPath, getDefaultFontPath())) {
                        fallbackTypefaces.add(typeface);
                    }
                }
            }
        }

        return typeface;
    }

    /**
     * Returns the weight unchanged unless the font-link check passes; otherwise it scales the
     * weight by the system font-size property over defaultFontSize.
     */
    private static int fitSystemFontWeight(int fontWeight) {
        if (isVivoFontLinked()) {
            // Values 1 to 99 are treated as tens, so 55 becomes 550 before scaling.
            if (fontWeight > 0 && fontWeight < 100) {
                fontWeight = fontWeight * 10;
            }

            int vivoWeight = defaultFontSize;

            try {
                vivoWeight = SystemProperties.getInt("persist.system.vivo.fontsize", defaultFontSize);
            } catch (Exception e) {
                AppLogger.error(TAG, "fitSystemFontWeight : e" + e);
                // If the direct read throws, the same property is read through reflection, still
                // defaulting to defaultFontSize.
                vivoWeight = reflectGetSystemFontWeight("persist.system.vivo.fontsize", String.valueOf(defaultFontSize));
            }

            // Scale the weight by the system font size relative to the default size
            currentFontScale = (float) vivoWeight * 1.0F / (float) defaultFontSize;
            // With defaultFontSize 550 and a property of 600, the scale is about 1.09, so 400
            // becomes 436 after truncation.
            fontWeight = (int) ((float) fontWeight * currentFontScale);
        }

        return fontWeight;
    }

    /**
     * Prefers the application context for asset and settings access; it keeps the given context
     * when that is null.
     */
    private static Context resolveApplicationContext(Context context) {
        Context appContext = context.getApplicationContext();
        if (appContext == null) {
            AppLogger.warn(TAG, "applicationContext == null  use context");
        } else {
            context = appContext;
        }

        return context;
    }

    /**
     * createTypeface, buildVariationSettings and getTypefaceForVariant compare paths against this
     * with exact string equality.
     */
    public static String getDefaultFontPath() {
        return isVivoSansEnabled() ? "/system/fonts/vivoSansENVF.ttf" : "/system/fonts/DroidSansFallbackMonster.ttf";
    }

    /**
     * The argument order matters: applyWeightTuning becomes wrapWeight, and ignoreWeightTuning
     * becomes both the italic switch and the cache-key flag.
     */
    public static Typeface getTypeface(Context context, int textSize, String fontPath, FontUtils.FontWeight weight, int opticalFlag, boolean ignoreWeightTuning, boolean applyWeightTuning, boolean allowFallback) {
        Typeface typeface = loadVariantTypeface(context, fontPath, weight, applyWeightTuning, allowFallback, ignoreWeightTuning, textSize);
        if (typeface != null) {
            return typeface;
        } else {
            String variationSettings = buildVariationSettings(fontPath, weight, opticalFlag, applyWeightTuning, ignoreWeightTuning);
            typeface = getTypefaceForVariant(context, fontPath, variationSettings, allowFallback, ignoreWeightTuning, weight);
            if (typeface == null) {
                // getFallbackFont(false) applies the legacy threshold, so weights above 550 end up
                // bold.
                typeface = weight.getFallbackFont(false);
            }

            return typeface;
        }
    }

    /**
     * Returns an empty string for any path other than the default. Example: LEGACY_W600 with no
     * wrap, italic on and opticalFlag 2 gives 'wght' 600, 'slnt' 20, 'ital' 1, 'wdth' 200.
     */
    private static String buildVariationSettings(String fontPath, FontUtils.FontWeight weight, int opticalFlag, boolean wrapWeight, boolean italic) {
        String settings = "";
        if (TextUtils.equals(fontPath, getDefaultFontPath())) {
            int weightValue = weight.getLegacyValue();
            if (wrapWeight) {
                weightValue = fitSystemFontWeight(weightValue);
            }

            settings = "'wght' " + weightValue;
            if (italic) {
                settings = settings + ", 'slnt' 20, 'ital' 1";
            }

            // The default setter chains pass 0 here, which adds no width axis.
            if (opticalFlag != 0) {
                settings = settings + ", 'wdth' " + opticalFlag * 100;
            }
        }

        return settings;
    }

    private static String buildWeightSettings(boolean oos4Enabled, FontUtils.FontWeight weight, boolean wrapWeight, int referenceTextSize) {
        String settings;
        if (oos4Enabled) {
            // Example: LEGACY_W550 at text size 14 gives 'wght' 400, 'opsz' 14.
            int weightValue = weight.getOos4Value();
            if (wrapWeight) {
                weightValue = fitSystemFontWeight(weightValue);
            }

            settings = "'wght' " + weightValue + ", 'opsz' " + clampOpticalSize(referenceTextSize);
        } else {
            // Map the legacy weight (e.g. 550) to a standard weight (e.g. 400)
            int weightTier = weight.getLegacyValue();
            // Same steps for other weights: 650 gives 6, then 5, then 500, and 300 gives 200.
            if (weightTier >= 100) {
                weightTier /= 100;
            } else {
                weightTier /= 10;
            }

            weightTier--;
            weightTier *= 100;
            if (wrapWeight) {
                // Scaling runs after the tier step, so it acts on the standard weight, not the
                // legacy one.
                weightTier = fitSystemFontWeight(weightTier);
            }

            settings = "'wght' " + weightTier;
        }

        return settings;
    }

    /**
     * Keeps the opsz axis in 10..22, so 8 becomes 10 and 30 becomes 22.
     */
    private static int clampOpticalSize(int referenceTextSize) {
        return Math.min(22, Math.max(10, referenceTextSize));
    }

    /**
     * Converts the paint's pixel size to dp by dividing by density and truncating, e.g. 42 px at
     * density 3.0 gives 14; a null context uses density 1.
     */
    private static int getScaledTextSize(Context context, Paint paint) {
        float scale = context != null ? context.getResources().getDisplayMetrics().density : 1.0F;
        return (int) (paint.getTextSize() / scale);
    }

    /**
     * Same conversion using the view's own density; the caller must pass a non-null view.
     */
    private static int getViewTextSize(TextView view) {
        return (int) (view.getPaint().getTextSize() / view.getResources().getDisplayMetrics().density);
    }

    /**
     * When the font-link check fails, the path is the default and fallback is allowed, it returns
     * the system plain or bold face without reading a file; otherwise it loads through the cache.
     */
    private static Typeface getTypefaceForVariant(Context context, String fontPath, String variationSettings, boolean allowFallback, boolean fallback, FontUtils.FontWeight weight) {
        if (!isVivoFontLinked() && TextUtils.equals(fontPath, getDefaultFontPath()) && allowFallback) {
            return weight.getFallbackFont(false);
        } else {
            return createTypeface(context, fontPath, variationSettings, fallback);
        }
    }

    /**
     * Acts only when ThemeColorManager reports oos4 mode; otherwise it returns null so getTypeface
     * moves on.
     */
    private static Typeface loadVariantTypeface(Context context, String fontPath, FontUtils.FontWeight weight, boolean wrapWeight, boolean allowFallback, boolean fallback, int referenceTextSize) {
        boolean vivoLinked = isVivoFontLinked();
        boolean oos4 = ThemeColorManager.getInstance().isOos4Enabled();
        boolean fallbackContains = false;
        Typeface typeface = null;
        if (oos4) {
            String targetFontPath;
            String settings;
            // If a global setting equals 1, it loads the font path stored in another global
            // setting with legacy-tier weight settings. Otherwise the settings stay empty, nothing
            // loads and null is returned.
            if (!vivoLinked && allowFallback) {
                context = resolveApplicationContext(context);
                fallbackContains = Settings.Global.getInt(context.getContentResolver(), "cur_old_def_font_type", 0) == 1;
                if (fallbackContains) {
                    settings = buildWeightSettings(false, weight, wrapWeight, referenceTextSize);
                    targetFontPath = Settings.Global.getString(context.getContentResolver(), "old_def_font_path");
                } else {
                    targetFontPath = fontPath;
                    settings = "";
                }
            } else {
                // Linked, or fallback not allowed: uses the default path with oos4 weight and
                // clamped optical size.
                settings = buildWeightSettings(true, weight, wrapWeight, referenceTextSize);
                targetFontPath = getDefaultFontPath();
            }

            // An empty settings string skips loading entirely and leaves typeface null.
            if (!TextUtils.isEmpty(settings)) {
                typeface = createTypeface(context, targetFontPath, settings, fallback);
            }

            // A loaded typeface is recorded in the fallback set only in the alternate-path branch,
            // and in the other set for the default-path branch.
            if (typeface != null) {
                if (!vivoLinked && allowFallback) {
                    if (fallbackContains) {
                        fallbackTypefaces.add(typeface);
                    }
                } else {
                    fontTypefaceSet.add(typeface);
                }
            }
        }

        return typeface;
    }

    public static boolean isVivoSansEnabled() {
        return vivoSansEnabled;
    }

    /**
     * The class and method handles are cached across calls. A reflection failure keeps the passed
     * default string, and an unparsable result yields defaultFontSize.
     */
    private static int reflectGetSystemFontWeight(String key, String defaultValue) {
        try {
            if (systemPropertiesClass == null) {
                systemPropertiesClass = Class.forName("android.os.SystemProperties");
            }

            if (getSystemPropertyMethod == null) {
                getSystemPropertyMethod = systemPropertiesClass.getDeclaredMethod("get", String.class);
            }

            // invoke ignores its first argument for this static method.
            defaultValue = (String) getSystemPropertyMethod.invoke(systemPropertiesClass, key);
        } catch (Exception e) {
            AppLogger.debug(TAG, "reflectGetSystemFontWeight e = " + e);
        }

        int vivoWeight = defaultFontSize;

        try {
            vivoWeight = Integer.parseInt(defaultValue);
        } catch (NumberFormatException e) {
            AppLogger.error(TAG, "reflectGetSystemFontWeight NumberFormatException ：" + vivoWeight + " value :" + defaultValue);
        }

        return vivoWeight;
    }

    /**
     * Start of the paint chain: default path, weight scaling on, opticalFlag 0 and fallback
     * allowed.
     */
    public static void setPaintTypeface(Context context, Paint textPaint, FontUtils.FontWeight weight) {
        setPaintTypefaceDefault(context, textPaint, weight, true);
    }

    /**
     * The int passed here lands in setPaintTypefaceFull's referenceTextSize slot, which
     * getTypeface then receives as opticalFlag for the width axis.
     */
    public static void setPaintTypefaceWithSize(Context context, Paint paint, FontUtils.FontWeight weight, int opticalFlag, boolean wrapWeight, String fontPath) {
        setPaintTypefaceFull(context, paint, weight, opticalFlag, wrapWeight, true, fontPath);
    }

    /**
     * A null paint is ignored. Optical sizing uses the paint's size in dp, and ignoreWeightTuning
     * is fixed to false.
     */
    public static void setPaintTypefaceFull(Context context, Paint paint, FontUtils.FontWeight weight, int referenceTextSize, boolean wrapWeight, boolean allowFallback, String fontPath) {
        if (paint == null) {
            return;
        }

        int textSize = getScaledTextSize(context, paint);
        Typeface typeface = getTypeface(context, textSize, fontPath, weight, referenceTextSize, false, wrapWeight, allowFallback);
        paint.setTypeface(typeface);
    }

    public static void setPaintTypefaceDefault(Context context, Paint paint, FontUtils.FontWeight weight, boolean wrapWeight) {
        setPaintTypefaceFont(context, paint, weight, wrapWeight, getDefaultFontPath());
    }

    /**
     * Fixes opticalFlag at 0, so no width axis is added.
     */
    public static void setPaintTypefaceFont(Context context, Paint paint, FontUtils.FontWeight weight, boolean wrapWeight, String fontPath) {
        setPaintTypefaceWithSize(context, paint, weight, 0, wrapWeight, fontPath);
    }

    /**
     * Same chain as setPaintTypeface, but for a TextView.
     */
    public static void setTextViewTypeface(TextView textView, FontUtils.FontWeight weight) {
        setTextViewTypefaceDefault(textView, weight, true);
    }

    /**
     * A null view is ignored; the context and dp text size both come from the view.
     */
    public static void setTextViewTypefaceFull(TextView textView, FontUtils.FontWeight weight, int referenceTextSize, boolean wrapWeight, boolean allowFallback, String fontPath) {
        if (textView == null) {
            return;
        }

        Typeface typeface = getTypeface(textView.getContext(), getViewTextSize(textView), fontPath, weight, referenceTextSize, false, wrapWeight, allowFallback);
        textView.setTypeface(typeface);
    }

    public static void setTextViewTypefaceDefault(TextView textView, FontUtils.FontWeight weight, boolean wrapWeight) {
        setTextViewTypefaceFull(textView, weight, 0, wrapWeight, true, getDefaultFontPath());
    }

    /**
     * Checks whether the symlink target contains fallbackFontName. Only a successful read is
     * cached; an exception returns false and leaves the field null, so the next call tries again.
     */
    private static boolean isVivoFontLinked() {
        if (vivoFontLinked == null) {
            try {
                vivoFontLinked = Os.readlink(vivoFontPath).contains(fallbackFontName);
                return vivoFontLinked;
            } catch (Exception e) {
                AppLogger.error(TAG, e.getMessage());
                return false;
            }
        } else {
            return vivoFontLinked;
        }
    }
}
