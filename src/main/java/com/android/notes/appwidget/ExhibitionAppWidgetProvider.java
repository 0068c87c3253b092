/*
 * App-widget provider for a note list whose rows come from ExhibitionRemoteViewsService, with
 * WidgetNoteStore as the shared data source. onReceive and the lifecycle callbacks register this
 * provider as the store's listener. They also ask the store to refresh, flush pending data, apply
 * colour or checkbox changes, or handle list clicks. The store calls back through onNoteUpdateAll,
 * onNoteUpdateWidget or onNoteUpdateWidgets, which rebuild a widget's RemoteViews when its data is
 * ready and otherwise only ask the list to reload. lastUpdateTimes holds per-widget rebuild times
 * used to throttle repeated rebuilds within 20 seconds.
 */
package com.android.notes.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.android.notes.NotesApplication;
import com.android.notes.R;
import com.android.notes.utils.Logger;
import com.android.notes.utils.StaticUtils;

import java.util.Arrays;
import java.util.HashMap;

public class ExhibitionAppWidgetProvider extends AppWidgetProvider implements WidgetNoteStore.WidgetDataListener {
    private static final String ACTION_NOTE_LIST_CLICK = "com.android.notes.ExhibitionAppWidgetProvider.note.list.click";
    /**
     * The application context cached by ensureContext. The store callbacks receive no context and
     * use this one.
     */
    private Context context;
    /**
     * 1 when the Thai calendar setting is exactly "true", otherwise 0. It is recomputed in
     * onReceive and onUpdate but pushed to the store only on the calendar-change broadcast.
     */
    private int thaiCalendarFlag = 0;
    /**
     * Maps widget id to its last rebuild time in ms. It is written by onNoteUpdateAll and
     * isUpdateFrequently and cleared in onDisabled.
     */
    private HashMap<Integer, Long> lastUpdateTimes = new HashMap<>();

    private void ensureContext(Context context) {
        if (this.context == null) {
            // Keeps the first context seen, as its application context. A null argument with
            // nothing cached falls back to the NotesApplication instance, which is what the
            // listener callbacks rely on.
            this.context = (context != null) ? context.getApplicationContext() : NotesApplication.getInstance();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ensureContext(context);
        String action = intent.getAction();
        Logger.widgetDebug("ExhibitionAppWidgetProvider", "onReceive,action = " + action);
        // The store is initialised on every broadcast before any branch below uses it.
        WidgetNoteStore.getInstance(this.context).init();
        if ("android.widget.action.WIDGET_UPDATE".equals(action)
                || Intent.ACTION_LOCALE_CHANGED.equals(action)
                || Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
            boolean isUpdateSpecificWidget = intent.getBooleanExtra("isUpdateSpecificWidget", false);
            if (isUpdateSpecificWidget) {
                // Defaults to -1 when the extra is missing, and that value is still passed to the
                // store.
                int specificWidgetId = intent.getIntExtra("widgetId", -1);

                // 优先使用最近添加的小部件任务中的便签
                WidgetAddHelper.AddedWidgetTask task = WidgetAddHelper.getInstance().pollAddedWidgetTask();
                if (task != null) {
                    WidgetNoteStore.getInstance(context).onNoteUpdateWidget(specificWidgetId, task.noteId);
                    Logger.widgetDebug("ExhibitionAppWidgetProvider", "<onReceive> ACTION_WIDGET_UPDATE specific widgetId: " + specificWidgetId + ", noteId: " + task.noteId);
                } else {
                    // Without a queued add task, the widget is bound to the most recently modified
                    // note instead.
                    int recentNoteId = WidgetAddHelper.getRecentModifiedNoteId(context);
                    WidgetNoteStore.getInstance(context).onNoteUpdateWidget(specificWidgetId, recentNoteId);
                }
            }
            // Registers only when the store has no listener yet, so an existing listener is kept.
            if (WidgetNoteStore.getInstance(this.context).getListener() == null) {
                WidgetNoteStore.getInstance(this.context).registerListener(this);
            }

            // 有待处理数据时只处理待处理数据，否则全部刷新
            if (WidgetNoteStore.getInstance(this.context).hasPendingData()) {
                WidgetNoteStore.getInstance(this.context).flushPendingData();
            } else {
                WidgetNoteStore.getInstance(this.context).refreshAll();
            }
        } else if ("android.settings.ACTION_THAI_CALENDAR_CHANGED".equals(action)) {
            String mUseThaiCalendarValue = NotesApplication.getInstance().getUseThaiCalendarValue();
            // An empty or missing value counts as off. Any text other than exactly "true", for
            // example "TRUE", also gives 0.
            if (TextUtils.isEmpty(mUseThaiCalendarValue)) {
                thaiCalendarFlag = 0;
            } else {
                thaiCalendarFlag = mUseThaiCalendarValue.equals("true") ? 1 : 0;
            }
            WidgetNoteStore.getInstance(this.context).setThaiCalendarFlag(thaiCalendarFlag);
            // All widgets are redrawn so the new calendar flag takes effect everywhere.
            WidgetNoteStore.getInstance(this.context).refreshAll();
        } else if ("com.widget.color.changed".equals(action)) {
            if (WidgetNoteStore.getInstance(this.context).getListener() == null) {
                WidgetNoteStore.getInstance(this.context).registerListener(this);
            }
            if (WidgetNoteStore.getInstance(this.context) != null) {
                WidgetNoteStore.getInstance(this.context).handleColorChanged(intent);
            }
        } else if ("com.vivo.action.SOFTWARE_LOCK_LIST_CHANGE".equals(action)
                || "com.vivo.action.SOFTWARE_LOCK_LIST_CLEAR".equals(action)) {
            // A lock list change or clear only makes sure the listener is registered; nothing is
            // refreshed here.
            if (WidgetNoteStore.getInstance(this.context).getListener() == null) {
                WidgetNoteStore.getInstance(this.context).registerListener(this);
            }
        } else if (ACTION_NOTE_LIST_CLICK.equals(action)) {
            // Clicks arrive here through the broadcast PendingIntent set on the list container in
            // onUpdate and updateRemoteViews.
            WidgetNoteStore.getInstance(this.context).handleItemClick(intent);
        } else if ("com.vivo.notes.action.update.check.list".equals(action)) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // Missing keys read as 0 (false for "check"). The startPos and endPos extras are
                // passed to the store as parent and type.
                int position = bundle.getInt("list_position");
                int noteId = bundle.getInt("noteId");
                int widgetId = bundle.getInt("widgetId");
                boolean isChecked = bundle.getBoolean("check");
                int parent = bundle.getInt("startPos");
                int type = bundle.getInt("endPos");
                WidgetNoteStore.getInstance(this.context).setItemChecked(noteId, widgetId, position, isChecked, parent, type);

                AppWidgetManager appManager = AppWidgetManager.getInstance(this.context);
                // After a checkbox change only the list data is reloaded, not the widget's whole
                // views.
                appManager.notifyAppWidgetViewDataChanged(widgetId, R.id.widget_note_list);
            }
        }
        // super runs after the custom handling, so standard widget broadcasts are dispatched to
        // the lifecycle methods last.
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Logger.widgetDebug("ExhibitionAppWidgetProvider", "-----onUpdate-----");
        ensureContext(context);
        // 注册数据变化监听
        if (WidgetNoteStore.getInstance(this.context).getListener() == null) {
            WidgetNoteStore.getInstance(this.context).registerListener(this);
        }

        final int N = appWidgetIds.length;
        String mUseThaiCalendarValue = NotesApplication.getInstance().getUseThaiCalendarValue();
        if (TextUtils.isEmpty(mUseThaiCalendarValue)) {
            thaiCalendarFlag = 0;
        } else {
            thaiCalendarFlag = mUseThaiCalendarValue.equals("true") ? 1 : 0;
        }

        Logger.widgetDebug("ExhibitionAppWidgetProvider", "<onUpdate> appWidget length: " + N);
        Logger.widgetDebug("ExhibitionAppWidgetProvider", "<onUpdate> appWidgetIds: " + Arrays.toString(appWidgetIds));
        for (int i = 0; i < N; i++) {
            ComponentName componentName = new ComponentName(this.context, ExhibitionAppWidgetProvider.class);
            RemoteViews views = new RemoteViews(this.context.getPackageName(), R.layout.appwidget_exhibition_root_layout);

            // 手动设置背景
            if (StaticUtils.isFtOs12OrLater()) {
                views.setInt(R.id.root_layout, "setBackgroundResource", R.drawable.sp_appwidget_exhibition_background);
            } else {
                views.setInt(R.id.root_layout, "setBackgroundResource", R.drawable.appwidget_exhibition_bg);
            }

            // 类型按widgetId区分，使每个小部件的Intent各不相同
            Intent intent = new Intent(this.context, ExhibitionRemoteViewsService.class);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
            // Intents that differ only in extras compare equal, and the host keeps one factory per
            // distinct intent. Putting the id into the type keeps each widget separate; for
            // example, widget 12 gets the suffix "type12".
            intent.setType("com.android.notes.ExhibitionAppWidgetProvider.intent.type" + appWidgetIds[i]);

            // 设置RemoteViews适配器
            views.setRemoteAdapter(R.id.widget_note_list, intent);

            // 注册列表项点击事件
            Intent clickIntent = new Intent(this.context, ExhibitionAppWidgetProvider.class);
            clickIntent.setAction(ACTION_NOTE_LIST_CLICK);
            clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
            // The widget id is used as the request code so each widget keeps its own
            // PendingIntent. FLAG_UPDATE_CURRENT replaces the extras of an existing one with the
            // same code.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this.context, appWidgetIds[i], clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.widget_note_list_container, pendingIntent);

            // Pushes the full views for this widget. The list rows are then supplied by the
            // service through the adapter.
            appWidgetManager.updateAppWidget(appWidgetIds[i], views);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    // 보기 업데이트
    private void updateRemoteViews(Context context, int appwidgetId, AppWidgetManager targetManager) {
        // Rebuilds one widget's full views in the same way as onUpdate. It is called only from the
        // store callbacks, and only when the store reports the widget's data is ready.
        Logger.widgetDebug("ExhibitionAppWidgetProvider", "-<updateRemoteViews>-, appwidgetId: " + appwidgetId);
        ensureContext(context);
        ComponentName componentName = new ComponentName(this.context, ExhibitionAppWidgetProvider.class);
        RemoteViews views = new RemoteViews(this.context.getPackageName(), R.layout.appwidget_exhibition_root_layout);

        // 手动设置背景
        if (StaticUtils.isFtOs12OrLater()) {
            views.setInt(R.id.root_layout, "setBackgroundResource", R.drawable.sp_appwidget_exhibition_background);
        } else {
            views.setInt(R.id.root_layout, "setBackgroundResource", R.drawable.appwidget_exhibition_bg);
        }

        // 类型附加当前时间，每次更新都使用新的Intent
        Intent intent = new Intent(this.context, ExhibitionRemoteViewsService.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appwidgetId);
        // Appending elapsedRealtime makes the adapter intent new on every rebuild. For example,
        // widget 12 gets "type12" followed by the current clock value, so the host binds a fresh
        // factory instead of reusing the cached one.
        intent.setType("com.android.notes.ExhibitionAppWidgetProvider.intent.type" + appwidgetId + SystemClock.elapsedRealtime());

        // 设置RemoteViews适配器
        views.setRemoteAdapter(R.id.widget_note_list, intent);

        // 注册列表项点击事件
        Intent clickIntent = new Intent(this.context, ExhibitionAppWidgetProvider.class);
        clickIntent.setAction(ACTION_NOTE_LIST_CLICK);
        clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appwidgetId);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this.context, appwidgetId, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.widget_note_list_container, pendingIntent);

        // Replaces the widget's whole RemoteViews, not just its list data.
        targetManager.updateAppWidget(appwidgetId, views);

    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        Logger.widgetDebug("ExhibitionAppWidgetProvider", "onAppWidgetOptionsChanged.......");
        ensureContext(context);
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        Logger.widgetDebug("ExhibitionAppWidgetProvider", "onDeleted.......appWidgetIds==null:" + (appWidgetIds == null));
        ensureContext(context);
        // The store drops its data for the deleted widget ids.
        WidgetNoteStore.getInstance(this.context).removeWidgets(appWidgetIds);
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onEnabled(Context context) {
        Logger.widgetDebug("ExhibitionAppWidgetProvider", "onEnabled.......");
        ensureContext(context);
        // Registers unconditionally, unlike the other paths, which first check for an existing
        // listener.
        WidgetNoteStore.getInstance(this.context).registerListener(this);
        super.onEnabled(context);
    }

    @Override
    public void onDisabled(Context context) {
        Logger.widgetDebug("ExhibitionAppWidgetProvider", "onDisabled.......");
        ensureContext(context);
        // Runs when the last widget of this provider is removed, so all stored rebuild times are
        // discarded.
        lastUpdateTimes.clear();

        super.onDisabled(context);
    }

    @Override
    public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds) {
        Logger.widgetDebug("ExhibitionAppWidgetProvider", "onRestored.......");
        ensureContext(context);
        Logger.widgetDebug("ExhibitionAppWidgetProvider", "oldWidgetIds=" + Arrays.toString(oldWidgetIds) + ", newWidgetIds=" + Arrays.toString(newWidgetIds));
        super.onRestored(context, oldWidgetIds, newWidgetIds);
    }

    @Override
    public void onNoteUpdateAll(int currentAccount) {
        // The callback carries no context, so this uses the cached one or the application
        // instance.
        ensureContext(null);
        AppWidgetManager appManager = AppWidgetManager.getInstance(context);
        ComponentName componentName = new ComponentName(context, ExhibitionAppWidgetProvider.class);
        Logger.widgetDebug("ExhibitionAppWidgetProvider", "<onNoteUpdateAll> widgetIds: " + Arrays.toString(appManager.getAppWidgetIds(componentName)));

        long updateTime = System.currentTimeMillis();
        for (int widgetId : appManager.getAppWidgetIds(componentName)) {
            // Every widget is stamped with the same time before it is redrawn. A following
            // onNoteUpdateWidgets call for a non-refresh type within 20 s therefore skips these
            // ids.
            lastUpdateTimes.put(widgetId, updateTime);
            if (WidgetNoteStore.getInstance(context).isWidgetDataReady(widgetId)) {
                updateRemoteViews(context, widgetId, appManager);
            } else {
                // When the widget's data is not ready, the list is only told that its data
                // changed.
                appManager.notifyAppWidgetViewDataChanged(widgetId, R.id.widget_note_list);
            }
        }
    }

    @Override
    public void onNoteUpdateWidget(int type, int widgetId) {
        ensureContext(null);
        Logger.widgetDebug("ExhibitionAppWidgetProvider", "onNoteUpdate widgetId: " + widgetId);

        AppWidgetManager appManager = AppWidgetManager.getInstance(context);
        // This single-widget path ignores type and is not throttled.
        if (WidgetNoteStore.getInstance(context).isWidgetDataReady(widgetId)) {
            updateRemoteViews(context, widgetId, appManager);
        } else {
            appManager.notifyAppWidgetViewDataChanged(widgetId, R.id.widget_note_list);
        }
    }

    @Override
    public void onNoteUpdateWidgets(int type, int[] widgetIds) {
        ensureContext(null);
        if (widgetIds != null) {
            Logger.widgetDebug("ExhibitionAppWidgetProvider", "<onNoteUpdate> widgetIds.length: " + widgetIds.length);
            Logger.widgetDebug("ExhibitionAppWidgetProvider", "<onNoteUpdate> action: " + type + ", widgetIds: " + Arrays.toString(widgetIds));

            AppWidgetManager appManager = AppWidgetManager.getInstance(context);
            long updateTime = System.currentTimeMillis();
            for (int widgetId : widgetIds) {
                // ACTION_REFRESH only reloads list data and bypasses the throttle. Any other type
                // rebuilds each widget at most once per 20 s.
                if (WidgetNoteStore.ACTION_REFRESH == type) {
                    appManager.notifyAppWidgetViewDataChanged(widgetId, R.id.widget_note_list);
                } else {
                    if (!isUpdateFrequently(widgetId, updateTime)) {
                        if (WidgetNoteStore.getInstance(context).isWidgetDataReady(widgetId)) {
                            updateRemoteViews(context, widgetId, appManager);
                        } else {
                            appManager.notifyAppWidgetViewDataChanged(widgetId, R.id.widget_note_list);
                        }
                    }
                }
            }
        } else {
            Logger.widgetDebug("ExhibitionAppWidgetProvider", "<onNoteUpdate> int[] widgetIds = null!");
            return;
        }
    }

    /**
     * Returns false and stores updateTime when more than 20 000 ms separate it from the last
     * stored time; a missing entry counts as 0. Otherwise it returns true and leaves the stored
     * time unchanged. For example, with last 100 000 and now 115 000 the gap is 15 000, so it
     * returns true; at 121 000 it returns false and stores 121 000.
     */
    private boolean isUpdateFrequently(int widgetId, long updateTime) {
        Long lastTime = lastUpdateTimes.get(widgetId);
        if (lastTime == null) {
            lastTime = 0l;
        }

        lastUpdateTimes.get(widgetId);
        final long outDated = 20 * 1000;
        // Math.abs also treats the clock moving back by more than 20 s as stale.
        if (Math.abs(updateTime - lastTime) > outDated) {
            lastUpdateTimes.put(widgetId, updateTime);
            return false;
        }
        Logger.widgetDebug("ExhibitionAppWidgetProvider", "<isUpdateFrequently> widget:" + widgetId + " update frequently, last update time: " + lastTime);
        return true;
    }

}
