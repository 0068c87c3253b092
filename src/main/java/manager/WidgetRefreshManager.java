package manager;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.android.notes.appwidget.effectwidget.EffectTodoAppWidgetProvider;
import com.android.notes.appwidget.effectwidget.entity.EffectTodoWidgetBean;
import com.android.notes.appwidgets.R;
import com.android.notes.todo.entity.ToDoBean;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.ThreadUtils;

import org.json.JSONArray;

import java.util.List;

import storage.WidgetDataManager;
import widget.ImageCacheHelper;

/**
 * Draws the effect to-do widgets: the open to-dos go to the widget's PullDownView
 * (updateViews) as the JSON list it reads. The list last sent to each widget is kept in
 * {@link WidgetDataManager}, so an update that changes nothing is not sent again.
 */
public final class WidgetRefreshManager {
    private static final String TAG = "EFFECT-WidgetRefreshManager";

    private static final WidgetRefreshManager INSTANCE = new WidgetRefreshManager();

    private Context mContext;

    private WidgetRefreshManager() {
    }

    public static WidgetRefreshManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        ImageCacheHelper.getInstance(mContext).init();
    }

    /** Sends the widget its to-dos, even when they did not change. */
    public void refresh(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        ThreadUtils.execute(() -> push(context, appWidgetManager, appWidgetId, true));
    }

    /** Sends the widget its to-dos when they changed, or always when the colors changed. */
    public void update(Context context, AppWidgetManager appWidgetManager, int appWidgetId, boolean changeColor) {
        ThreadUtils.execute(() -> push(context, appWidgetManager, appWidgetId, changeColor));
    }

    /** Sends every placed effect to-do widget its to-dos. */
    public void refreshAll(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(context, EffectTodoAppWidgetProvider.class));
        if (ids == null) {
            return;
        }
        for (int id : ids) {
            update(context, appWidgetManager, id, false);
        }
    }

    private void push(Context context, AppWidgetManager appWidgetManager, int appWidgetId, boolean force) {
        String json = todoListJson(TodoDataManager.getInstance(context));
        WidgetDataManager cache = WidgetDataManager.getInstance(context);
        if (!force && json.equals(cache.getWidgetData(appWidgetId))) {
            return;
        }
        cache.putWidgetData(appWidgetId, json);
        Bundle bundle = new Bundle();
        bundle.putString("effectTodoList", json);
        bundle.putInt("bundle_key_widget_id", appWidgetId);
        bundle.putBoolean("bundle_key_voice_enable", ImageCacheHelper.getInstance(context).isVoiceEnable());
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidgets_effect_todo_app_widget);
        views.setBundle(R.id.effect_todo_view, "updateViews", bundle);
        appWidgetManager.updateAppWidget(appWidgetId, views);
        LogUtils2.debug(TAG, "push widget " + appWidgetId);
    }

    /**
     * The first three open to-dos (the rows the widget view lays out) as the JSON list it reads
     * back with EffectTodoWidgetBean.fromJson.
     */
    private static String todoListJson(TodoDataManager todos) {
        JSONArray array = new JSONArray();
        List<ToDoBean> open = todos.queryOpenTodos();
        for (ToDoBean bean : open.subList(0, Math.min(open.size(), 3))) {
            EffectTodoWidgetBean item = new EffectTodoWidgetBean();
            item.createTime = bean.createTime;
            item.modifiedTime = bean.modifiedTime;
            item.type = bean.type;
            item.colorKey = bean.colorKey;
            item.content = bean.content;
            item.reminderTime = bean.reminderTime;
            item.reminderType = bean.reminderType;
            item.order = bean.order;
            item.todoGuid = bean.todoGuid;
            item.symbolInfo = bean.symbolInfo;
            item.updateSequenceNum = bean.updateSequenceNum;
            item.repeatMode = bean.repeatMode;
            item.alarmPendingId = bean.alarmPendingId;
            array.put(item.toJson());
        }
        return array.toString();
    }
}
