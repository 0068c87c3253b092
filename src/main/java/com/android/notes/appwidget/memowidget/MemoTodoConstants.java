/*
 * Holds four fixed color sets, A to D, used for memo to-do widget items, each mapping the keys
 * color1, color2 and color3 to color resource ids. Each map is filled by the instance initializer
 * of an anonymous HashMap subclass when the class loads, so a lookup by any other key returns
 * null.
 */
package com.android.notes.appwidget.memowidget;

import com.android.notes.R;

import java.util.HashMap;
import java.util.Map;

public class MemoTodoConstants {
    /** 小部件配色 */
    public static final Map<String, Integer> colorSetA = new HashMap<String, Integer>(){{
        put("color1", R.color.memo_todo_a_item_color_1);
        put("color2", R.color.memo_todo_a_item_color_2);
        put("color3", R.color.memo_todo_a_item_color_3);
    }};
    public static final Map<String, Integer> colorSetB = new HashMap<String, Integer>(){{
        put("color1", R.color.memo_todo_b_item_color_1);
        put("color2", R.color.memo_todo_b_item_color_2);
        put("color3", R.color.memo_todo_b_item_color_3);
    }};
    public static final Map<String, Integer> colorSetC = new HashMap<String, Integer>(){{
        put("color1", R.color.memo_todo_c_item_color_1);
        put("color2", R.color.memo_todo_c_item_color_2);
        put("color3", R.color.memo_todo_c_item_color_3);
    }};
    public static final Map<String, Integer> colorSetD = new HashMap<String, Integer>(){{
        put("color1", R.color.memo_todo_d_item_color_1);
        put("color2", R.color.memo_todo_d_item_color_2);
        put("color3", R.color.memo_todo_d_item_color_3);
    }};
}
