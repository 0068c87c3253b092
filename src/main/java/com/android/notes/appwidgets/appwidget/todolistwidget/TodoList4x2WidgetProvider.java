package com.android.notes.appwidgets.appwidget.todolistwidget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.notes.appwidgets.alarm.AlarmInfo;

import widget.ColorParameter;

import com.android.notes.utils.BundleUtils;
import com.android.notes.utils.AppLogger;
import com.android.notes.utils.ThreadUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import todo.TodoWidgetManager;
import todo.TodoWidgetController;

/**
 * 说明：待办事项小组件 4x2小组件 Provide
 */
public class TodoList4x2WidgetProvider extends BaseTodoListWidgetProvider {
    private static final String TAG = "TodoList4x2WidgetProvider";

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // An intent without extras stops here, after the base class has already handled it.
        if (intent == null || intent.getExtras() == null) {
            return;
        }
        String action = intent.getAction();
        Bundle extra = intent.getExtras();
        AppLogger.log(TAG, "onReceive action:" + action);
        // A missing guid becomes "" and a missing widget id becomes -1, and both are passed to the
        // controller unchanged.
        String todoGuid = extra.getString("intent_key_todo_guid", "");
        int widgetId = extra.getInt("intent_key_widget_id", -1);
        // Fetched once and captured by the lambdas below.
        TodoWidgetController todoWidgetController = TodoWidgetController.getInstance();
        if (action == null) {
            return;
        }
        switch (action) {
            case "vivo.intent.action.ACTION_APPWIDGET_FINISHI_TODO":
                ThreadUtils.execute(
                        () -> finishTodo(todoWidgetController, todoGuid, widgetId, context)
                );
                break;
            case "vivo.intent.action.ACTION_APPWIDGET_CANCEL_FINISHI_TODO":
                ThreadUtils.execute(
                        () -> cancelFinishTodo(todoWidgetController, todoGuid, widgetId, context)
                );
                break;
            case "android.appwidget.action.APPWIDGET_UPDATE":
                // Only widget_type 8 carries a RADIUS_CHANGED payload; any other type skips to the
                // icon-color check.
                if (extra.containsKey("widget_type") && extra.getInt("widget_type", -1) == 8) {
                    String valueJson = extra.getString("RADIUS_CHANGED");
                    AppLogger.debug(TAG, "onReceive ACTION_APPWIDGET_UPDATE valueJson: " + valueJson);
                    try {
                        // Example payload: [{"id":12,"outter_corner_value":"16","span_width":4}]
                        // yields setOuterCorner("16", 4, 12) followed by a redraw of widget 12.
                        // Only the first element is read, and an empty array throws a
                        // JSONException that is logged.
                        JSONArray jsonArray = new JSONArray(valueJson);
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        // Missing keys default to id 0, corner "0" and width 0.
                        int id = jsonObject.optInt("id", 0);
                        String outterCornerValue = jsonObject.optString("outter_corner_value", "0");
                        int spanWidth = jsonObject.optInt("span_width", 0);
                        AppLogger.debug(TAG, "onReceive ACTION_APPWIDGET_UPDATE id: " + id + " outterCorner: " + outterCornerValue + " width: " + spanWidth);
                        // The corner is stored before the redraw so that update4x2Widget uses it.
                        todoWidgetController.setOuterCorner(outterCornerValue, spanWidth, id);
                        todoWidgetController.update4x2Widget(context, id);
                    } catch (JSONException e) {
                        AppLogger.error(TAG, "onReceive ACTION_APPWIDGET_UPDATE parse json exception: " + e);
                    }
                }
                // This check is independent of the radius branch, so one intent can apply both
                // changes.
                if (extra.containsKey("ICON_COLOR_CHANGED")) {
                    String colorValueJson = extra.getString("ICON_COLOR_CHANGED");
                    ColorParameter colorValueParameter = new ColorParameter(colorValueJson);
                    todoWidgetController.setIconColor(colorValueParameter);
                    // Reloads through the controller using only the context, not a specific widget
                    // id.
                    todoWidgetController.reload(context);
                    AppLogger.debug(TAG, " colorValueParameter = " + colorValueParameter.toString());
                }
                break;
            case "com.android.notes.ALARM_NOTE":
                ComponentName componentName = new ComponentName(context, getClass());
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                // Collects the ids of every widget of this provider class, and all of them are
                // passed to onAlarm.
                int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
                try {
                    // A missing or unreadable alarmInfo is only logged; both the null case and any
                    // exception skip onAlarm.
                    AlarmInfo alarmInfo = (AlarmInfo) BundleUtils.getParcelable(intent, "alarmInfo", null);
                    if (alarmInfo == null) {
                        AppLogger.log(TAG, "get todo guid fail, alarmInfo == null ");
                    } else {
                        TodoWidgetManager.getInstance(context).onAlarm(appWidgetIds, alarmInfo.getGuid());
                    }
                } catch (Exception e) {
                    AppLogger.log(TAG, "get todo guid fail, e = " + e);
                }
                // Runs whether or not the alarm was handled.
                TodoWidgetController.getInstance().reload(context);
                break;
        }
    }

    /**
     * Marks the item first so the redraw shows it finished, syncs only when the service is ready,
     * then calls onTodoFinished last.
     */
    private static void finishTodo(TodoWidgetController todoWidgetController, String todoGuid, int widgetId, Context context) {
        todoWidgetController.markTodoFinished(todoGuid, widgetId);
        if (todoWidgetController.isServiceReady(context)) {
            todoWidgetController.syncFinishTodo(context, todoGuid, widgetId);
        }
        todoWidgetController.update4x2Widget(context, widgetId);
        todoWidgetController.onTodoFinished(context, todoGuid, widgetId);
    }

    /**
     * The sync takes only the guid, and unlike finishTodo there is no follow-up callback after the
     * redraw.
     */
    private static void cancelFinishTodo(TodoWidgetController todoWidgetController, String todoGuid, int widgetId, Context context) {
        todoWidgetController.markTodoUnfinished(todoGuid, widgetId);
        if (todoWidgetController.isServiceReady(context)) {
            todoWidgetController.syncCancelFinishTodo(context, todoGuid);
        }
        todoWidgetController.update4x2Widget(context, widgetId);
    }
}
