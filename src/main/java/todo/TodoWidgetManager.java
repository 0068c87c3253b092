package todo;

import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;

import com.android.notes.db.VivoNotesContract;
import com.android.notes.todo.entity.ToDoBean;
import com.android.notes.utils.AppLogger;
import com.android.notes.utils.ThreadUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import alarm.AlarmTimeFormatter;
import manager.TodoDataManager;
import storage.ToDoDataListener;

/**
 * The to-dos behind the to-do list widgets (4x2 and 4x4). While one is placed (from the first
 * getInstance to {@link #release()}), every change of the to-do table refreshes them. A to-do
 * whose reminder rings ({@link #onAlarm}) is shown first on the widgets.
 */
public final class TodoWidgetManager {
    private static final String TAG = "TodoWidgetManager";

    private static volatile TodoWidgetManager sInstance;

    private final Context mContext;
    private final ToDoDataListener mStore = new ToDoDataListener();
    private final Map<Integer, String> mAlarmTodos = new ConcurrentHashMap<>();
    private final ContentObserver mObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            ThreadUtils.execute(() -> TodoWidgetController.getInstance().refresh(mContext));
        }
    };

    private TodoWidgetManager(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mContext.getContentResolver().registerContentObserver(VivoNotesContract.ToDo.CONTENT_URI, true, mObserver);
    }

    public static TodoWidgetManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (TodoWidgetManager.class) {
                if (sInstance == null) {
                    sInstance = new TodoWidgetManager(context);
                }
            }
        }
        return sInstance;
    }

    /** The last list widget is gone: stop watching the to-dos. */
    public void release() {
        synchronized (TodoWidgetManager.class) {
            mContext.getContentResolver().unregisterContentObserver(mObserver);
            mAlarmTodos.clear();
            if (sInstance == this) {
                sInstance = null;
            }
        }
    }

    /** The reminder of the to-do rang: these widgets show it first. */
    public void onAlarm(int[] appWidgetIds, String guid) {
        AppLogger.log(TAG, "onAlarm guid:" + guid);
        if (appWidgetIds == null || guid == null) {
            return;
        }
        for (int id : appWidgetIds) {
            mAlarmTodos.put(id, guid);
        }
    }

    /** All to-dos not deleted, in list order; the one whose reminder rang on this widget first. */
    public List<ToDoBean> queryTodos(int appWidgetId) {
        List<ToDoBean> todos = mStore.queryTodos(mContext);
        String alarmGuid = mAlarmTodos.get(appWidgetId);
        if (alarmGuid != null) {
            for (int i = 0; i < todos.size(); i++) {
                if (alarmGuid.equals(todos.get(i).todoGuid)) {
                    todos.add(0, todos.remove(i));
                    break;
                }
            }
        }
        return todos;
    }

    public ToDoBean findTodo(String guid) {
        for (ToDoBean bean : mStore.queryTodos(mContext)) {
            if (guid.equals(bean.todoGuid)) {
                return bean;
            }
        }
        return null;
    }

    /**
     * Marks the to-do done (type 1) or open again (type 0). A repeating to-do ticked off stays
     * open and moves its reminder to the next time of its rule. Returns the to-do, or null when
     * there is none with this guid.
     */
    public ToDoBean updateTodoState(String guid, boolean finished) {
        ToDoBean todo = findTodo(guid);
        if (todo == null) {
            return null;
        }
        ContentValues values = new ContentValues();
        long now = System.currentTimeMillis();
        if (finished && AlarmTimeFormatter.isRepeat(todo.repeatMode) && todo.reminderTime > 0) {
            values.put(VivoNotesContract.ToDo.ALARM_OLD_TIME, todo.reminderTime);
            values.put(VivoNotesContract.ToDo.NOTICE_TIME, TodoDataManager.nextReminderTime(todo.reminderTime, todo.repeatMode, now));
        } else {
            values.put(VivoNotesContract.ToDo.TYPE, finished ? 1 : 0);
        }
        values.put(VivoNotesContract.ToDo.MODIFIED_TIME, now);
        values.put(VivoNotesContract.ToDo.DIRTY, 1);
        int rows = mContext.getContentResolver().update(VivoNotesContract.ToDo.CONTENT_URI, values,
                VivoNotesContract.ToDo.GUID + "=?", new String[]{guid});
        AppLogger.log(TAG, "updateTodoState finished=" + finished + " rows=" + rows);
        return todo;
    }
}
