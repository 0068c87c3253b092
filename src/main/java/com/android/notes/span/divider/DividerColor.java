/*
 * Divider color choices, each pairing a name with a display color resource and a key color
 * resource. The key color is resolved once in the constructor and returned by getKeyInt, while
 * getColorInt resolves the display color on each call, with a fixed replacement for BLACK on ROM
 * version 9. The static helpers pick a default color or name per divider size.
 */
package com.android.notes.span.divider;

import androidx.core.content.ContextCompat;

import com.android.notes.NotesBaseApplication;
import com.android.notes.span.adjust.SpanColorOption;

import com.android.notes.utils.StaticUtils;

/**
 * 常用分割线颜色
 */
public class DividerColor implements SpanColorOption {

    private static final String TAG = "DividerColor";
    private String mColorName;
    private int mColorResId;
    private int mKeyResId;
    private int mKeyColorInt;

    /**
     * Resolving the key color here means the static constants need the application instance to be
     * available when this class loads.
     */
    DividerColor(String colorName, int colorResId, int keyResId) {
        mColorName = colorName;
        mColorResId = colorResId;
        mKeyResId = keyResId;
        mKeyColorInt = getColorById(mKeyResId);
    }

    /**
     * The color argument is ignored; the result has name "Unknown" and zero resource ids and key
     * color.
     */
    DividerColor(int color) {
        mColorName = "Unknown";
        mColorResId = 0;
        mKeyResId = 0;
        mKeyColorInt = 0;
    }

    /**
     * Looks the color up through the application context on every call, so theme or configuration
     * changes are reflected.
     */
    public static int getColorById(int colorId) {
        return ContextCompat.getColor(NotesBaseApplication.getInstance().getApplicationContext(), colorId);
    }

    @Override
    public int getColorInt() {
        // equals is not overridden here, so this is an identity check against the BLACK constant;
        // every other color, and BLACK on any ROM version other than 9, uses its own display
        // resource.
        if ((int) StaticUtils.getRomVersion() != 9 || !this.equals(DividerColor.BLACK)) {
            return getColorById(mColorResId);
        } else {
            // ROM版本为9时黑色使用固定颜色
            return ContextCompat.getColor(NotesBaseApplication.getInstance().getApplicationContext(), 2131101810);
        }
    }

    @Override
    public int getKeyInt() {
        return mKeyColorInt;
    }

    @Override
    public String getName() {
        return mColorName;
    }

    //红
    public static final DividerColor RED = new DividerColor("red", 2131100070,
            2131100068);
    //黄
    public static final DividerColor YELLOW = new DividerColor("yellow", 2131100071,
            2131100069);
    //绿
    public static final DividerColor GREEN = new DividerColor("green", 2131100062,
            2131100067);
    //蓝
    public static final DividerColor BLUE = new DividerColor("blue", 2131100059,
            2131100064);
    //灰
    public static final DividerColor GRAY = new DividerColor("black", 2131100061,
            2131100066);
    //黑
    public static final DividerColor BLACK = new DividerColor("COLOR_BLACK", 2131100058,
            2131100063);
    //默认
    public static final DividerColor DEFAULT = new DividerColor("default", 2131100060,
            2131100065);

    /**
     * Size L maps to yellow; S, M and any other value fall through to red, for example level 1
     * returns RED's key color.
     */
    public static int getDividerDefaultColor(int level) {
        switch (level) {
            case DividerSize.L:
                return YELLOW.getKeyInt();
            default:
                return RED.getKeyInt();
        }
    }

    /**
     * Matches getDividerDefaultColor: "yellow" for L, "red" for every other level.
     */
    public static String getDividerDefaultColorName(int level) {
        switch (level) {
            case DividerSize.L:
                return YELLOW.getName();
            default:
                return RED.getName();
        }
    }
}
