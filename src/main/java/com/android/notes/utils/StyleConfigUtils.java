/*
 * Turns the JSON of three paragraph-style settings into Configs objects and back with Gson, using
 * short JSON keys. Every Config stores its color as a string: a named entry from the table for its
 * type when one matches, otherwise a ColorHelper string. The type code is transient and never
 * stored in JSON, so parseConfigs sets it again after each parse, and the color getters rely on
 * it.
 */
package com.android.notes.utils;

import android.text.TextUtils;

import annotations.KeepClass;
import colorutil.ColorHelper;

import com.android.notes.span.divider.DividerColor;
import com.android.notes.span.divider.DividerStyleMapping;
import com.android.notes.span.fontstyle.ColorTable;
import com.android.notes.symbol.FeatureConfig;
import com.android.notes.symbol.SymbolResources;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public abstract class StyleConfigUtils {

    public static Configs parseConfigs(String str) {
        // Empty input or "{}", which toJsonString writes for null, gives all defaults.
        if (TextUtils.isEmpty(str) || "{}".equals(str)) {
            return createDefaultConfigs();
        }
        Gson gson = new Gson();
        Configs configs = gson.fromJson(str, Configs.class);
        if (configs == null) {
            return createDefaultConfigs();
        } else {
            // Missing sections get defaults so callers never see a null Config.
            if (configs.divider == null) {
                configs.divider = new Config(1);
            }
            if (configs.symbol == null) {
                configs.symbol = new Config(0);
            }
            if (configs.fontStyle == null) {
                configs.fontStyle = new Config(2);
            }
            // type is transient and never read from JSON, so it is set again here. Without it
            // getConfigColor would consult the wrong color table.
            configs.divider.type = 1;
            configs.symbol.type = 0;
            configs.fontStyle.type = 2;
            return configs;
        }
    }

    /**
     * 创建段首设置默认值
     * @return default Configs
     */
    private static Configs createDefaultConfigs() {
        return new Configs();
    }

    public static String toJsonString(Configs configs) {
        if (configs == null) {
            return "{}";
        }
        Gson gson = new Gson();
        return gson.toJson(configs);
    }

    @KeepClass
    public static class Configs {
        /**
         * JSON keys are "d", "s" and "f"; renaming them breaks reading stored data.
         */
        @SerializedName("d") public Config divider = new Config(1);
        @SerializedName("s") public Config symbol = new Config(0);
        @SerializedName("f") public Config fontStyle = new Config(2);

        @Override
        public String toString() {
            return "Configs{" +
                    "fontStyle=" + fontStyle +
                    ", divider=" + divider +
                    ", symbol=" + symbol +
                    '}';
        }
    }

    @KeepClass
    public static class Config {
        // 样式选中状态
        @SerializedName("a") public int apply;
        @SerializedName("s") public int size;
        @SerializedName("c") private String color;
        // 类型：0 符号，1 分割线，2 字体样式
        public transient int type;

        /**
         * Type 0 is symbol, 1 is divider and 2 is font style. type is assigned first because
         * setConfigColor reads it. Any other type gets the black divider name directly.
         */
        public Config(int type) {
            this.type = type;
            apply = 0;
            if (type == 0) {
                size = 1;
                setConfigColor(FeatureConfig.DEFAULT_SYMBOL_COLOR.getKeyInt());
            } else if (type == 1) {
                size = 1;
                setConfigColor(DividerColor.RED.getKeyInt());
            } else if (type == 2) {
                size = 0;
                setConfigColor(ColorTable.DEFAULT_COLOR);
            } else {
                size = 0;
                color =  DividerColor.BLACK.getName();
            }
        }

        /**
         * Looks up a name for the color in the table for this type. If there is none, or the type
         * is unknown, it stores ColorHelper's string form of the int.
         */
        public void setConfigColor(int keyInt) {
            String colorValue = null;
            if (type == 0) {
                colorValue = SymbolResources.getEnumColor(keyInt);
            } else if (type == 1) {
                colorValue = DividerStyleMapping.getEnumColor(keyInt);
            } else if (type == 2) {
                colorValue = ColorTable.getEnumColor(keyInt);
            }


            if(colorValue == null) {
                color = ColorHelper.colorToString(keyInt);
            } else {
                color = colorValue;
            }

            LogUtils2.debug("StyleConfigUtils", "setConfigColor = " + keyInt + ", str = " + color);
        }

        /**
         * Reverses setConfigColor: it tries the type's table by name, then ColorHelper.parseColor
         * on the raw string.
         */
        public int getConfigColor() {
            Integer colorValue = null;
            if (type == 0) {
                colorValue =  SymbolResources.getIntegerColor(color);
            } else if (type == 1) {
                colorValue = DividerStyleMapping.getIntegerColor(color);
            } else if (type == 2) {
                colorValue = ColorTable.getIntegerColor(color);
            }


            if(colorValue == null) {
                colorValue =  ColorHelper.parseColor(color);
            }


            LogUtils2.debug("StyleConfigUtils", "getConfigColor = " + colorValue + ", str = " + color);
            return colorValue;
        }

        @Override
        public String toString() {
            return "Config{" +
                    "type=" + type +
                    ", apply=" + apply +
                    ", size=" + size +
                    ", color='" + color + '\'' +
                    '}';
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Config config = (Config) o;
            // Ignores type, so configs with equal values but different types compare equal;
            // hashCode below hashes the same three fields.
            return apply == config.apply && size == config.size && Objects.equals(color, config.color);
        }

        @Override
        public int hashCode() {
            return Objects.hash(apply, size, color);
        }
    }
}
