package voice;

import android.content.Context;
import android.text.TextUtils;

import com.android.notes.todo.entity.ToDoBean;
import com.android.notes.utils.LogUtils2;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

import storage.ToDoDataListener;
import todo.TodoWidgetUtils;

/**
 * Turns text spoken into a widget into a to-do.
 */
public final class VoiceTextUtils {
    private static final String TAG = "VoiceTextUtils";

    private VoiceTextUtils() {
    }

    /**
     * Stores the text as a new open to-do at the top of the list (an order below every other
     * to-do), then has it synced. Blank text creates nothing.
     */
    public static void createTodoFromText(Context context, String text) {
        if (TextUtils.isEmpty(text) || text.trim().isEmpty()) {
            return;
        }
        ToDoDataListener store = new ToDoDataListener();
        List<ToDoBean> todos = store.queryTodos(context);
        ToDoBean bean = new ToDoBean();
        bean.type = 0;
        bean.content = text.trim();
        bean.todoGuid = UUID.randomUUID().toString();
        bean.createTime = System.currentTimeMillis();
        bean.modifiedTime = bean.createTime;
        bean.order = todos.isEmpty() ? 0 : todos.get(0).order - 1;
        store.insertTodos(context, Collections.singletonList(bean));
        LogUtils2.info(TAG, "createTodoFromText " + bean.todoGuid);
        for (ToDoBean saved : store.queryTodos(context)) {
            if (bean.todoGuid.equals(saved.todoGuid)) {
                TodoWidgetUtils.syncTodo(context, saved.id);
                break;
            }
        }
    }
}
