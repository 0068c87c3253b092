/*
 * Holds static lookup tables for divider spans and answers queries from them. A color key maps to
 * its color option, name, checker id, selector image and secondary color. A divider type plus a
 * size index (0, 1 or 2) maps to width, vertical offset, padding and drawable. The tables are
 * filled in static blocks that run in source order, so COLOR_LIST is complete before the key maps
 * and the order list are derived from it. Lookups fall back to fixed defaults instead of failing:
 * unknown color keys resolve to GRAY, and unknown types resolve to RED or to LINE metrics. Within
 * this class, only getSuggestedHeight adds to a table after class initialization.
 */
package com.android.notes.span.divider;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;

import androidx.core.content.ContextCompat;

import com.android.notes.NotesBaseApplication;
import com.android.notes.appwidget.info.NotePart;
import com.android.notes.span.adjust.SpanColorOption;
import com.android.notes.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.HashMap;

import collection.LabelNameMap;

/**
 * 存放分割线所用资源的集合类
 *
 */
public class DividerStyleMapping {
    private static final String TAG = "DividerStyleMapping";
    /**
     * This is read once, when the class loads, so NotesBaseApplication.getInstance() must already
     * return the running application before this class is first touched.
     */
    protected static Context sContext = NotesBaseApplication.getInstance().getApplicationContext();
    //=======color style========
    /**
     * 存放所有颜色的数组
     */
    protected static final ArrayList<SpanColorOption> COLOR_LIST = new ArrayList<>();

    static {
        // The order of these calls fixes each color's position in COLOR_KEY_ORDER_LIST, and
        // getDividerDrawableRes uses that position as its typed-array index: RED 0, YELLOW 1,
        // GREEN 2, BLUE 3, GRAY 4.
        COLOR_LIST.add(DividerColor.RED);
        COLOR_LIST.add(DividerColor.YELLOW);
        COLOR_LIST.add(DividerColor.GREEN);
        COLOR_LIST.add(DividerColor.BLUE);
        COLOR_LIST.add(DividerColor.GRAY);
    }

    /**
     * 存放所有颜色key的有序集合，方便后续排序使用
     */
    protected static final ArrayList<Integer> COLOR_KEY_ORDER_LIST = new ArrayList<>();
    /**
     * 存放key和对应颜色映射关系
     */
    private static final HashMap<Integer, SpanColorOption> KEY_STYLE_MAP = new HashMap<>();
    private static final LabelNameMap KEY_NAME_MAP = new LabelNameMap();

    static {
        // This block must come after the one above, because Java runs static initializers in
        // source order; moving it earlier would leave all three derived collections empty.
        for (int i = 0; i < COLOR_LIST.size(); i++) {
            SpanColorOption colorStyle = COLOR_LIST.get(i);
            KEY_STYLE_MAP.put(colorStyle.getKeyInt(), colorStyle);
            // The same key also goes into KEY_NAME_MAP, so getEnumColor and getIntegerColor can
            // translate between a key and the color's name in both directions.
            KEY_NAME_MAP.put(colorStyle.getKeyInt(), colorStyle.getName());
            COLOR_KEY_ORDER_LIST.add(colorStyle.getKeyInt());
        }
    }

    /////////////////color panel style/////////////////
    private static final int[] RED_PANEL = new int[]{2131233998,
            2131234016,
            2131234004,
            2131234010};

    private static final int[] YELLOW_PANEL = new int[]{2131233999,
            2131234017,
            2131234005,
            2131234011};

    private static final int[] GREEN_PANEL = new int[]{2131233997,
            2131234015,
            2131234003,
            2131234009};

    private static final int[] BLUE_PANEL = new int[]{2131233996,
            2131234014,
            2131234002,
            2131234008};

    private static final int[] BLACK_PANEL = new int[]{2131233995,
            2131234013,
            2131234001,
            2131234007};

    /**
     * getPanelDrawbleID returns this array for any id that is not one of the five checker ids;
     * every panel array holds four drawable ids.
     */
    private static final int[] DEFAULT_PANEL = new int[]{2131234000,
            2131234018,
            2131234006,
            2131234012};
    /**
     * 存放颜色选择控件对应图片、存放颜色选择下拉框item图片对应的
     * id
     */
    protected static LabelNameMap sColorStyleSelectorIdMap;
    /**
     * getColorStyleByCheckerId reads this map through its inverse, so each checker id appears only
     * once.
     */
    protected static LabelNameMap sColorStyleCheckerIdMap;

    static {
        // The keys are the color option objects themselves, not int keys, and
        // getSelectorIdByColorStyle looks them up directly.
        sColorStyleSelectorIdMap = new LabelNameMap();
        sColorStyleSelectorIdMap.put(DividerColor.RED, 2131232883);
        sColorStyleSelectorIdMap.put(DividerColor.YELLOW, 2131232884);
        sColorStyleSelectorIdMap.put(DividerColor.GREEN, 2131232885);
        sColorStyleSelectorIdMap.put(DividerColor.BLUE, 2131232886);
        sColorStyleSelectorIdMap.put(DividerColor.GRAY, 2131232887);

        sColorStyleCheckerIdMap = new LabelNameMap();
        sColorStyleCheckerIdMap.put(DividerColor.RED, 2131296934);
        sColorStyleCheckerIdMap.put(DividerColor.YELLOW, 2131296935);
        sColorStyleCheckerIdMap.put(DividerColor.GREEN, 2131296936);
        sColorStyleCheckerIdMap.put(DividerColor.BLUE, 2131296937);
        sColorStyleCheckerIdMap.put(DividerColor.GRAY, 2131296938);
    }

    //=========== default color==========
    /**
     * 存放类型对应的默认颜色
     */
    private static final HashMap<Integer, SpanColorOption> DEFALUT_COLOR_MAP;

    static {
        DEFALUT_COLOR_MAP = new HashMap<>();
        // Only SMILE defaults to YELLOW. Every other type listed here, and any type not listed,
        // gets RED through getDefaultColor.
        DEFALUT_COLOR_MAP.put(DividerType.LINE, DividerColor.RED);
        DEFALUT_COLOR_MAP.put(DividerType.SHOELACE, DividerColor.RED);
        DEFALUT_COLOR_MAP.put(DividerType.SMILE, DividerColor.YELLOW);
        DEFALUT_COLOR_MAP.put(DividerType.DOTTED, DividerColor.RED);
    }

    /**
     * 存放类型对应的副色
     */
    private static final HashMap<Integer, LabelNameMap> TYPE_TO_COLOR_COUPLE_MAP = new HashMap<>();

    static {
        // Example: a SMILE divider whose main color is BLUE gets RED as its secondary, while
        // YELLOW, GREEN and GRAY pair with BLACK. Types with no entry here, such as LINE and
        // DOTTED, use the main color as the secondary.
        LabelNameMap smileCouples = new LabelNameMap();
        smileCouples.put(DividerColor.RED, DividerColor.BLUE);
        smileCouples.put(DividerColor.YELLOW, DividerColor.BLACK);
        smileCouples.put(DividerColor.GREEN, DividerColor.BLACK);
        smileCouples.put(DividerColor.BLUE, DividerColor.RED);
        smileCouples.put(DividerColor.GRAY, DividerColor.BLACK);
        TYPE_TO_COLOR_COUPLE_MAP.put(DividerType.SMILE, smileCouples);

        LabelNameMap shoelaceCouples = new LabelNameMap();
        shoelaceCouples.put(DividerColor.RED, DividerColor.BLACK);
        shoelaceCouples.put(DividerColor.YELLOW, DividerColor.BLACK);
        shoelaceCouples.put(DividerColor.GREEN, DividerColor.BLACK);
        shoelaceCouples.put(DividerColor.BLUE, DividerColor.BLACK);
        shoelaceCouples.put(DividerColor.GRAY, DividerColor.BLACK);
        TYPE_TO_COLOR_COUPLE_MAP.put(DividerType.SHOELACE, shoelaceCouples);
    }

    //=============== line and padding and translationY========
    /**
     * 存放每种类型分割线大小的宽度数据
     */
    private static HashMap<Integer, HashMap<Integer, Integer>> dividerLineWidthMap = new HashMap<>();

    static {
        HashMap<Integer, Integer> lineDivider = new HashMap<>();
        // Keys are the size index 0, 1 or 2. The dp values are converted to pixels once, at class
        // load, using the display density at that moment.
        lineDivider.put(0, DisplayUtils.dpToPx(38.0f));
        lineDivider.put(1, DisplayUtils.dpToPx(60.0f));
        lineDivider.put(2, DisplayUtils.dpToPx(80.0f));
        dividerLineWidthMap.put(DividerType.LINE, lineDivider);

        HashMap<Integer, Integer> shoelaceLineDivider = new HashMap<>();
        shoelaceLineDivider.put(0, DisplayUtils.dpToPx(50.0f));
        shoelaceLineDivider.put(1, DisplayUtils.dpToPx(71.0f));
        shoelaceLineDivider.put(2, DisplayUtils.dpToPx(96.0f));
        dividerLineWidthMap.put(DividerType.SHOELACE, shoelaceLineDivider);

        HashMap<Integer, Integer> smileLineDivider = new HashMap<>();
        smileLineDivider.put(0, DisplayUtils.dpToPx(63.0f));
        smileLineDivider.put(1, DisplayUtils.dpToPx(83.0f));
        smileLineDivider.put(2, DisplayUtils.dpToPx(107.0f));
        dividerLineWidthMap.put(DividerType.SMILE, smileLineDivider);

        HashMap<Integer, Integer> dottedLineDivider = new HashMap<>();
        dottedLineDivider.put(0, DisplayUtils.dpToPx(38.0f));
        dottedLineDivider.put(1, DisplayUtils.dpToPx(60.0f));
        dottedLineDivider.put(2, DisplayUtils.dpToPx(80.0f));
        dividerLineWidthMap.put(DividerType.DOTTED, dottedLineDivider);
    }

    /**
     * 存放每种类型分割线大小的y轴偏移数据
     */
    private static HashMap<Integer, HashMap<Integer, Integer>> dividerTranslationYMap = new HashMap<>();

    static {

        HashMap<Integer, Integer> lineDivider = new HashMap<>();
        // LINE and DOTTED define an offset only for size 0, and SHOELACE defines none;
        // getTranslationY returns 0 for every missing combination.
        lineDivider.put(0, DisplayUtils.dpToPx(1.0f));
        dividerTranslationYMap.put(DividerType.LINE, lineDivider);

        HashMap<Integer, Integer> smileLineDivider = new HashMap<>();
        smileLineDivider.put(0, DisplayUtils.dpToPx(-2.25f));
        smileLineDivider.put(1, DisplayUtils.dpToPx(-3.75f));
        smileLineDivider.put(2, DisplayUtils.dpToPx(-3.9f));
        dividerTranslationYMap.put(DividerType.SMILE, smileLineDivider);

        HashMap<Integer, Integer> dottedLineDivider = new HashMap<>();
        dottedLineDivider.put(0, DisplayUtils.dpToPx(1.0f));
        dividerTranslationYMap.put(DividerType.DOTTED, dottedLineDivider);
    }

    /**
     * 获取绘制的分割线的颜色集合
     *
     * @param type 分割线的id，内部处理具体分割线绘制的颜色集合
     */
    protected static ArrayList<Integer> getColorOrder(int type) {
        // The type argument is not consulted. Every caller gets the same shared list object, not a
        // copy.
        return COLOR_KEY_ORDER_LIST;
    }

    /**
     * 获取绘制的分割线的颜色样式对象
     *
     * @param colorKey 分割线的颜色，用于处理分割线的颜色绘制
     */
    public static SpanColorOption getColorStyle(int colorKey) {
        // Any key not registered from COLOR_LIST resolves to GRAY, so this method never returns
        // null.
        return KEY_STYLE_MAP.getOrDefault(colorKey, DividerColor.GRAY);
    }

    /**
     * 获取绘制的分割线副色样式对象
     *
     * @param colorKey 分割线的样式，用于处理分割线的副色绘制
     */
    public static SpanColorOption getSecondaryColor(int colorKey, int type) {
        // Because the key is resolved first, an unknown key is paired as if it were GRAY.
        SpanColorOption colorStyle = getColorStyle(colorKey);
        LabelNameMap couplesMap = TYPE_TO_COLOR_COUPLE_MAP.get(type);
        // A type with no pairing, or a color missing from its pairing, falls back to the main
        // color.
        if (couplesMap != null && couplesMap.containsKey(colorStyle)) {
            return (SpanColorOption) couplesMap.get(colorStyle);
        }
        return colorStyle;
    }

    /**
     * 根据分割线样式，获取颜色的int值，
     *
     * @param colorKey 分割线的样式，用于处理分割线绘制
     */
    public static int getColorForDraw(int colorKey) {
        return getColorStyle(colorKey).getColorInt();
    }

    /**
     * 根据分割线类型获取对应默认的颜色样式
     *
     * @param type 分割线的类型
     */
    public static SpanColorOption getDefaultColor(int type) {
        return DEFALUT_COLOR_MAP.getOrDefault(type, DividerColor.RED);
    }

    public static int getActivatedColorInt() {
        // This is a fixed color resource and does not depend on any divider's color key.
        return ContextCompat.getColor(sContext, 2131101728);
    }

    //===================分割线的其他属性=====================
    public static String getEnumColor(int colorInt) {
        // The argument is a color key as produced by getKeyInt, not an ARGB value; the result is
        // that color's name.
        return (String) KEY_NAME_MAP.get(colorInt);
    }

    /**
     * This reverses getEnumColor by looking a color name up in the inverse of KEY_NAME_MAP.
     */
    public static Integer getIntegerColor(String enumColor) {
        return (Integer) KEY_NAME_MAP.inverse().get(enumColor);
    }

    public static int getCheckerIdByColor(int colorKey) {
        SpanColorOption colorStyle = getColorStyle(colorKey);
        // getColorStyle already turns unknown keys into GRAY, which is present in the checker map;
        // the default here is the same as RED's checker id.
        return (Integer) sColorStyleCheckerIdMap.getOrDefault(colorStyle, 2131296934);
    }

    /**
     * 根据颜色选择控件id获取对应的颜色样式，找不到时返回红色
     *
     * @param colorCheckerId 颜色选择控件id
     */
    public static SpanColorOption getColorStyleByCheckerId(int colorCheckerId) {
        // Because this reads the checker map backwards, each checker id must belong to exactly one
        // color.
        return (SpanColorOption) sColorStyleCheckerIdMap.inverse().getOrDefault(colorCheckerId, DividerColor.RED);
    }

    /**
     * 根据颜色样式获取对应的色板id数组
     *
     * @param colorCheckerId 颜色样式
     * @return 返回对应色板id数组
     */
    public static int[] getPanelDrawbleID(int colorCheckerId) {
        int[] panelIds;
        // The five cases are the checker ids registered for RED, YELLOW, GREEN, BLUE and GRAY, in
        // that order, so GRAY's checker id selects BLACK_PANEL.
        switch (colorCheckerId) {
            case 2131296934:
                panelIds = RED_PANEL;
                break;
            case 2131296935:
                panelIds = YELLOW_PANEL;
                break;
            case 2131296936:
                panelIds = GREEN_PANEL;
                break;
            case 2131296937:
                panelIds = BLUE_PANEL;
                break;
            case 2131296938:
                panelIds = BLACK_PANEL;
                break;
            default:
                panelIds = DEFAULT_PANEL;
                break;
        }
        return panelIds;
    }

    /**
     * 根据color枚举值获取对应颜色选择控件对应的图片id
     *
     * @param colorKey 颜色枚举值
     */
    public static int getSelectorIdByColorStyle(SpanColorOption colorKey) {
        // Options with no selector entry fall back to RED's selector id. This includes BLACK,
        // which is never registered here.
        return (Integer) sColorStyleSelectorIdMap.getOrDefault(colorKey, 2131232883);
    }

    public static int getDrawbleIndexWithType(int colorCheckerId) {
        int index;
        // The argument is compared against divider types: LINE gives 0, DOTTED 1, SHOELACE 2,
        // SMILE 3, and any other value 0.
        switch (colorCheckerId) {
            case DividerType.LINE:
                index = 0;
                break;
            case DividerType.SHOELACE:
                index = 2;
                break;
            case DividerType.SMILE:
                index = 3;
                break;
            case DividerType.DOTTED:
                index = 1;
                break;
            default:
                index = 0;
        }
        return index;
    }

    /**
     * 根据分割线类型和大小设置宽度
     *
     * @param dividerType 分割线类型
     * @param sizeType    分割线的大小
     * @return 分割线宽度
     */
    public static int getSuggestedHeight(int dividerType, int sizeType) {
        HashMap<Integer, Integer> map;
        // For an unknown divider type, an empty size map is stored permanently, so the table grows
        // by one entry for each new type seen. That type's sizes then fall through to the default
        // below.
        if (dividerLineWidthMap.containsKey(dividerType)) {
            map = dividerLineWidthMap.get(dividerType);
        } else {
            map = new HashMap<>();
            dividerLineWidthMap.put(dividerType, map);
        }
        Integer width = map.get(sizeType);
        // Fallback example: SMILE with size 5 has no entry, so the result is LINE size 0, which is
        // 38dp in pixels. The value returned always comes from the width table.
        if (width == null) {
            width = dividerLineWidthMap.get(DividerType.LINE)
                    .get(0);
        }
        return width;
    }

    /**
     * 获取每个分割线Y轴的偏移量
     *
     * @param type     分割线的类型
     * @param sizeType 分割线的大小类型
     * @return y轴偏移量
     */
    public static int getTranslationY(int type, int sizeType) {
        HashMap<Integer, Integer> map = dividerTranslationYMap.get(type);
        if (map == null) {
            return 0;
        }
        // A type that has a map but no entry for the size also yields 0; LINE size 1 is one such
        // case.
        return map.getOrDefault(sizeType, 0);
    }

    public static int getDividerDrawableRes(NotePart.DvdData data) {
        // dividerShow holds the divider type and type holds the size (0, 1 or 2) read from
        // length ("l").
        int dividerShow = data.type;
        // The size index chooses which typed array is read. Sizes 0 and 2 each have their own
        // array, and 1 or any other value uses the remaining one.
        int type = data.length;
        int colorKey = data.count;
        // AI meeting and interpretation dividers share one drawable whatever their size and color,
        // and they skip the typed-array lookup.
        if (DividerType.AI_MEETING == dividerShow || DividerType.SIMULTANEOUS_INTERPRETATION == dividerShow) {
            return 2131231354;
        }
        Resources resources = sContext.getResources();
        // The typed array is indexed by the key's position in COLOR_KEY_ORDER_LIST, not by the key
        // itself. An unregistered key falls back to position 0, the RED slot; for example, GREEN's
        // key gives index 2.
        int colorIndex = COLOR_KEY_ORDER_LIST.indexOf(colorKey);
        colorIndex = colorIndex == -1 ? 0 : colorIndex;
        TypedArray array;
        // SMILE and SHOELACE each have their own set of arrays. LINE, DOTTED and any unknown type
        // share the last set.
        if (DividerType.SMILE == dividerShow) {
            if (type == 0) {
                array = resources.obtainTypedArray(2130903082);
            } else if (2 == type) {
                array = resources.obtainTypedArray(2130903081);
            } else {
                array = resources.obtainTypedArray(2130903080);
            }
        } else if (DividerType.SHOELACE == dividerShow) {
            if (type == 0) {
                array = resources.obtainTypedArray(2130903087);
            } else if (2 == type) {
                array = resources.obtainTypedArray(2130903086);
            } else {
                array = resources.obtainTypedArray(2130903085);
            }
        } else {
            if (type == 0) {
                array = resources.obtainTypedArray(2130903084);
            } else if (2 == type) {
                array = resources.obtainTypedArray(2130903083);
            } else {
                array = resources.obtainTypedArray(2130903079);
            }
        }
        // getResourceId yields 0 when there is no resource at that index. The array is recycled
        // straight after reading, because a TypedArray must not be used once it is recycled.
        int res = array.getResourceId(colorIndex, 0);
        array.recycle();
        return res;
    }

    /**
     * @param data 该分割线的数据
     * @return 返回分割线所需的padding值
     */
    public static int getDividerPadding(NotePart.DvdData data) {
        int type = data.length;
        // Sizes 0, 1 and 2 map to 8, 12 and 16dp of padding; any other size gives 0.
        return DisplayUtils.dpToPx(type == 0 ? 8 : type == 1 ? 12 : type == 2 ? 16 : 0);
    }
}
