/*
 * Chooses and builds Typeface objects for text views from the OS name and version, whether a
 * system font file is a symlink to the fallback font, and a system font-weight property.
 * createTypeface first tries a variable-font variant on OS version 14 or later, then builds from
 * the given path with a 'wght' axis when that path is the fallback font, and finally falls back to
 * the platform default or bold typeface. Typefaces are cached by path, settings and italic flag in
 * typefaceCache, and some are also recorded in appliedTypefaces or variantTypefaces. Weight
 * fitting scales requested weights by the system weight property relative to defaultFontSize.
 */
package com.vivo.aiwriter.util;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.FtBuild;
import android.provider.Settings;
import android.system.Os;
import android.text.TextUtils;
import android.widget.TextView;

import com.vivo.ai.gpt.kit.utils.SystemPropertiesCompat;

import utils.Logger;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;

public abstract class FontUtils {
    /**
     * Read once at class load with 550 as default; it is the divisor in adjustFontWeight, so a
     * system value equal to it leaves weights unchanged.
     */
    public static final int defaultFontSize = SystemPropertiesCompat.getInt("persist.vivo.defaultsize", 550);
    public static String fallbackFontName = "DroidSansFallbackBBK";
    /**
     * Path whose symlink target isVivoFontLinked inspects; the directory depends on whether the
     * SDK is above R.
     */
    public static String vivoFontPath = Build.VERSION.SDK_INT > Build.VERSION_CODES.R ? "/data/vfonts/VivoFont.ttf" : "/data/fonts/VivoFont.ttf";
    /**
     * Cached result of isVivoFontLinked; it stays null while readlink fails, so a failure is
     * retried on each call.
     */
    public static Boolean vivoFontLinked;
    /**
     * Keyed by font path, variation settings and the italic flag concatenated as one string.
     */
    public static HashMap<String, Typeface> typefaceCache = new HashMap<>();
    public static HashSet<Typeface> appliedTypefaces = new HashSet<>();
    public static HashSet<Typeface> variantTypefaces = new HashSet<>();

    /**
     * Reflection handles for SystemProperties.get, filled lazily only when SystemPropertiesCompat
     * throws in adjustFontWeight.
     */
    public static Class systemPropertiesClass;
    public static Method systemPropertyGetter;

    /**
     * Each constant pairs a legacy weight (300 to 950 in steps of 50 for LEGACY_*) with a
     * sans-serif family name and a 100 to 800 weight. OOS4_W100 and OOS4_W200 share legacy value
     * 300, and getAsLegacy returns only LEGACY_* constants.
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
         * Aliases of existing constants, not new values; LEGACY_DEFAULT resolves to LEGACY_W550.
         */
        public static final FontWeight LEGACY_SANS_SERIF_THIN = LEGACY_W400;
        public static final FontWeight LEGACY_SANS_SERIF_LIGHT = LEGACY_W450;
        public static final FontWeight LEGACY_SANS_SERIF_MEDIUM = LEGACY_W600;
        public static final FontWeight LEGACY_SANS_SERIF_BLACK = LEGACY_W500;
        public static final FontWeight LEGACY_TEXT_STYLE_BOLD = LEGACY_W650;
        public static final FontWeight LEGACY_SANS_SERIF = LEGACY_W550;
        public static final FontWeight LEGACY_DEFAULT = LEGACY_SANS_SERIF;
        /**
         * Thresholds used by getFallbackFont: a weight strictly above them counts as bold.
         */
        private static final int WEIGHT_NORMAL_OOS4 = 400;
        private static final int WEIGHT_NORMAL_LEGACY = 550;
        private String oos4Name;
        private int legacyValue;
        private int oos4Value;
        private boolean isLegacy;

        FontWeight(int legacyValue, String oos4Name, int oos4Value, boolean isLegacy) {
            this.legacyValue = legacyValue;
            this.oos4Name = oos4Name;
            this.oos4Value = oos4Value;
            this.isLegacy = isLegacy;
        }

        /**
         * Exact match only; a value such as 420 or 1000 maps to LEGACY_DEFAULT.
         */
        public static FontWeight getAsLegacy(int value) {
            switch (value) {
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
                    return LEGACY_DEFAULT;
            }
        }

        /**
         * Returns the bold default typeface for weights above normal, else the default typeface.
         *
         * @param newFont whether to compare the OOS4 weight instead of the legacy one
         */
        public Typeface getFallbackFont(boolean newFont) {
            // OOS4_W500 has 500 > 400 and gives bold; LEGACY_W550 has 550, not above 550, and
            // gives the default typeface.
            if (newFont) {
                if (oos4Value > WEIGHT_NORMAL_OOS4) {
                    return Typeface.DEFAULT_BOLD;
                }
            } else {
                if (legacyValue > WEIGHT_NORMAL_LEGACY) {
                    return Typeface.DEFAULT_BOLD;
                }
            }

            return Typeface.DEFAULT;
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
            return "FontWeight{"
                    + "oos4Name='" + oos4Name + '\''
                    + ", legacyValue=" + legacyValue
                    + ", oos4Value=" + oos4Value
                    + ", isLegacy=" + isLegacy
                    + '}';
        }
    }

    static {
        // Calls isFuntouch14 once at class load and discards the result, so any FtBuild failure is
        // logged at that point.
        isFuntouch14();
    }

    /**
     * Acts only when isVivoFontLinked is true: weights from 1 to 99 are first multiplied by 10,
     * then scaled by system weight over defaultFontSize. With weight 45, system weight 600 and
     * default 550, 45 becomes 450, and 450 × 600 / 550 = 490.9 truncates to 490. Otherwise the
     * weight is returned unchanged.
     */
    public static int adjustFontWeight(int weight) {
        if (isVivoFontLinked()) {
            if (weight > 0 && weight < 100) {
                //int,需要*10,如45->450
                weight *= 10;
            }

            // 获取系统自定义字重
            int systemDefFontType = defaultFontSize;

            try {
                // If this throws, the property is read again by reflection as a string; when that
                // fails or yields an unparsable string, systemDefFontType keeps defaultFontSize.
                systemDefFontType = SystemPropertiesCompat.getInt("persist.system.vivo.fontsize", defaultFontSize);
            } catch (Exception e) {
                Logger.error("FontUtils", "fitSystemFontWeight : e" + e);
                String value = String.valueOf(systemDefFontType);

                try {
                    if (systemPropertiesClass == null) {
                        systemPropertiesClass = Class.forName("android.os.SystemProperties");
                    }

                    if (systemPropertyGetter == null) {
                        systemPropertyGetter = systemPropertiesClass.getDeclaredMethod("get", String.class);
                    }

                    // SystemProperties.get is static, so the receiver argument passed to invoke is
                    // ignored.
                    value = (String) systemPropertyGetter.invoke(systemPropertiesClass, "persist.system.vivo.fontsize");
                } catch (Exception e1) {
                    Logger.debug("FontUtils", "reflectGetSystemFontWeight e = " + e1);
                }

                try {
                    systemDefFontType = Integer.parseInt(value);
                } catch (NumberFormatException e1) {
                    Logger.error("FontUtils", "reflectGetSystemFontWeight NumberFormatException ：" + systemDefFontType + " value :" + value);
                }
            }

            // 计算缩放系数：默认550的缩放
            float scale = systemDefFontType * 1.0f / defaultFontSize;
            // The int cast truncates the scaled weight toward zero.
            weight = (int) (weight * scale);
        }

        return weight;
    }

    /**
     * Never returns null while fontWeight is non-null: a variant from the first stage wins,
     * otherwise the file is loaded, and the last resort is getFallbackFont(false). wdth is
     * multiplied by 100 for the 'wdth' axis, and 0 adds no width axis.
     */
    public static Typeface createTypeface(Context context, int opticalSize, String ttfPath, FontWeight fontWeight, int wdth, boolean italic, boolean fitSystemFontWeight, boolean useSystemFont) {
        Typeface typeface = null;
        String variationSettings = "";
        FontWeight systemFontWeight = fontWeight;
        boolean isVivoFont = isVivoFontLinked();
        boolean isOos4Font = FontUtils.isFuntouch14();
        if (isOos4Font) {
            String filePath;
            String systemVariationSettings;
            // Unlinked font with the system font wanted: the global setting cur_old_def_font_type
            // equal to 1 selects the file in old_def_font_path with legacy-derived settings;
            // otherwise the settings stay empty, no variant is built and control falls through to
            // the file path below.
            if (!isVivoFont && useSystemFont) {
                boolean isSystemFontNew = (Settings.Global.getInt(context.getContentResolver(), "cur_old_def_font_type", 0) == 1);
                if (isSystemFontNew) {
                    systemVariationSettings = buildVariationSettings(false, systemFontWeight, fitSystemFontWeight, opticalSize);
                    filePath = Settings.Global.getString(context.getContentResolver(), "old_def_font_path");
                } else {
                    filePath = ttfPath;
                    systemVariationSettings = "";
                }

                if (!TextUtils.isEmpty(systemVariationSettings)) {
                    typeface = createTypefaceVariant(context, filePath, systemVariationSettings, italic);
                }

                if (typeface != null) {
                    if (isSystemFontNew) {
                        variantTypefaces.add(typeface);
                    }
                }
            } else {
                // Linked font, or useSystemFont false: the OOS4 weight and 'opsz' axis are applied
                // to the fallback font file, not to ttfPath.
                systemVariationSettings = buildVariationSettings(true, systemFontWeight, fitSystemFontWeight, opticalSize);
                if (!TextUtils.isEmpty(systemVariationSettings)) {
                    typeface = createTypefaceVariant(context, getFallbackFontPath(), systemVariationSettings, italic);
                }

                if (typeface != null) {
                    appliedTypefaces.add(typeface);
                }
            }
        }

        if (typeface != null) {
            return typeface;
        }

        int weightValue;
        // Axes are added only when ttfPath is the fallback file; for other paths variationSettings
        // stays empty and the file loads as is. LEGACY_W550 with italic, wdth 1 and no fitting
        // gives "'wght' 550, 'slnt' 20, 'ital' 1, 'wdth' 100".
        if (TextUtils.equals(ttfPath, getFallbackFontPath())) {
            weightValue = systemFontWeight.getLegacyValue();
            variationSettings = "'wght' " + (fitSystemFontWeight ? adjustFontWeight(weightValue) : weightValue);
            if (italic) {
                variationSettings += ", 'slnt' 20, 'ital' 1";
            }

            if (wdth != 0) {
                variationSettings += ", 'wdth' " + (wdth * 100);
            }
        }

        // The platform default or bold typeface is used directly only when the font is unlinked,
        // ttfPath is the fallback file and useSystemFont is true; every other case loads the file.
        if (isVivoFontLinked() || !TextUtils.equals(ttfPath, getFallbackFontPath()) || !useSystemFont) {
            typeface = createTypefaceVariant(context, ttfPath, variationSettings, italic);
        } else {
            typeface = systemFontWeight.getFallbackFont(false);
        }

        if (typeface == null) {
            typeface = systemFontWeight.getFallbackFont(false);
        }

        return typeface;
    }

    /**
     * Repeated requests with the same path, settings and italic flag return the cached instance; a
     * failed load is logged and not cached, so it is retried next time. The two named asset fonts
     * load from assets and ignore the settings; otherwise non-empty settings go through
     * Typeface.Builder and empty ones through createFromFile.
     */
    public static Typeface createTypefaceVariant(Context context, String ttfFile, String variationSettings, boolean italic) {
        String key = ttfFile + variationSettings + italic;
        Typeface typeface = null;
        if (TextUtils.isEmpty(key)) {
            return null;
        }

        typeface = typefaceCache.get(key);
        if (typeface == null) {
            try {
                if (TextUtils.equals(ttfFile, "fonts/vivoLST-Medium.ttf") || TextUtils.equals(ttfFile, "fonts/vivoLST-light.ttf")) {
                    typeface = Typeface.createFromAsset(context.getAssets(), ttfFile);
                } else if (!TextUtils.isEmpty(variationSettings)) {
                    typeface = new Typeface.Builder(ttfFile).setFontVariationSettings(variationSettings).build();
                } else {
                    typeface = Typeface.createFromFile(ttfFile);
                }
            } catch (Exception e) {
                Logger.warn("FontUtils", "createTypefaceVariant", e);
            }

            if (typeface != null) {
                typefaceCache.put(key, typeface);
                // Typefaces built from the fallback file are also recorded in variantTypefaces.
                if (TextUtils.equals(ttfFile, getFallbackFontPath())) {
                    variantTypefaces.add(typeface);
                }
            }
        }

        return typeface;
    }

    /**
     * Recomputed on each call: version 15 or later of the named OS selects the variable font file,
     * anything else the older fallback file. A version that Float.valueOf cannot parse, such as
     * "15.1.2", throws, is logged and also yields the older file.
     */
    public static String getFallbackFontPath() {
        try {
            String os = FtBuild.getOsName();
            String version = FtBuild.getOsVersion();
            if (os != null && version != null) {
                if ("Funtouch".equals(os) && Float.valueOf(version) >= 15.0F) {
                    return "/system/fonts/vivoSansSCVF.ttf";
                }
            }
        } catch (Throwable e) {
            Logger.error("FontUtils", "init os info error, " + e);
        }

        return "/system/fonts/DroidSansFallbackMonster.ttf";
    }

    /**
     * Same check with threshold 14: "14.0" gives true and "13.5" false; a null name or version, or
     * any throwable, gives false.
     */
    public static boolean isFuntouch14() {
        try {
            String os = FtBuild.getOsName();
            String version = FtBuild.getOsVersion();
            if (os != null && version != null) {
                return "Funtouch".equals(os) && Float.valueOf(version) >= 14.0F;
            }
        } catch (Throwable e) {
            Logger.error("FontUtils", "init os info error, " + e);
        }

        return false;
    }

    /**
     * Reads the symlink target of vivoFontPath and caches whether it contains fallbackFontName; if
     * readlink throws, for example when the path is missing or not a link, false is returned
     * without caching.
     */
    public static boolean isVivoFontLinked() {
        if (vivoFontLinked == null) {
            try {
                String linkTarget = Os.readlink(vivoFontPath);
                vivoFontLinked = linkTarget.contains(fallbackFontName);
                return vivoFontLinked;
            } catch (Exception e) {
                Logger.error("FontUtils", e.getMessage());
                return false;
            }
        } else {
            return vivoFontLinked;
        }
    }

    /**
     * The new style uses the OOS4 weight and clamps 'opsz' to 10 through 22, so OOS4_W500 with
     * opticalSize 8 gives "'wght' 500, 'opsz' 10". The legacy style keeps the hundreds digit (tens
     * for values under 100), subtracts one and multiplies by 100: 550 → 5 → 4 → 400, and 300 →
     * 200.
     */
    public static String buildVariationSettings(boolean isSystemFontNew, FontWeight systemFontWeight, boolean fitSystemFontWeight, int opticalSize) {
        String variationSettings = null;
        int weightValue;
        if (isSystemFontNew) {
            weightValue = systemFontWeight.getOos4Value();
            variationSettings = "'wght' " + (fitSystemFontWeight ? adjustFontWeight(weightValue) : weightValue) + ", 'opsz' " + Math.min(22, Math.max(10, opticalSize));
        } else {
            weightValue = systemFontWeight.getLegacyValue();
            if (weightValue >= 100) {
                weightValue /= 100;
            } else {
                weightValue /= 10;
            }

            --weightValue;
            weightValue *= 100;
            variationSettings = "'wght' " + (fitSystemFontWeight ? adjustFontWeight(weightValue) : weightValue);
        }

        return variationSettings;
    }

    /**
     * Optical size is the text size in dp, truncated, so 42 px at density 3.0 gives 14. Uses the
     * fallback font path with weight fitting and the system font, no width axis and no italic; a
     * null context or view leaves the view unchanged.
     */
    public static void applyFontToView(Context context, TextView textView, FontWeight systemFontWeight) {
        if (context == null) {
            return;
        } else {
            String ttfPath = getFallbackFontPath();
            if (textView != null) {
                float textSize = textView.getPaint().getTextSize();
                float density = textView.getResources().getDisplayMetrics().density;
                int opticalSize = (int) (textSize / density);
                Typeface typeface = createTypeface(context, opticalSize, ttfPath, systemFontWeight, 0, false, true, true);
                textView.setTypeface(typeface);
            }

        }
    }
}
