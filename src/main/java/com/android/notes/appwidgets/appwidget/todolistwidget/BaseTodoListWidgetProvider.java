package com.android.notes.appwidgets.appwidget.todolistwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.android.notes.utils.AppLogger;
import com.android.notes.utils.ThreadUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import broadcast.BroadcastSender;

import todo.TodoWidgetManager;
import todo.TodoWidgetController;

/**
 * 说明：待办事项小组件Provider基类
 */
public abstract class BaseTodoListWidgetProvider extends AppWidgetProvider {
    private static final String TAG = "BaseTodoListWidgetProvider";
    /**
     * Static and keyed by subclass, because onDisabled may run on a different provider instance
     * than onEnabled. The registered receiver has to be looked up by class to be unregistered.
     */
    private static final Map<Class<?>, BroadcastReceiver> sPrivacyReceivers = new HashMap<>();

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        AppLogger.log(TAG, "onDeleted appWidgetIds:" + Arrays.toString(appWidgetIds));
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        AppLogger.log(TAG, "onEnabled");
        // Called only so the manager instance exists before the refresh.
        TodoWidgetManager.getInstance(context);
        TodoWidgetController.getInstance().refresh(context);
        // 注册同意隐私政策广播
        synchronized (sPrivacyReceivers) {
            // A repeated onEnabled for the same class replaces the earlier entry.
            sPrivacyReceivers.put(getClass(), this);
        }
        // The privacy action then reaches this instance's onReceive, which queues
        // refreshOnPrivacyAgree.
        BroadcastSender.getInstance(context).registerReceiver(this, new IntentFilter("com.android.notes.inner.agree.full.privacy"));
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        AppLogger.log(TAG, "onDisabled");
        TodoWidgetManager.getInstance(context).release();
        TodoWidgetController.getInstance().release();
        BroadcastReceiver receiver;
        synchronized (sPrivacyReceivers) {
            receiver = sPrivacyReceivers.remove(getClass());
        }
        // The entry is null if onEnabled never ran in this process for this class, for example
        // after a process restart; in that case nothing is unregistered.
        if (receiver != null) {
            BroadcastSender.getInstance(context).unregisterReceiver(receiver);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Super runs first so that AppWidgetProvider dispatches the standard actions; an
        // APPWIDGET_UPDATE carrying widget ids therefore reaches onUpdate and also the case below,
        // which queues two refreshes.
        super.onReceive(context, intent);
        if (intent == null) {
            AppLogger.log(TAG, "onReceive action is null");
            return;
        }
        String action = intent.getAction();
        AppLogger.log(TAG, "onReceive action:" + action);
        if (action == null) {
            return;
        }
        // Every handled action leads to the same controller refresh, and each one runs through
        // ThreadUtils rather than on the broadcast thread.
        switch (action) {
            case "TODO_LIST_WIDGET_ACTION_REFRESH_DATA":
                ThreadUtils.execute(() -> refreshData(context));
                break;
            case "com.widget.color.changed":
                ThreadUtils.execute(() -> refreshOnColorChanged(context));
                break;
            case "android.appwidget.action.APPWIDGET_UPDATE":
                ThreadUtils.execute(() -> refreshOnAppWidgetUpdate(context));
                break;
            case "com.android.notes.inner.agree.full.privacy":
                ThreadUtils.execute(() -> refreshOnPrivacyAgree(context));
                break;
            default:
                break;
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        AppLogger.log(TAG, "onUpdate appWidgetIds:" + Arrays.toString(appWidgetIds));
        // The ids are only logged, because the refresh receives just the context.
        ThreadUtils.execute(() -> refreshOnUpdate(context));
    }

    /**
     * The five helpers below are identical; each one is a separate entry point per trigger.
     */
    private static void refreshData(Context context) {
        TodoWidgetController.getInstance().refresh(context);
    }

    private static void refreshOnColorChanged(Context context) {
        TodoWidgetController.getInstance().refresh(context);
    }

    private static void refreshOnAppWidgetUpdate(Context context) {
        TodoWidgetController.getInstance().refresh(context);
    }

    private static void refreshOnPrivacyAgree(Context context) {
        TodoWidgetController.getInstance().refresh(context);
    }

    private static void refreshOnUpdate(Context context) {
        TodoWidgetController.getInstance().refresh(context);
    }
}
