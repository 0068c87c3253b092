/*
 * Collects device identity text from system properties and settings: a space-free model name, a
 * one-decimal screen density, an underscore-joined build descriptor, a radio type abbreviation and
 * an integer system setting. Each property key is read through getPropOrDefault, which hands the
 * key to TextFormatter.getProperty. getBuildDescriptor builds on getSafeModel, which builds on
 * getModel. The methods keep no state, and the density and setting readers turn failures into an
 * empty string or 0 instead of throwing.
 */
package com.vivo.upgradelibrary.common.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.vivo.upgradelibrary.common.log.Logger;

/**
 * 获取设备样机信息工具类
 */
public final class DeviceInfoUtils {

    /**
     * 获取样机型号
     *
     * @return String
     */
    private static String getModel() {
        // ro.vivo.product.model
        // ro.product.model.bbk
        String model = getPropOrDefault("ro.vivo.product.model", "");
        // The first key is preferred; the second is read only when the first yields empty or null
        // text.
        if (TextUtils.isEmpty(model)) {
            model = getPropOrDefault("ro.product.model.bbk", "");
        }
        if (TextUtils.isEmpty(model)) {
            // With neither key set, the literal text "null" is returned rather than a null
            // reference, so callers such as getSafeModel can call replace on it.
            return "null";
        }

        switch (model) {
            case "PD1124":
            case "PD1121":
            case "PD1007C":
            case "PD1007":
            case "PD1115":
            case "PD1110":
            case "PD1203":
            case "PD1206":
            case "PD1207W":
            case "PD1007B":
            case "PD1208":
            case "PD1209":
            case "PD1203T":
            case "PD1124T": { // 特殊机型
                // For the listed models the property value is replaced by
                // PropertyUtils2.getModel() with its spaces removed; any other value is returned
                // exactly as read.
                model = PropertyUtils2.getModel();
                model = model.replace(" ", "");
                break;
            }
            // 其他型号直接使用属性值
            default:
                break;
        }

        return model;
    }

    /**
     * 获取去除空格后的样机型号
     *
     * @return String
     */
    public static String getSafeModel() {
        String model = getModel();
        // Spaces are removed again here because the default branch of getModel returns the
        // property value untouched.
        return model.replace(" ", "");
    }

    /**
     * 获取密度(保留一个小数点)
     *
     * @param ctx context
     * @return String
     */
    public static String getDisplayDensity(Context ctx) {
        try {
            // A null context formats 0 as "0.0"; otherwise a density of 3.0 gives "3.0". Any
            // exception from resource access gives an empty string.
            return String.format("%2.1f", ctx == null ? 0 : ctx.getResources().getDisplayMetrics().density);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 根据属性名获取属性值
     *
     * @param name         name
     * @param defaultValue 默认值
     * @return String
     */
    private static String getPropOrDefault(String name, String defaultValue) {
        // defaultValue is returned only when the key is empty; for a non-empty key the result of
        // TextFormatter.getProperty is returned as is.
        return TextUtils.isEmpty(name) ? defaultValue : TextFormatter.getProperty(name);
    }

    /**
     * 获取RO串
     *
     * @return String
     */
    public static String getBuildDescriptor() {
        // Produces model_customize_hardware_version; for example model "PD1124", customize "X",
        // hardware "H" and build "vivo xplay3sa_A_3.0.0" give "PD1124_X_H_3.0.0". The separators
        // are appended even when a part is empty.
        StringBuilder builder = new StringBuilder(40);
        builder.append(getSafeModel());
        builder.append("_");
        builder.append(getPropOrDefault("ro.product.customize.bbk", "N"));
        builder.append("_");

        // ro.vivo.hardware.version
        String displayInternalResOnly = getPropOrDefault("ro.vivo.hardware.version", "");
        // The hardware part falls back to ro.hardware.bbk when ro.vivo.hardware.version gives
        // nothing.
        if (TextUtils.isEmpty(displayInternalResOnly)) {
            // ro.hardware.bbk
            displayInternalResOnly = getPropOrDefault("ro.hardware.bbk", "");
        }
        builder.append(displayInternalResOnly);
        builder.append("_");

        // ro.build.version.bbk
        String displayCustomizeVersionOnly = "";
        String buildName = getPropOrDefault("ro.build.version.bbk", "");
        String[] tempSplit = null;
        // tempSplit stays null for an empty build name, which leaves the version part empty.
        if (!TextUtils.isEmpty(buildName)) {
            tempSplit = buildName.split("_");
        }
        if (null != tempSplit) {
            // The last part is the version: "vivo xplay3sa_A_3.0.0" and "vivo xplay3sa_A_eu_3.0.0"
            // both give "3.0.0", and a value with no underscore is used whole.
            displayCustomizeVersionOnly = stripLeadingText(tempSplit[tempSplit.length - 1]);
        }
        builder.append(displayCustomizeVersionOnly);

        return builder.toString();
    }

    /**
     * 去掉第一个数字之前的字符
     *
     * @param versionText version text
     * @return String
     */
    private static String stripLeadingText(String versionText) {
        // Counts the leading characters of the trimmed text up to the first ASCII digit and cuts
        // that many from the start; "v2.5" gives "2.5".
        char[] chars = versionText.trim().toCharArray();
        int index = 0;
        for (char c : chars) {
            if (c >= '0' && c <= '9') {
                break;
            } else {
                index++;
            }
        }
        return versionText.substring(index);
    }

    /**
     * 获取射频类型缩写
     *
     * @return String
     */
    public static String getRadioType() {
        return getPropOrDefault("persist.vivo.radio.type.abbr", "");
    }

    /**
     * 读取系统设置中的整数值
     *
     * @param context context
     * @param uri     key
     * @return int
     */
    public static int getSettingInt(Context context, String uri) {
        int retVal = 0;
        // A null context or empty key returns 0 without touching settings.
        if (context == null || TextUtils.isEmpty(uri)) {
            return retVal;
        }
        try {
            ContentResolver cr = context.getContentResolver();
            // Settings.System.getInt without a default throws when the key is absent, so a missing
            // or non-integer value is logged and returns 0, the same as a stored 0.
            retVal = Settings.System.getInt(cr, uri);
        } catch (Exception e) {
            Logger.error("getSettingInt", "Exception:" + e, e);
        }
        return retVal;
    }

}
