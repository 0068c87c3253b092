/*
 * Four static lookup tables map the same three keys, "color1" to "color3", to color resource ids
 * for the item background, the reversed background, the mind color and the reversed text color.
 * All four tables are meant to be read with the same key. A key outside those three gets null from
 * any table, so callers must handle a missing entry. The class only holds these maps.
 */
package com.android.notes.appwidgets.appwidget.memowidget;

import com.android.notes.appwidgets.R;

import java.util.HashMap;
import java.util.Map;

public abstract class MemoTodoConstants {
    /**
     * Built by double-brace initialization, which creates an anonymous HashMap subclass. The maps
     * stay mutable, so a put from any caller changes them for everyone.
     */
    public static final Map<String, Integer> backgroundColors =
            new HashMap<String, Integer>() {{
                put("color1", R.color.appwidgets_memo_item_background_color_yellow);
                put("color2", R.color.appwidgets_memo_item_background_color_green);
                put("color3", R.color.appwidgets_memo_item_background_color_blue);
            }};
    public static final Map<String, Integer> reverseBackgroundColors =
            new HashMap<String, Integer>() {{
                put("color1", R.color.appwidgets_memo_item_reverse_back_color_yellow);
                put("color2", R.color.appwidgets_memo_item_reverse_back_color_green);
                put("color3", R.color.appwidgets_memo_item_reverse_back_color_blue);
            }};
    public static final Map<String, Integer> mindColors =
            new HashMap<String, Integer>() {{
                put("color1", R.color.appwidgets_memo_item_mind_color_yellow);
                put("color2", R.color.appwidgets_memo_item_mind_color_green);
                put("color3", R.color.appwidgets_memo_item_mind_color_blue);
            }};
    public static final Map<String, Integer> reverseTextColors =
            new HashMap<String, Integer>() {{
                put("color1", R.color.appwidgets_memo_item_reverse_text_color_yellow);
                put("color2", R.color.appwidgets_memo_item_reverse_text_color_green);
                put("color3", R.color.appwidgets_memo_item_reverse_text_color_blue);
            }};
}
