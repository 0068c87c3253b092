/*
 * Handles the options the widget's pages send back and the watch on the to-do table.
 * onWidgetEnabled stores the application context and registers mObserver on the to-do URI once.
 * onWidgetDisabled unregisters it, clears every saved top guid and forgets the context. A change
 * to the table, and each finish or revoke after its update, leads to BarAnchorHelper.updateAll.
 * The top page per widget is kept in a private preferences file under "top_" plus the widget id,
 * which BarAnchorHelper reads through getTopGuid.
 */
package widget;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.android.notes.NotesApplication;
import com.android.notes.appwidget.memowidget.entity.TodoWidgetBean;
import com.android.notes.db.VivoNotesContract;
import com.android.notes.todo.entity.ToDoBean;
import com.android.notes.utils.BundleUtils;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.ThreadUtils;

import storage.ToDoDataListener;
import todo.TodoWidgetUtils;

/**
 * The to-do side of the memo to-do widget: the options its pages send back
 * ("com.android.notes.widget.option", DATA_OPTION 65537 finished, 65538 finish revoked, 65539 the
 * page shown on top), and, while a widget is placed, a watch on the to-do table that redraws it.
 */
public final class TodoWidgetManager {
    private static final String TAG = "MemoNote-TodoWidgetManager";
    static final int OPTION_FINISH = 65537;
    static final int OPTION_REVOKE = 65538;
    static final int OPTION_SAVE_TOP = 65539;
    private static final String PREFS = "memo_todo_widget";

    private static final TodoWidgetManager INSTANCE = new TodoWidgetManager();

    /**
     * Null until the first widget is enabled and again after the last is disabled; getContext then
     * falls back to the application context.
     */
    private Context mContext;
    /**
     * The callback comes on the main looper; the query and redraw are handed to
     * ThreadUtils.execute rather than run inside it.
     */
    private final ContentObserver mObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            Context context = getContext();
            ThreadUtils.execute(() -> BarAnchorHelper.getInstance().updateAll(context));
        }
    };
    /**
     * Keeps registration to one: repeated onWidgetEnabled calls do not add the observer twice.
     */
    private boolean mWatching;

    private TodoWidgetManager() {
    }

    public static TodoWidgetManager getInstance() {
        return INSTANCE;
    }

    private Context getContext() {
        return mContext != null ? mContext : NotesApplication.getAppContext();
    }

    /** The first widget is placed: its pages follow every change of the to-dos. */
    synchronized void onWidgetEnabled(Context context) {
        // The context is replaced on every call, even when the observer is already registered.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (!mWatching) {
            mContext.getContentResolver().registerContentObserver(VivoNotesContract.ToDo.CONTENT_URI, true, mObserver);
            mWatching = true;
        }
    }

    /** The last widget is gone. */
    public synchronized void onWidgetDisabled() {
        Context context = getContext();
        // Unregisters only if registered, so disabling twice does not unregister an observer that
        // is not there.
        if (mWatching && context != null) {
            context.getContentResolver().unregisterContentObserver(mObserver);
        }
        mWatching = false;
        if (context != null) {
            // Every widget's top guid goes, since no widget is left to use it.
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().apply();
        }
        mContext = null;
    }

    public void handleWidgetOption(Intent intent) {
        Context context = getContext();
        // A missing option reads as 0, which falls to the default case and does nothing.
        int option = BundleUtils.getInt(intent, "DATA_OPTION", 0);
        Bundle bundle = intent.getBundleExtra("DATA_BUNDLE_KEY");
        if (bundle == null) {
            LogUtils2.d(TAG, "handleWidgetOption: no bundle, option = " + option);
            return;
        }
        bundle.setClassLoader(TodoWidgetBean.class.getClassLoader());
        TodoWidgetBean bean = BundleUtils.getParcelable(bundle, "BEAN", null);
        int widgetId = BundleUtils.getInt(bundle, "bundle_key_widget_id", 0);
        LogUtils2.d(TAG, "handleWidgetOption: option = " + option + ", widget = " + widgetId);
        if (bean == null || bean.todoGuid == null) {
            return;
        }
        switch (option) {
            case OPTION_FINISH:
                // widgetTitle holds the guid the to-do had on the page; todoGuid may be a new one
                // given to a page whose guid was only temporary.
                String oldGuid = bean.widgetTitle != null ? bean.widgetTitle : bean.todoGuid;
                ThreadUtils.execute(() -> setFinished(context, oldGuid, bean.todoGuid, true));
                break;
            case OPTION_REVOKE:
                // A revoke keeps the guid and only sets the type back to 0.
                ThreadUtils.execute(() -> setFinished(context, bean.todoGuid, bean.todoGuid, false));
                break;
            case OPTION_SAVE_TOP:
                // Only stored, with no redraw; the saved guid takes effect at the widget's next
                // rebuild.
                context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                        .putString("top_" + widgetId, bean.todoGuid).apply();
                break;
            default:
                break;
        }
    }

    /** The guid of the to-do last shown on top of the widget, or null. */
    String getTopGuid(Context context, int widgetId) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("top_" + widgetId, null);
    }

    private static void setFinished(Context context, String guid, String newGuid, boolean finished) {
        ContentValues values = new ContentValues();
        values.put(VivoNotesContract.ToDo.TYPE, finished ? 1 : 0);
        values.put(VivoNotesContract.ToDo.GUID, newGuid);
        values.put(VivoNotesContract.ToDo.MODIFIED_TIME, System.currentTimeMillis());
        values.put(VivoNotesContract.ToDo.DIRTY, 1);
        int rows = context.getContentResolver().update(VivoNotesContract.ToDo.CONTENT_URI, values,
                VivoNotesContract.ToDo.GUID + "=?", new String[]{guid});
        LogUtils2.d(TAG, "setFinished: finished = " + finished + ", rows = " + rows);
        // Only when a row changed, the to-do is looked up again by its new guid and synced by its
        // row id.
        if (rows > 0) {
            for (ToDoBean todo : new ToDoDataListener().queryTodos(context)) {
                if (newGuid.equals(todo.todoGuid)) {
                    TodoWidgetUtils.syncTodo(context, todo.id);
                }
            }
        }
        // The redraw runs even when no row matched, so the widget drops a page whose to-do is
        // gone.
        BarAnchorHelper.getInstance().updateAll(context);
    }
}
