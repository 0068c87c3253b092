package widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.android.notes.R;
import com.android.notes.appwidget.memowidget.MemoTodoAppWidgetProvider;
import com.android.notes.appwidget.memowidget.entity.TodoWidgetBean;
import com.android.notes.todo.entity.ToDoBean;
import com.android.notes.utils.LogUtils2;

import java.util.ArrayList;
import java.util.Arrays;

import storage.ToDoDataListener;

/**
 * Draws the memo to-do widget: its container (TodoWidgetContainer.handleBundle) gets the open
 * to-dos as pages (action 65537), with the page last shown on top, or the empty view (65538).
 */
public final class BarAnchorHelper {
    private static final String TAG = "MemoNote-BarAnchorHelper";
    /**
     * Created eagerly with the class, so getInstance never returns null and needs no locking.
     */
    private static final BarAnchorHelper INSTANCE = new BarAnchorHelper();

    private BarAnchorHelper() {
    }

    public static BarAnchorHelper getInstance() {
        return INSTANCE;
    }

    public void onWidgetEnabled(Context context) {
        TodoWidgetManager.getInstance().onWidgetEnabled(context);
    }

    /** Redraws every placed memo to-do widget. */
    void updateAll(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // Each widget of MemoTodoAppWidgetProvider gets a full rebuild; with none placed the loop
        // does nothing.
        for (int id : appWidgetManager.getAppWidgetIds(new ComponentName(context, MemoTodoAppWidgetProvider.class))) {
            updateWidget(context, appWidgetManager, id);
        }
    }

    public synchronized void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        ArrayList<TodoWidgetBean> pages = new ArrayList<>();
        // This is null before any page was saved as top, or after onWidgetDisabled cleared the
        // preferences; topIndex then stays 0, the first page.
        String topGuid = TodoWidgetManager.getInstance().getTopGuid(context, appWidgetId);
        int topIndex = 0;
        for (ToDoBean todo : new ToDoDataListener().queryTodos(context)) {
            // Only type 0 rows become pages; setFinished writes 1 when a to-do is finished, so it
            // drops off at the next redraw.
            if (todo.type != 0) {
                continue;
            }
            TodoWidgetBean page = new TodoWidgetBean();
            page.modifiedTime = todo.modifiedTime;
            page.type = todo.type;
            // The widget has colors for the short palette only.
            page.colorKey = Arrays.asList(com.android.notes.todo.ToDoConstants.colorKeysShort).contains(todo.colorKey)
                    ? todo.colorKey : com.android.notes.todo.ToDoConstants.colorKeysShort[0];
            page.content = todo.content;
            page.reminderTime = todo.reminderTime;
            page.reminderType = todo.reminderType;
            page.repeatMode = todo.repeatMode;
            page.order = todo.order;
            page.todoGuid = todo.todoGuid;
            page.symbolInfo = todo.symbolInfo;
            page.updateSequenceNum = todo.updateSequenceNum;
            page.widgetId = appWidgetId;
            // topIndex is taken before the add, so it is the index the page is about to get: if
            // the match is the third open to-do, two pages exist and topIndex becomes 2.
            if (todo.todoGuid != null && todo.todoGuid.equals(topGuid)) {
                topIndex = pages.size();
            }
            pages.add(page);
        }
        Bundle bundle = new Bundle();
        // An empty list is still sent, with the empty-view action, so stale pages are replaced
        // rather than left shown.
        bundle.putInt("bundle_key_handle_action", pages.isEmpty() ? 65538 : 65537);
        bundle.putParcelableArrayList("bundle_key_todo_list", pages);
        bundle.putInt("bundle_current_show_index", topIndex);
        bundle.putInt("bundle_key_widget_id", appWidgetId);
        // A fresh RemoteViews each time, so the update replaces the widget's whole state instead
        // of patching it.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.memo_todo_app_widget);
        views.setBundle(R.id.memo_todo_container, "handleBundle", bundle);
        appWidgetManager.updateAppWidget(appWidgetId, views);
        LogUtils2.d(TAG, "updateWidget: " + appWidgetId + ", pages = " + pages.size());
    }
}
