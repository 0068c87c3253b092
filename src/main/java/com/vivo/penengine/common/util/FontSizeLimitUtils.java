/*
 * Maps the system font scale to a 1-based level in a table of scale steps, and shrinks TextView
 * text when that level is above a caller-given limit. The table comes from getSysLevel,
 * getSysLevelEurope or getSysLevelOversea, chosen by product-region checks. All three share one
 * static cache, so whichever runs first fixes the table for the rest of the process.
 * getCurrentFontSize finds the level; resetFontSizeIfNeeded then rescales each view by the table
 * step at the limit level. getSystemProperties reads system properties through reflection.
 */
package com.vivo.penengine.common.util;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import vivo.restrictedusage.RestrictedUsageLogUtils;
import vivo.restrictedusage.annotation.RestrictedUsage;

public class FontSizeLimitUtils {
    private static final String TAG = "FontSizeUtils";

    /**
     * Reflective handle for SystemProperties.get, looked up on the first getSystemProperties call
     * and reused after that.
     */
    private static Method mGetSystemPropertiesMethod = null;
    /**
     * Level table shared by all three table getters. It is set once and never cleared.
     */
    private static float[] sSysFontLevel = null;
    /**
     * Used only for the fallback level: FONT_SIZE_LEVEL / 2 is integer division, giving 3.
     */
    private static final int FONT_SIZE_LEVEL = 7;
    /**
     * Tolerance so a scale equal to a step, give or take float rounding, maps to that step's level
     * rather than the next one.
     */
    private static final float FONT_SCALE_THRESHLOD = 0.001f;
    private static final float FONT_SIZE_SEVEN = 1.88f;
    private static final float FONT_SIZE_SIX = 1.54f;
    public static final int FONT_SIZE_6 = 6;
    public static final int FONT_SIZE_7 = 7;

    /**
     * 获取当前TextView的字体限制档位
     *
     * @param context    ctx
     * @param tvFontSize tv size
     * @param tvFontLevel tv level
     */
    public static int getFontSizeLimitLevel(Context context, int tvFontSize, int tvFontLevel, int tvFontLevelMyanmar) {
        // Uses the general level for Arabic locales too.
        return getFontSizeLimitLevel(context, tvFontSize, tvFontLevel, tvFontLevelMyanmar, tvFontLevel);
    }

    /**
     * 获取当前TextView的字体限制档位
     *
     * @param context    ctx
     * @param tvFontSize tv size
     * @param tvFontLevel tv level
     */
    public static int getFontSizeLimitLevel(Context context, int tvFontSize, int tvFontLevel, int tvFontLevelMyanmar, int tvFontLevelArabic) {
        // The order of checks decides the result: a Myanmar locale wins, then an Arabic locale.
        // After that, non-overseas products get tvFontSize, and only overseas products in other
        // locales get tvFontLevel. A null context also returns tvFontSize.
        if (context == null) {
            return tvFontSize;
        }
        if (VivoUtil.isMyanmarLocale(context)) {
            return tvFontLevelMyanmar;
        }
        if (VivoUtil.isArabicLocale(context)) {
            return tvFontLevelArabic;
        }
        if (!VivoUtil.isOverseaProduct()) {
            return tvFontSize;
        }
        return tvFontLevel;
    }

    /**
     * 限制当前所有TextView的字体大小
     *
     * @param context    ctx
     * @param fontLimit  limit level
     */
    public static boolean resetFontSizeIfNeeded(Context context, TextView view, int fontLimit) {
        // A null view returns false without reading the font scale.
        if (view != null) {
            List<TextView> list = new ArrayList<>();
            list.add(view);
            return resetFontSizeIfNeeded(context, list, fontLimit);
        }
        return false;
    }

    /**
     * 限制当前所有TextView的字体大小
     *
     * @param context    ctx
     * @param objList    TextView
     * @param fontLimit  limit level
     */
    public static boolean resetFontSizeIfNeeded(Context context, List<TextView> objList, int fontLimit) {
        // Picks its table with the same region checks as getCurrentFontSize, and the shared cache
        // makes both use the same array.
        int curFontLevel = getCurrentFontSize(context);
        float[] sysFontLevel;
        LogUtil.d(TAG, "resetFontSizeIfNeeded: cur->" + curFontLevel);
        if (VivoUtil.isOverseaProduct()) {
            //区分欧洲和其余地区
            if (VivoUtil.isEuropeProduct()) {
                RestrictedUsageLogUtils.logRestrictedUsage(4);
                sysFontLevel = getSysLevelEurope();
            } else {
                RestrictedUsageLogUtils.logRestrictedUsage(FONT_SIZE_6);
                sysFontLevel = getSysLevelOversea();
            }
        } else {
            RestrictedUsageLogUtils.logRestrictedUsage(1);
            sysFontLevel = getSysLevel();
        }
        if (sysFontLevel == null || sysFontLevel.length == 0) {
            LogUtil.e(TAG, "resetFontSizeIfNeeded: sysFontLevel is null");
            return false;
        }

        LogUtil.d(TAG, "fontLimit:" + fontLimit + ", curFontLevel:" + curFontLevel + ", sysFontLevel.length:" + sysFontLevel.length);
        // Rescales only when a positive limit is set and the current level is above it but within
        // the table, which also keeps fontLimit - 1 in range. For example, level 6 with limit 5 on
        // the built-in default table reads index 4, a step of 1.25.
        if (fontLimit > 0 && curFontLevel > fontLimit && curFontLevel <= sysFontLevel.length && objList != null) {
            for (TextView obj : objList) {
                // For sp-sized text, getTextSize is in pixels already multiplied by fontScale.
                // Dividing by fontScale recovers the unscaled size, and the limit step rescales
                // it: 30.8 px at scale 1.54 becomes 20 px, then 25 px at step 1.25.
                float newSize = (obj.getTextSize() / context.getResources().getConfiguration().fontScale) * sysFontLevel[fontLimit - 1];
                LogUtil.d(TAG, "need limt font size, current sys level=" + curFontLevel + ", limit level=" + fontLimit + ", current size=" + obj.getTextSize() + ", limit size=" + newSize);
                obj.setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);
            }
            // Returns true once the condition holds, even when the list is empty.
            return true;
        }
        return false;
    }

    //根据当前字体缩放比例返回所在档位（从1开始）
    public static int getCurrentFontSize(Context context) {
        float currentFontScale = context.getResources().getConfiguration().fontScale;
        float[] sysFontLevel;
        LogUtil.d(TAG, "isEuropeProduct: " + VivoUtil.isEuropeProduct());
        if (VivoUtil.isOverseaProduct()) {
            if (VivoUtil.isEuropeProduct()) {
                // 欧洲
                RestrictedUsageLogUtils.logRestrictedUsage(4);
                sysFontLevel = getSysLevelEurope();
            } else {
                // 大部分其它海外地区
                RestrictedUsageLogUtils.logRestrictedUsage(FONT_SIZE_6);
                sysFontLevel = getSysLevelOversea();
            }
        } else {
            RestrictedUsageLogUtils.logRestrictedUsage(1);
            sysFontLevel = getSysLevel();
        }
        if (sysFontLevel == null || sysFontLevel.length == 0) {
            // Falls back to level 3 when no table is available.
            return FONT_SIZE_LEVEL / 2;
        }
        // Returns the first level whose step is not below the scale minus the tolerance. On the
        // default table, scale 1.0 stops at index 2, giving level 3. Scale 1.1 gives level 4,
        // because 1.1 < 1.12.
        for (int i = 0; i < sysFontLevel.length; ++i) {
            if (currentFontScale < sysFontLevel[i] + FONT_SCALE_THRESHLOD) {
                return i + 1;
            }
        }
        // A scale above the largest step also yields level 3, not the top level.
        return FONT_SIZE_LEVEL / 2;
    }

    public static float getMaxFontWithoutConsiderDisplaySize() {
        try {
            // A null value falls back to 1.55. An empty or unparsable value throws inside the try
            // and gets the same fallback.
            String value = getSystemProperties("persist.vivo.max_font_without_consider_display_size");
            if (value != null) {
                return Float.parseFloat(value);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "getMaxFontWithoutConsiderDisplaySize error=" + e.getMessage());
        }
        return FONT_SIZE_SIX + 0.01f;
    }

    @RestrictedUsage(supportRegions = 1)
    public static float[] getSysLevel() {
        if (sSysFontLevel != null) {
            return sSysFontLevel;
        }
        try {
            // Expects semicolon-separated floats, one per level, so "0.8;1.0;1.2" gives three
            // levels. A parse error falls through to the built-in table.
            String value = getSystemProperties("persist.vivo.font_size_level");
            LogUtil.d(TAG, "getSysLevel: " + value);
            if (value != null) {
                String[] params = value.split(";");
                sSysFontLevel = new float[params.length];
                for (int i = 0; i < params.length; ++i) {
                    sSysFontLevel[i] = Float.parseFloat(params[i]);
                }
                return sSysFontLevel;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "getSysLevel error->" + e);
        }
        // Seven built-in steps, from 0.8 to 1.88, used when the property is absent or malformed.
        sSysFontLevel = new float[]{0.8f, 0.9f, 1.0f, 1.12f, 1.25f, FONT_SIZE_SIX, FONT_SIZE_SEVEN};
        return sSysFontLevel;
    }

    @RestrictedUsage(supportRegions = 4)
    public static float[] getSysLevelEurope() {
        if (sSysFontLevel != null) {
            return sSysFontLevel;
        }
        // Six steps, cached only if no table has been stored yet.
        sSysFontLevel = new float[]{0.85f,1.0f,1.15f,1.3f,FONT_SIZE_SIX,2.0f};
        return sSysFontLevel;
    }

    @RestrictedUsage(supportRegions = 6)
    public static float[] getSysLevelOversea() {
        if (sSysFontLevel != null) {
            return sSysFontLevel;
        }
        // Five steps. Like the other getters, this is returned only when the cache is still empty.
        sSysFontLevel = new float[]{0.85f,1.0f,1.15f,1.3f,FONT_SIZE_SIX};
        return sSysFontLevel;
    }

    public static String getSystemProperties(String key) {
        try {
            if (mGetSystemPropertiesMethod == null) {
                Class<?> SystemProperties = Class.forName("android.os.SystemProperties");
                mGetSystemPropertiesMethod = SystemProperties.getDeclaredMethod("get", String.class);
            }
            // setAccessible runs on every call. invoke gets a null receiver because get is static.
            // Any reflection failure makes the method return null.
            mGetSystemPropertiesMethod.setAccessible(true);
            return (String) mGetSystemPropertiesMethod.invoke(null, key);
        } catch (Exception e) {
            LogUtil.e(TAG, "getSystemProperties exception, e = " + e);
            return null;
        }
    }
}
