/*
 * Keys in colorNames index three parallel maps from key to color resource id, so one stored key
 * picks the matching item background, menu and flipped background colors.
 */
package com.android.notes.appwidgets.todo;

import com.android.notes.appwidgets.R;

import java.util.HashMap;
import java.util.Map;

public abstract class ToDoConstants {
    public static final String[] colorNames = new String[]{"color1", "color2", "color3"};

    /**
     * Raw Map filled by an instance initializer, so readers must cast each value back to a
     * resource id; a key outside colorNames returns null.
     */
    public static final Map backgroundColorMap = new HashMap() {
        {
            put("color1", R.color.appwidgets_todo_item_background_color_yellow);
            put("color2", R.color.appwidgets_todo_item_background_color_green);
            put("color3", R.color.appwidgets_todo_item_background_color_blue);
        }
    };

    public static final Map menuColorMap = new HashMap() {
        {
            put("color1", R.color.appwidgets_todo_item_menu_color_yellow);
            put("color2", R.color.appwidgets_todo_item_menu_color_green);
            put("color3", R.color.appwidgets_todo_item_menu_color_blue);
        }
    };

    public static final Map flipBackgroundColorMap = new HashMap() {
        {
            put("color1", R.color.appwidgets_flip_todo_item_background_color_yellow);
            put("color2", R.color.appwidgets_flip_todo_item_background_color_green);
            put("color3", R.color.appwidgets_flip_todo_item_background_color_blue);
        }
    };

    public static int defaultMode = 1;

    public static int noneMode = 0;

    /**
     * Ends with AND and contains two ? placeholders, so a caller must append one more condition
     * and bind two arguments in order.
     */
    public static String dirtyNoticeSelection = "dirty<2 AND type=0 AND (notice_time>? OR (alarm_repeat_rule>? AND notice_time>0)) AND ";
}
