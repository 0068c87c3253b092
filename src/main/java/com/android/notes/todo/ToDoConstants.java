/*
 * Shared to-do constants: state values, a fixed split-line string, the closing characters, the
 * palette keys with three maps from each key to a resource id, and a SQL selection fragment for
 * alarm queries.
 */
package com.android.notes.todo;

import java.util.HashMap;
import java.util.Map;

public abstract class ToDoConstants {

    public static int defaultStateValue = 1;
    public static int cleanStateValue = 0;
    public static String todoStateSplitAllLineGuid = "TODO_STATE_SPLIT_ALL_LINE_GUID";

    /** The closing symbols of a to-do's text, drawn as their symbol (symbol.SymbolDrawableManager). */
    public static final char[] TODO_SYMBOLS = {'.', '\u3002', '!', '\uff01'};

    public static final String[] colorKeys = new String[]{
            "color1",
            "color2",
            "color3",
            "color4",
            "color5",
    };

    /**
     * The short list is the first three keys of colorKeys, in the same order.
     */
    public static final String[] colorKeysShort = new String[]{
            "color1",
            "color2",
            "color3",
    };

    /**
     * Raw-typed HashMaps filled by an instance initializer. get returns Object, so callers must
     * cast, and all three maps share the five keys of colorKeys.
     */
    public static final Map colorBackgroundResIds = new HashMap() {
        {
            put("color1", 2131101990);
            put("color2", 2131101987);
            put("color3", 2131101986);
            put("color4", 2131101988);
            put("color5", 2131101989);
        }
    };

    public static final Map colorAccentResIds = new HashMap() {
        {
            put("color1", 2131101995);
            put("color2", 2131101992);
            put("color3", 2131101991);
            put("color4", 2131101993);
            put("color5", 2131101994);
        }
    };

    public static final Map colorTintResIds = new HashMap() {
        {
            put("color1", 2131100214);
            put("color2", 2131100211);
            put("color3", 2131100210);
            put("color4", 2131100212);
            put("color5", 2131100213);
        }
    };

    /**
     * Ends in " AND ", so callers must append another condition. Its two placeholders take the
     * notice-time bound first and the repeat-rule bound second.
     */
    public static String alarmNoticeWhereClause = "dirty<2 AND type=0 AND (notice_time>? OR (alarm_repeat_rule>? AND notice_time>0)) AND ";
}
