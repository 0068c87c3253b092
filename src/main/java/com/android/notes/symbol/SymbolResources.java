package com.android.notes.symbol;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.android.notes.R;
import com.android.notes.span.adjust.SpanColorOption;
import com.android.notes.utils.ApplicationUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Resources of the symbol spans (the symbol counterpart of DividerStyleMapping): colors by key
 * and name, base sizes per size level, text sizes, the symbol texts and the drag shadows.
 */
public class SymbolResources {
    private static final String TAG = "SymbolResources";

    /** size levels S, M, L, XL, XXL */
    private static final int SIZE_COUNT = 5;

    private static final ArrayList<SpanColorOption> COLOR_LIST = new ArrayList<>();
    private static final ArrayList<Integer> COLOR_KEY_ORDER_LIST = new ArrayList<>();
    private static final HashMap<Integer, SpanColorOption> KEY_STYLE_MAP = new HashMap<>();
    private static final HashMap<String, Integer> NAME_KEY_MAP = new HashMap<>();

    static {
        COLOR_LIST.add(FeatureConfig.DEFAULT);
        COLOR_LIST.add(FeatureConfig.TYPE_ONE_COLOR);
        COLOR_LIST.add(FeatureConfig.TYPE_TWO_COLOR);
        COLOR_LIST.add(FeatureConfig.GREEN);
        COLOR_LIST.add(FeatureConfig.GRAY);
        for (SpanColorOption option : COLOR_LIST) {
            KEY_STYLE_MAP.put(option.getKeyInt(), option);
            NAME_KEY_MAP.put(option.getName(), option.getKeyInt());
            COLOR_KEY_ORDER_LIST.add(option.getKeyInt());
        }
    }

    /** drag shadows per size level, indexed by symbol type 0..7 */
    private static final int[][] SHADOW_RES_IDS = new int[][]{
            {R.drawable.symbol_slash_0, R.drawable.symbol_angle_bracket_0, R.drawable.symbol_frame_0,
                    R.drawable.symbol_period_0, R.drawable.symbol_un_dot_0, R.drawable.symbol_un_comma_0,
                    R.drawable.symbol_un_arrow_0, R.drawable.symbol_un_solid_dot_0},
            {R.drawable.symbol_slash_1, R.drawable.symbol_angle_bracket_1, R.drawable.symbol_frame_1,
                    R.drawable.symbol_period_1, R.drawable.symbol_un_dot_1, R.drawable.symbol_un_comma_1,
                    R.drawable.symbol_un_arrow_1, R.drawable.symbol_un_solid_dot_1},
            {R.drawable.symbol_slash_2, R.drawable.symbol_angle_bracket_2, R.drawable.symbol_frame_2,
                    R.drawable.symbol_period_2, R.drawable.symbol_un_dot_2, R.drawable.symbol_un_comma_2,
                    R.drawable.symbol_un_arrow_2, R.drawable.symbol_un_solid_dot_2},
            {R.drawable.symbol_slash_3, R.drawable.symbol_angle_bracket_3, R.drawable.symbol_frame_3,
                    R.drawable.symbol_period_3, R.drawable.symbol_un_dot_3, R.drawable.symbol_un_comma_3,
                    R.drawable.symbol_un_arrow_3, R.drawable.symbol_un_solid_dot_3},
            {R.drawable.symbol_slash_4, R.drawable.symbol_angle_bracket_4, R.drawable.symbol_frame_4,
                    R.drawable.symbol_period_4, R.drawable.symbol_un_dot_4, R.drawable.symbol_un_comma_4,
                    R.drawable.symbol_un_arrow_4, R.drawable.symbol_un_solid_dot_4},
    };

    /** symbol types 0..7 by how wide they are against their height */
    private static final float[] WIDTH_RATIOS = new float[]{1.0f, 1.2f, 1.6f, 0.6f, 1.0f, 0.8f, 1.4f, 1.0f};

    private static int[] sBaseHeights;

    private static Resources res() {
        return ApplicationUtils.getApplication().getResources();
    }

    public static int[] getBaseHeights() {
        if (sBaseHeights == null) {
            Resources resources = res();
            sBaseHeights = new int[]{
                    resources.getDimensionPixelSize(R.dimen.symbol_size_s),
                    resources.getDimensionPixelSize(R.dimen.symbol_size_m),
                    resources.getDimensionPixelSize(R.dimen.symbol_size_l),
                    resources.getDimensionPixelSize(R.dimen.symbol_size_xl),
                    resources.getDimensionPixelSize(R.dimen.symbol_size_xxl)};
        }
        return sBaseHeights;
    }

    /**
     * Width of a symbol of the given type and size level; -1 for types without a fixed width (the
     * span keeps its measured width).
     */
    public static int getBaseWidth(int type, int size) {
        if (type < 0 || type >= WIDTH_RATIOS.length) {
            return -1;
        }
        return Math.round(getBaseHeights()[resolveStyle(size)] * WIDTH_RATIOS[type]);
    }

    public static int getTextSize(int type, int size) {
        return Math.round(getBaseHeights()[resolveStyle(size)] * 0.6f);
    }

    /**
     * Bounds of the standard text "0" at the symbol's text size, to align numbered symbols.
     */
    public static Rect getStdTextBounds(int type, int size, boolean boldFont, Paint paint) {
        Paint measurePaint = new Paint(paint);
        measurePaint.setTextSize(getTextSize(type, size));
        measurePaint.setTypeface(boldFont ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        Rect bounds = new Rect();
        measurePaint.getTextBounds("0", 0, 1, bounds);
        return bounds;
    }

    public static String getSymbolText(boolean boldFont, int index) {
        return String.valueOf(index + 1);
    }

    /** Clamps a style level to a size level 0..4. */
    public static int resolveStyle(int style) {
        if (style < 0) {
            return 0;
        }
        return Math.min(style, SIZE_COUNT - 1);
    }

    public static int[] getShadowResIds(int style) {
        return SHADOW_RES_IDS[resolveStyle(style)];
    }

    public static int getTextColor() {
        return getTextColor(false);
    }

    /** Color of the symbol's text: white on a selected symbol, else dark grey (light grey at night). */
    public static int getTextColor(boolean selected) {
        if (selected) {
            return Color.WHITE;
        }
        boolean night = (res().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
        return night ? 0xFFDDDDDD : 0xFF333333;
    }

    public static Integer getStrokeColor(int colorKey) {
        return getColorEntry(colorKey).getColorInt();
    }

    public static int getActiveColor() {
        return 0x33000000 | (FeatureConfig.DEFAULT.getColorInt() & 0x00FFFFFF);
    }

    /** The color entry of a key; unknown keys give the default entry. */
    public static SpanColorOption getColorEntry(int colorKey) {
        SpanColorOption option = KEY_STYLE_MAP.get(colorKey);
        return option != null ? option : FeatureConfig.DEFAULT;
    }

    /** The key of a color name as written in the tagged text, or null for an unknown name. */
    public static Integer findColor(String colorName) {
        if (TextUtils.isEmpty(colorName)) {
            return null;
        }
        return NAME_KEY_MAP.get(colorName);
    }

    /** Name of a known color key, or null for a free color (the caller then writes its hex). */
    public static String getHtmlColor(int colorKey) {
        SpanColorOption option = KEY_STYLE_MAP.get(colorKey);
        return option != null ? option.getName() : null;
    }

    public static String getEnumColor(int colorKey) {
        return getColorEntry(colorKey).getName();
    }

    public static Integer getIntegerColor(String enumColor) {
        Integer key = findColor(enumColor);
        return key != null ? key : FeatureConfig.DEFAULT.getKeyInt();
    }

    /** The shared order of the color keys (the live list, as DividerStyleMapping gives it). */
    public static ArrayList<Integer> getColorOrder(int colorKey) {
        return COLOR_KEY_ORDER_LIST;
    }
}
