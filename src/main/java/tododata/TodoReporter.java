package tododata;

import com.android.notes.todo.entity.ToDoBean;
import com.android.notes.utils.DataReporter;

/**
 * The to-do tab's usage events: deleting (button 1 confirm, 2 cancel), the delete dialog, the
 * multi-select menu's entries, entering multi-select and the swipe menu's options.
 */
public final class TodoReporter {
    private TodoReporter() {
    }

    public static void reportDelete(int button, int count) {
        DataReporter.report("040|77|3|10", true, "btm_name", String.valueOf(button), "num", String.valueOf(count));
    }

    public static void reportDeleteDialog(int count) {
        DataReporter.report("040|77|5|10", true, "num", String.valueOf(count));
    }

    public static void reportMenuClick(int item, int count) {
        DataReporter.report("040|77|4|10", true, "btm_name", String.valueOf(item), "num", String.valueOf(count));
    }

    public static void reportMultiSelect() {
        DataReporter.report("040|77|2|10", true);
    }

    public static void reportSwipeOption(ToDoBean bean, int optionId) {
        DataReporter.report("040|77|6|10", true, "option", String.valueOf(optionId), "type", String.valueOf(bean.type));
    }
}
