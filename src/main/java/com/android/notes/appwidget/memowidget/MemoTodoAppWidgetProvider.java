package com.android.notes.appwidget.memowidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import com.android.notes.utils.LogUtils2;

import widget.BarAnchorHelper;
import widget.TodoWidgetManager;

import java.util.Arrays;

import widget.AppWidgetUtils;

public class MemoTodoAppWidgetProvider extends AppWidgetProvider {
    private static final String TAG = "MemoNote-MemoTodoAppWidgetProvider";

    @Override
    public void onDisabled(Context context) {
        TodoWidgetManager.getInstance().onWidgetDisabled();
    }

    @Override
    public void onEnabled(Context context) {
        // The returned instance is discarded; the call is kept for whatever setup getInstance
        // performs before the anchor helper is notified.
        TodoWidgetManager.getInstance();
        BarAnchorHelper.getInstance().onWidgetEnabled(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        String action = intent.getAction();
        LogUtils2.d(TAG, "onReceive: action = " + action);
        // A switch on a String throws NullPointerException when the intent carries no action, and
        // super.onReceive has already run by then.
        switch (action) {
            case "com.android.notes.action.WIDGET_TRACE_EVENT":
                AppWidgetUtils.handleTraceEvent(context, intent);
                break;
            case "com.android.notes.widget.option":
                TodoWidgetManager.getInstance().handleWidgetOption(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        LogUtils2.d(TAG, "updateRemoteView: appWidgetIds = " + Arrays.toString(appWidgetIds));
        // Each id is redrawn on its own, and an empty array redraws nothing.
        for (int appWidgetId : appWidgetIds) {
            BarAnchorHelper.getInstance().updateWidget(context, appWidgetManager, appWidgetId);
        }
    }
}
