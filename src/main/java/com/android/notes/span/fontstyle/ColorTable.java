package com.android.notes.span.fontstyle;

import android.text.TextUtils;

import com.android.notes.R;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Colors of the font styles (style types 30 highlight, 31 to 35 the wrapper styles, 5 the tag),
 * the five colors of the color panel with their radio buttons and apply-to-all icons, the names
 * the colors take in the tagged text, and the icons of the style buttons.
 */
public class ColorTable {

    /** style type: highlight */
    private static final int TYPE_HIGHLIGHT = 30;

    // 样式颜色
    public static final int DEFAULT = 0xFFFFB300;
    public static final int HIGHLIGHT = 0x66FFD54F;
    public static final int ALT = 0xFFF25C5C;
    public static final int ACCENT = 0xFFFF8A00;
    public static final int MUTED = 0xFF8A8A8A;
    public static final int AUTO = 0xFF000000;
    public static final int BLUE = 0xFF4F8DF5;
    public static final int TAG = 0xFFFFE9B3;

    /** default key color of the font style config */
    public static final int DEFAULT_COLOR = DEFAULT;
    /** default background of a tag, by day and by night */
    public static int defaultColor = 0xFFFFF1CC;
    public static int nightDefaultColor = 0xFF5C4A1F;
    /** the color of style 31 where colors are not supported */
    public static int fallbackColor = AUTO;
    /** tint of the selection handles */
    public static int highlightColor = DEFAULT;

    /** the five panel colors in panel order, by name */
    private static final LinkedHashMap<String, Integer> NAMED_COLORS = new LinkedHashMap<>();
    /** the radio buttons of the panel colors, in panel order */
    private static final int[] RADIO_IDS = new int[]{2131297424, 2131297425, 2131297426, 2131297427, 2131297428};
    private static final int[] APPLY_ALL_ICONS = new int[]{R.drawable.pad_all_orange_icon,
            R.drawable.pad_all_red_icon, R.drawable.pad_all_yellow_icon, R.drawable.pad_all_green_icon,
            R.drawable.pad_all_black_icon};

    static {
        NAMED_COLORS.put("orange", DEFAULT);
        NAMED_COLORS.put("red", ALT);
        NAMED_COLORS.put("yellow", 0xFFFFD200);
        NAMED_COLORS.put("green", 0xFF4CBF72);
        NAMED_COLORS.put("black", AUTO);
    }

    private static int[] panelColors() {
        int[] colors = new int[NAMED_COLORS.size()];
        int i = 0;
        for (Integer color : NAMED_COLORS.values()) {
            colors[i++] = color;
        }
        return colors;
    }

    /** The color of a panel radio button; an unknown id gives DEFAULT. */
    public static int getColorByRadioId(int radioId) {
        int[] colors = panelColors();
        for (int i = 0; i < RADIO_IDS.length; i++) {
            if (RADIO_IDS[i] == radioId) {
                return colors[i];
            }
        }
        return DEFAULT;
    }

    /** The radio button of a color; a color off the panel gives the first button. */
    public static int getRadioIdByColor(int color) {
        int[] colors = panelColors();
        for (int i = 0; i < colors.length; i++) {
            if (colors[i] == color) {
                return RADIO_IDS[i];
            }
        }
        return RADIO_IDS[0];
    }

    public static int getApplyAllIcon(int radioId) {
        for (int i = 0; i < RADIO_IDS.length; i++) {
            if (RADIO_IDS[i] == radioId) {
                return APPLY_ALL_ICONS[i];
            }
        }
        return APPLY_ALL_ICONS[0];
    }

    /** The key of a color name from the tagged text, or null for an unknown name. */
    public static Integer findColor(String colorName) {
        if (TextUtils.isEmpty(colorName)) {
            return null;
        }
        return NAMED_COLORS.get(colorName);
    }

    public static Integer getColorValue(String colorName) {
        return findColor(colorName);
    }

    public static Integer getIntegerColor(String colorName) {
        Integer color = findColor(colorName);
        return color != null ? color : DEFAULT_COLOR;
    }

    /** The name of a panel color, or null for a free color (the caller then writes its hex). */
    public static String findColorName(int color) {
        for (Map.Entry<String, Integer> entry : NAMED_COLORS.entrySet()) {
            if (entry.getValue() == color) {
                return entry.getKey();
            }
        }
        return null;
    }

    public static String getColorName(int color) {
        return findColorName(color);
    }

    public static String getEnumColor(int color) {
        String name = findColorName(color);
        return name != null ? name : "orange";
    }

    /** The draw color of a stored background color: 0 stands for the default tag color. */
    public static int getColor(int color) {
        return color == 0 ? defaultColor : color;
    }

    /** Styles 31 to 35 wrap their text in a symbol span. */
    public static boolean isWrapperStyle(int styleType) {
        return styleType >= 31 && styleType <= 35;
    }

    /** The style type a button's font type applies: buttons without a style clear (-1). */
    public static int toStyleType(int fontType) {
        if (fontType == TYPE_HIGHLIGHT || isWrapperStyle(fontType)) {
            return fontType;
        }
        return -1;
    }

    public static int getIconId(int fontType) {
        switch (fontType) {
            case TYPE_HIGHLIGHT:
                return R.drawable.style_highlight;
            case 31:
            case 32:
                return R.drawable.style_bold;
            case 33:
            case 34:
                return R.drawable.style_italic;
            case 35:
                return R.drawable.style_underline;
            default:
                return R.drawable.style_strikethrough;
        }
    }

    public static int getDefaultDeviceIconId(int fontType) {
        return getIconId(fontType);
    }

    /**
     * The icon of a style button in use; Integer.MIN_VALUE (no color) gives the plain icon.
     */
    public static int getColoredIconId(int fontType, int color) {
        if (color == Integer.MIN_VALUE) {
            return getIconId(fontType);
        }
        switch (fontType) {
            case TYPE_HIGHLIGHT:
                return R.drawable.style_highlight_active;
            case 31:
            case 32:
                return R.drawable.style_bold_active;
            case 33:
            case 34:
                return R.drawable.style_italic_active;
            case 35:
                return R.drawable.style_underline_active;
            default:
                return R.drawable.style_strikethrough_active;
        }
    }
}
