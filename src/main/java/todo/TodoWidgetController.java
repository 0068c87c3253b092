package todo;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.android.notes.R;
import com.android.notes.appwidgets.appwidget.todolistwidget.TodoList4x2WidgetProvider;
import com.android.notes.appwidgets.appwidget.todolistwidget.TodoList4x4WidgetProvider;
import com.android.notes.db.VivoNotesContract;
import com.android.notes.todo.entity.ToDoBean;
import com.android.notes.utils.AppLogger;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import widget.ColorParameter;

/**
 * Draws the to-do list widgets (4x2 and 4x4): the open to-dos, each with a box that ticks it off
 * (ACTION_APPWIDGET_FINISHI_TODO) or, while a to-do just ticked is still shown, unticks it
 * (ACTION_APPWIDGET_CANCEL_FINISHI_TODO). A to-do ticked on a widget stays on it, ticked, for
 * {@link #FINISHED_SHOW_TIME} ms before it leaves the list.
 */
public final class TodoWidgetController {
    private static final String TAG = "TodoWidgetController";
    private static final String ACTION_FINISH = "vivo.intent.action.ACTION_APPWIDGET_FINISHI_TODO";
    private static final String ACTION_CANCEL_FINISH = "vivo.intent.action.ACTION_APPWIDGET_CANCEL_FINISHI_TODO";
    private static final int MAX_ITEMS_4X2 = 3;
    private static final int MAX_ITEMS_4X4 = 7;
    static final long FINISHED_SHOW_TIME = 1500;

    private static final TodoWidgetController INSTANCE = new TodoWidgetController();

    /**
     * Maps a widget id to the guids it shows ticked. The maps are concurrent because the
     * main-thread handler and worker-thread refreshes both reach them.
     */
    private final Map<Integer, Set<String>> mFinished = new ConcurrentHashMap<>();
    /**
     * Holds the corner radius in dp for each widget. A widget with no entry keeps the radius from
     * its layout.
     */
    private final Map<Integer, Float> mOuterCorners = new ConcurrentHashMap<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Kept volatile so a redraw on another thread sees the latest value. update reads it once into
     * a local.
     */
    private volatile ColorParameter mIconColor;

    private TodoWidgetController() {
    }

    public static TodoWidgetController getInstance() {
        return INSTANCE;
    }

    /** Reads the to-dos again and redraws every list widget. */
    public void refresh(Context context) {
        // Only delegates, because every update already queries the to-dos again for its widget.
        reload(context);
    }

    /** Redraws every list widget, both sizes. */
    public void reload(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        for (int id : manager.getAppWidgetIds(new ComponentName(context, TodoList4x2WidgetProvider.class))) {
            update4x2Widget(context, id);
        }
        reload4x4(context);
    }

    public void reload4x4(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        for (int id : manager.getAppWidgetIds(new ComponentName(context, TodoList4x4WidgetProvider.class))) {
            update4x4Widget(context, id);
        }
    }

    public void release() {
        // Removing every callback cancels any pending onTodoFinished redraw. Clearing mFinished
        // means the next draw shows only open to-dos.
        mHandler.removeCallbacksAndMessages(null);
        mFinished.clear();
        mOuterCorners.clear();
        mIconColor = null;
    }

    /** The to-do data can be reached (the notes provider answers). */
    public boolean isServiceReady(Context context) {
        // try-with-resources closes the client. This returns false when the provider cannot be
        // acquired and the call gives null.
        try (ContentProviderClient client = context.getContentResolver()
                .acquireUnstableContentProviderClient(VivoNotesContract.ToDo.CONTENT_URI)) {
            return client != null;
        }
    }

    /** The widget shows the to-do ticked. */
    public void markTodoFinished(String guid, int widgetId) {
        // computeIfAbsent creates each widget's concurrent set atomically. Adding the same guid
        // twice changes nothing.
        mFinished.computeIfAbsent(widgetId, id -> ConcurrentHashMap.newKeySet()).add(guid);
    }

    public void markTodoUnfinished(String guid, int widgetId) {
        // An emptied set stays in the map. Only release clears the map.
        Set<String> finished = mFinished.get(widgetId);
        if (finished != null) {
            finished.remove(guid);
        }
    }

    public void syncFinishTodo(Context context, String guid, int widgetId) {
        // updateTodoState returns null when no to-do has this guid, and then nothing is synced.
        // The widget id is used only in the log.
        ToDoBean todo = TodoWidgetManager.getInstance(context).updateTodoState(guid, true);
        AppLogger.log(TAG, "syncFinishTodo widget:" + widgetId + " found:" + (todo != null));
        if (todo != null) {
            TodoWidgetUtils.syncTodo(context, todo.id);
        }
    }

    public void syncCancelFinishTodo(Context context, String guid) {
        ToDoBean todo = TodoWidgetManager.getInstance(context).updateTodoState(guid, false);
        if (todo != null) {
            TodoWidgetUtils.syncTodo(context, todo.id);
        }
    }

    /** The ticked to-do leaves the widget's list once it has been shown ticked for a while. */
    public void onTodoFinished(Context context, String guid, int widgetId) {
        // After 1500 ms the guid leaves the ticked set and only this widget is redrawn. A to-do
        // stored as done is then skipped. A repeating one stays type 0, so it is still shown, but
        // unticked.
        mHandler.postDelayed(() -> {
            markTodoUnfinished(guid, widgetId);
            updateWidget(context, widgetId);
        }, FINISHED_SHOW_TIME);
    }

    public void setOuterCorner(String value, int spanWidth, int widgetId) {
        try {
            // A value that does not parse is logged and the previous radius is kept. spanWidth is
            // only logged.
            mOuterCorners.put(widgetId, Float.parseFloat(value));
        } catch (NumberFormatException e) {
            AppLogger.error(TAG, "setOuterCorner " + value + " width " + spanWidth + ": " + e);
        }
    }

    public void setIconColor(ColorParameter colorParameter) {
        mIconColor = colorParameter;
    }

    public void update4x2Widget(Context context, int widgetId) {
        update(context, widgetId, MAX_ITEMS_4X2, TodoList4x2WidgetProvider.class);
    }

    public void update4x4Widget(Context context, int widgetId) {
        update(context, widgetId, MAX_ITEMS_4X4, TodoList4x4WidgetProvider.class);
    }

    private void updateWidget(Context context, int widgetId) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        android.appwidget.AppWidgetProviderInfo info = manager.getAppWidgetInfo(widgetId);
        // Widgets with no provider info, or with a provider other than the 4x4 one, are drawn as
        // 4x2.
        if (info != null && TodoList4x4WidgetProvider.class.getName().equals(info.provider.getClassName())) {
            update4x4Widget(context, widgetId);
        } else {
            update4x2Widget(context, widgetId);
        }
    }

    /**
     * synchronized makes redraws run one at a time, whether they come from worker-thread refreshes
     * or from the main-thread handler.
     */
    private synchronized void update(Context context, int widgetId, int maxItems, Class<?> provider) {
        Set<String> finished = mFinished.get(widgetId);
        List<ToDoBean> todos = TodoWidgetManager.getInstance(context).queryTodos(widgetId);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidgets_todo_list_widget);
        views.removeAllViews(R.id.todo_list_container);
        ColorParameter color = mIconColor;
        // Only colour modes 1 and 2 recolour the title and items with foreColor. Any other mode,
        // or no colour, keeps the layout's colours.
        boolean simpleColor = color != null && (color.mode == 1 || color.mode == 2);
        if (simpleColor) {
            views.setTextColor(R.id.todo_list_title, color.foreColor);
        }
        Float corner = mOuterCorners.get(widgetId);
        if (corner != null) {
            views.setViewOutlinePreferredRadius(R.id.todo_list_widget_root, corner, TypedValue.COMPLEX_UNIT_DIP);
        }
        int shown = 0;
        for (ToDoBean todo : todos) {
            boolean ticked = finished != null && finished.contains(todo.todoGuid);
            // Only open to-dos (type 0) and ticked ones are drawn. After maxItems have been added,
            // the loop keeps running but adds nothing more. For example, a 4x2 widget with five
            // open to-dos shows the first three.
            if ((todo.type != 0 && !ticked) || shown == maxItems) {
                continue;
            }
            RemoteViews item = new RemoteViews(context.getPackageName(), R.layout.appwidgets_todo_list_item);
            item.setTextViewText(R.id.todo_list_content, todo.content);
            // setPaintFlags replaces every flag, so anti-aliasing is passed in both cases and
            // strike-through is added only for a ticked item.
            item.setInt(R.id.todo_list_content, "setPaintFlags", ticked
                    ? Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG : Paint.ANTI_ALIAS_FLAG);
            if (simpleColor) {
                item.setTextColor(R.id.todo_list_content, color.foreColor);
            }
            item.setImageViewResource(R.id.todo_list_check, ticked ? R.drawable.vd_check_box_select : R.drawable.vd_check_box_unselect);
            // A ticked item sends the cancel action, so tapping it again within the 1500 ms window
            // unticks it.
            Intent intent = new Intent(ticked ? ACTION_CANCEL_FINISH : ACTION_FINISH)
                    .setComponent(new ComponentName(context, provider))
                    .putExtra("intent_key_todo_guid", todo.todoGuid)
                    .putExtra("intent_key_widget_id", widgetId);
            // The request code combines widget id, guid and tick state, so under
            // FLAG_UPDATE_CURRENT each box keeps its own PendingIntent extras.
            int requestCode = (widgetId + ":" + todo.todoGuid + ":" + ticked).hashCode();
            item.setOnClickPendingIntent(R.id.todo_list_check, PendingIntent.getBroadcast(context, requestCode, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            views.addView(R.id.todo_list_container, item);
            shown++;
        }
        // One updateAppWidget call replaces the widget's whole view tree with the rebuilt one.
        AppWidgetManager.getInstance(context).updateAppWidget(widgetId, views);
        AppLogger.log(TAG, "update widget " + widgetId + " items " + shown);
    }
}
