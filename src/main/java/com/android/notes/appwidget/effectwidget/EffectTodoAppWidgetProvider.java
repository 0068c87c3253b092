/*
 * Receives broadcasts for a to-do home-screen widget and decides, action by action, which widget
 * instances to act on. Trace events and the inner color-change action are handled first and
 * return. A force refresh resets every instance of this provider and clears the shared widget-data
 * and image caches. Every other action runs once per instance inside a loop. The intent's "widget"
 * extra picks the instance that sent the action: that instance does the real work, such as
 * finishing a to-do or starting voice creation, and the other instances are only reset. onEnabled
 * obtains the to-do data manager and initializes the refresh manager, and onDisabled releases the
 * data manager.
 */
package com.android.notes.appwidget.effectwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.android.notes.appwidgets.R;
import com.android.notes.todo.entity.ToDoBean;
import com.android.notes.utils.AppLogger;
import com.android.notes.utils.BackgroundExecutor;
import com.android.notes.utils.IntentUtils;
import com.android.notes.utils.StatisticsUtils;

import java.util.Arrays;

import manager.TodoDataManager;
import manager.WidgetRefreshManager;

import storage.WidgetDataManager;

import widget.AppWidgetUtils;
import widget.ColorParameter;
import widget.ImageCacheHelper;

import voice.VoiceTextUtils;

import alarm.AlarmTimeFormatter;

import todo.TodoWidgetUtils;

public class EffectTodoAppWidgetProvider extends AppWidgetProvider {

    @Override
    public void onEnabled(Context context) {
        AppLogger.log("EFFECT-EffectTodoAppWidget", "onEnabled");
        TodoDataManager.getInstance(context);
        WidgetRefreshManager.getInstance().init(context);
    }


    /**
     * 当AppWidgetProvider接收到一个广播时，这个方法就会被调用
     *
     * @param context 上下文
     * @param intent  intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // super.onReceive dispatches the standard widget broadcasts to onUpdate, onDeleted,
        // onEnabled and onDisabled. That is why the enable, disable and delete actions can simply
        // return just below.
        super.onReceive(context, intent);
        String action = intent.getAction();
        AppLogger.log("EFFECT-EffectTodoAppWidget", "onReceive,action = " + action);

        if ("com.android.notes.action.WIDGET_TRACE_EVENT".equals(action)) {
            AppWidgetUtils.handleTraceEvent(context, intent);
            return;
        }

        if (AppWidgetManager.ACTION_APPWIDGET_ENABLED.equals(action)
                || AppWidgetManager.ACTION_APPWIDGET_DISABLED.equals(action)
                || AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
            return;
        }

        // changeColor becomes true only for an APPWIDGET_UPDATE whose extras hold
        // ICON_COLOR_CHANGED. It is later passed to update() for every instance. An update
        // broadcast with no extras returns here, so the per-instance update branch never sees it.
        boolean changeColor = false;
        if (TextUtils.equals("android.appwidget.action.APPWIDGET_UPDATE", action)) {
            if (intent.getExtras() == null) {
                return;
            }
            Bundle extra = intent.getExtras();
            if (extra.containsKey("ICON_COLOR_CHANGED")) {
                String value = extra.getString("ICON_COLOR_CHANGED");
                // The parsed ColorParameter is only logged. The only thing carried forward from it
                // is the changeColor flag.
                ColorParameter colorParameter = new ColorParameter(value);
                AppLogger.log("EFFECT-EffectTodoAppWidget", " colorValueParameter = " + colorParameter.toString());
                changeColor = true;
            }
        }
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context.getApplicationContext());

        // This action targets a single instance named by intent_key_widget_id. A missing extra
        // yields -1, and then nothing is updated. It returns before the provider's instance ids
        // are fetched.
        if ("com.widget.color.changed.notes.inner".equals(action)) {
            int widgetId = IntentUtils.getIntExtra(intent, "intent_key_widget_id", -1);
            if (widgetId != -1) {
                WidgetRefreshManager.getInstance().update(context, appWidgetManager, widgetId, true);
            }
            return;
        }
        ComponentName componentName = new ComponentName(context, getClass());
        // These are the ids of all instances of this provider. The force-refresh loop and the
        // action switch below both visit each one.
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);

        // For each instance the steps are: refresh, push a layout whose resetEfficientWidget flag
        // shows the default style, clear the shared caches, then refresh again so the data is
        // saved anew. The caches are shared, so with two instances they are cleared twice.
        if ("com.android.notes.FORCE_REFRESH_WIDGET_DATA".equals(action)) {
            for (int id : appWidgetIds) {
                WidgetRefreshManager.getInstance().refresh(context, appWidgetManager, id);

                // 保存数据之前先刷新一次，显示默认widget样式
                RemoteViews updateRemoteView = new RemoteViews(context.getPackageName(), R.layout.appwidgets_effect_todo_app_widget);
                // RemoteViews.setBoolean invokes the view's resetEfficientWidget(boolean) method
                // on the host side, which turns the view back to its default style.
                updateRemoteView.setBoolean(R.id.effect_todo_view, "resetEfficientWidget", true);
                appWidgetManager.updateAppWidget(id, updateRemoteView);

                // 清空缓存并重新保存数据
                WidgetDataManager.getInstance(context).clear();
                ImageCacheHelper.getInstance(context).clear();
                WidgetRefreshManager.getInstance().refresh(context, appWidgetManager, id);
            }
            return;
        }

        // This is the id of the instance that sent the action. It defaults to INVALID_APPWIDGET_ID
        // when the extra is absent. The matching branches below compare it with each looped id.
        int widgetId = IntentUtils.getIntExtra(intent, "widget", AppWidgetManager.INVALID_APPWIDGET_ID);
        // A switch on a null String throws NullPointerException, so a null action must return
        // before the loop.
        if (action == null) {
            return;
        }
        // The switch sits inside the loop, so each action is evaluated once per instance. Branches
        // that matter only to the sender test whether widgetId equals id.
        for (final int id : appWidgetIds) {
            switch (action) {
                case "com.android.notes.action.FINISH_TODO":
                    final String guid = IntentUtils.getStringExtra(intent, "guid", "");
                    int alarmRepeat = intent.getIntExtra("alarm_repeat_rule", 0);
                    // A background task is queued for every instance, but finishTodoIfMatched does
                    // nothing unless id is the sender. alarm_repeat_rule defaults to 0 when
                    // missing.
                    BackgroundExecutor.execute(() -> finishTodoIfMatched(widgetId, id, guid, context, alarmRepeat));
                    break;
                // The data-manager call is made only for its side effect, because its result is
                // discarded.
                case AppWidgetManager.ACTION_APPWIDGET_UPDATE:
                    TodoDataManager.getInstance(context);
                    WidgetRefreshManager.getInstance().update(context, appWidgetManager, id, changeColor);
                    break;
                // The sending instance starts voice creation. Every other instance gets the
                // default layout pushed, so none of them is left in a voice state.
                case "com.android.notes.action.VOICE_CREATE_TODO":
                    if (widgetId == id) {
                        // 语音创建待办
                        WidgetDataManager.getInstance(context).startVoiceCreate(context, id);
                    } else {
                        // 其他桌面也需要去刷新
                        RemoteViews updateRemoteView = new RemoteViews(context.getPackageName(), R.layout.appwidgets_effect_todo_app_widget);
                        updateRemoteView.setBoolean(R.id.effect_todo_view, "resetEfficientWidget", true);
                        appWidgetManager.updateAppWidget(id, updateRemoteView);
                    }
                    break;
                // Only the sending instance acts, and only when voiceText is non-empty. The to-do
                // is then created from the text off the calling thread.
                case "com.android.notes.action.VOICE_CREATE_TODO_BY_TEXT_ACTION":
                    if (widgetId == id) {
                        String voiceText = IntentUtils.getStringExtra(intent, "voiceText", "");
                        if (!TextUtils.isEmpty(voiceText)) {
                            BackgroundExecutor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    // 语音创建待办
                                    VoiceTextUtils.createTodoFromText(context, voiceText);
                                }
                            });
                        }
                    }
                    break;
                // Both cancel actions clear the caches, which happens once per instance. Only
                // CANCEL_CREATE_TODO also reports the statistics event and resets the layout.
                case "com.android.notes.action.CANCEL_VOICE":
                case "com.android.notes.action.CANCEL_CREATE_TODO":
                    // 取消创建待办
                    WidgetDataManager.getInstance(context).clear();
                    ImageCacheHelper.getInstance(context).clear();
                    if ("com.android.notes.action.CANCEL_CREATE_TODO".equals(action)) {
                        StatisticsUtils.reportEvent("040|78|6|10", true);
                        RemoteViews updateRemoteView = new RemoteViews(context.getPackageName(), R.layout.appwidgets_effect_todo_app_widget);
                        updateRemoteView.setBoolean(R.id.effect_todo_view, "resetEfficientWidget", true);
                        appWidgetManager.updateAppWidget(id, updateRemoteView);

                    }
                    break;
                default:
                    break;

            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        AppLogger.log("EFFECT-EffectTodoAppWidget", "updateRemoteView: appWidgetIds = "
                + Arrays.toString(appWidgetIds));
        // Each id handed in by the framework is refreshed independently.
        for (int appWidgetId : appWidgetIds) {
            // 每个widget初始化
            WidgetRefreshManager.getInstance().refresh(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // Only appWidgetIds[0] is passed to removeWidget. Any further ids in the array are not
        // removed here.
        super.onDeleted(context, appWidgetIds);

        //一次删除一个桌面
        WidgetDataManager.getInstance(context).removeWidget(appWidgetIds[0]);
    }

    /**
     * Runs when the last instance is removed, and releases the to-do data manager.
     */
    @Override
    public void onDisabled(Context context) {
        //当最后一个该AppWidget组件实例从AppWidget宿主中删除时，这里将得到调用，Disabled的时候释放资源
        TodoDataManager.getInstance(context).release();
    }

    /**
     * Acts only when this loop instance is the sender and the guid is non-empty. A guid that finds
     * no to-do returns silently. A repeating rule marks the to-do unfinished (false) and then
     * updates it as a repeat. A non-repeating one marks it finished (true). Either way the to-do
     * is then synced by its id. This runs on the background executor.
     */
    private static void finishTodoIfMatched(int widgetId, int id, String guid, Context context, int alarmRepeat) {
        if (widgetId == id && !TextUtils.isEmpty(guid)) {
            ToDoBean todo = TodoDataManager.getInstance(context).findTodo(guid);
            if (todo == null) {
                return;
            }
            //finish
            if (AlarmTimeFormatter.isRepeat(alarmRepeat)) {
                TodoDataManager.getInstance(context).updateTodoState(context, guid, false);
                TodoDataManager.getInstance(context).updateRepeatTodo(context, todo);
            } else {
                //非循环待办
                TodoDataManager.getInstance(context).updateTodoState(context, guid, true);
            }

            TodoWidgetUtils.syncTodo(context, todo.id);
        }
    }

}
