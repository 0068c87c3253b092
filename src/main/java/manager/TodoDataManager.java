package manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;

import com.android.notes.db.VivoNotesContract;
import com.android.notes.todo.entity.ToDoBean;
import com.android.notes.utils.LogUtils2;

import java.util.Calendar;
import java.util.List;

import storage.ToDoDataListener;

/**
 * The to-dos behind the effect to-do widget. While a widget is placed (from the first
 * getInstance to {@link #release()}), every change of the to-do table redraws the widgets.
 */
public final class TodoDataManager {
    private static final String TAG = "EFFECT-TodoDataManager";

    /**
     * Volatile so the unlocked null check in getInstance sees a fully built instance.
     */
    private static volatile TodoDataManager sInstance;

    private final Context mContext;
    private final ToDoDataListener mStore = new ToDoDataListener();
    /**
     * The handler is on the main looper, so onChange runs on the main thread, and refreshAll only
     * queues worker tasks from there.
     */
    private final ContentObserver mObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            WidgetRefreshManager.getInstance().refreshAll(mContext);
        }
    };

    private TodoDataManager(Context context) {
        // Holds the application context when there is one, so the long-lived instance keeps no
        // screen context alive.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // True also reports changes to uris below the to-do uri.
        mContext.getContentResolver().registerContentObserver(VivoNotesContract.ToDo.CONTENT_URI, true, mObserver);
    }

    public static TodoDataManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (TodoDataManager.class) {
                if (sInstance == null) {
                    sInstance = new TodoDataManager(context);
                }
            }
        }
        return sInstance;
    }

    /** The last widget is gone: stop watching the to-dos. */
    public void release() {
        // Takes the same lock as getInstance, so a release cannot interleave with building a new
        // instance.
        synchronized (TodoDataManager.class) {
            mContext.getContentResolver().unregisterContentObserver(mObserver);
            // Clears the field only if it still points at this instance, so releasing an older
            // instance leaves a newer one registered.
            if (sInstance == this) {
                sInstance = null;
            }
        }
    }

    /** The to-dos not yet done, in list order. */
    public List<ToDoBean> queryOpenTodos() {
        List<ToDoBean> todos = mStore.queryTodos(mContext);
        // Removes every row whose type is not 0 from the queried list before returning it.
        todos.removeIf(bean -> bean.type != 0);
        return todos;
    }

    /**
     * Scans every row and returns the first whose GUID matches, or null; a null guid throws
     * NullPointerException.
     */
    public ToDoBean findTodo(String guid) {
        for (ToDoBean bean : mStore.queryTodos(mContext)) {
            if (guid.equals(bean.todoGuid)) {
                return bean;
            }
        }
        return null;
    }

    /** Marks the to-do done (type 1) or open again (type 0). */
    public void updateTodoState(Context context, String guid, boolean finished) {
        ContentValues values = new ContentValues();
        values.put(VivoNotesContract.ToDo.TYPE, finished ? 1 : 0);
        values.put(VivoNotesContract.ToDo.MODIFIED_TIME, System.currentTimeMillis());
        values.put(VivoNotesContract.ToDo.DIRTY, 1);
        int rows = context.getContentResolver().update(VivoNotesContract.ToDo.CONTENT_URI, values,
                VivoNotesContract.ToDo.GUID + "=?", new String[]{guid});
        LogUtils2.info(TAG, "updateTodoState finished=" + finished + " rows=" + rows);
    }

    /**
     * A repeating to-do ticked off on the widget stays open and moves its reminder to the next
     * time of its repeat rule (4 daily, 5 weekly, 6 monthly, 7 yearly, 8 working days) after now.
     */
    public void updateRepeatTodo(Context context, ToDoBean todo) {
        // A to-do without a reminder time is left unchanged.
        if (todo.reminderTime <= 0) {
            return;
        }
        long next = nextReminderTime(todo.reminderTime, todo.repeatMode, System.currentTimeMillis());
        // An unknown repeat mode returns the same time, so nothing is written.
        if (next == todo.reminderTime) {
            return;
        }
        ContentValues values = new ContentValues();
        // The previous reminder time is stored alongside the new one.
        values.put(VivoNotesContract.ToDo.ALARM_OLD_TIME, todo.reminderTime);
        values.put(VivoNotesContract.ToDo.NOTICE_TIME, next);
        values.put(VivoNotesContract.ToDo.MODIFIED_TIME, System.currentTimeMillis());
        values.put(VivoNotesContract.ToDo.DIRTY, 1);
        context.getContentResolver().update(VivoNotesContract.ToDo.CONTENT_URI, values,
                VivoNotesContract.ToDo.GUID + "=?", new String[]{todo.todoGuid});
    }

    public static long nextReminderTime(long reminderTime, int repeatMode, long now) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(reminderTime);
        // The original day is kept so a monthly repeat can return to it after a short month. For
        // example, Jan 31 becomes Feb 28 and then Mar 31.
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // Steps repeatedly until the time is strictly after now, so a reminder that is many
        // periods old skips all of the missed ones.
        do {
            switch (repeatMode) {
                case 4:
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                    break;
                case 5:
                    calendar.add(Calendar.WEEK_OF_YEAR, 1);
                    break;
                case 6:
                    calendar.add(Calendar.MONTH, 1);
                    calendar.set(Calendar.DAY_OF_MONTH,
                            Math.min(day, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
                    break;
                case 7:
                    calendar.add(Calendar.YEAR, 1);
                    break;
                case 8:
                    // Skips weekend days, so a reminder on Friday moves to the following Monday.
                    do {
                        calendar.add(Calendar.DAY_OF_MONTH, 1);
                    } while (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY
                            || calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY);
                    break;
                default:
                    return reminderTime;
            }
        } while (calendar.getTimeInMillis() <= now);
        return calendar.getTimeInMillis();
    }
}
