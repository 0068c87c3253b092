/*
 * App-widget provider for a row of five shortcut buttons, each opening EditWidget with an
 * operation code from 1 to 5 and a come_from marker. updateWidgets is the single drawing path. It
 * is reached from onUpdate and from a custom force-update broadcast that carries its target ids in
 * an extra. It splits the ids using the static selectedStates map and pushes one RemoteViews per
 * group in a batched update. Deletion forwards the ids to WidgetNoteStore.
 */
package com.android.notes.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.widget.RemoteViews;

import com.android.notes.EditWidget;
import com.android.notes.R;
import com.android.notes.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class FastEntranceAppWidgetProvider extends AppWidgetProvider {
    /**
     * Maps widget id to a selected flag. It is static, so every provider instance in the process
     * shares it; ids not present count as not selected.
     */
    static final SparseArray<Boolean> selectedStates = new SparseArray<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        // super runs first, so standard widget broadcasts reach onUpdate before the custom action
        // is checked.
        super.onReceive(context, intent);
        String action = intent.getAction();
        Logger.info("FastEntranceAppWidgetProvider", "onReceive,action = " + action);
        if ("com.android.notes.action.force.update".equals(action)) {
            Bundle extras = intent.getExtras();
            // A force update without extras is ignored. A missing id array is handled by
            // updateWidgets.
            if (extras == null) {
                return;
            }
            updateWidgets(context, extras.getIntArray("updateAppWidgetIds"));
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // A null id array is passed through, and updateWidgets returns early on it.
        updateWidgets(context, appWidgetIds);
        if (appWidgetIds != null) {
            for (int i = 0; i < appWidgetIds.length; i++) {
                Logger.info("FastEntranceAppWidgetProvider", "onUpdate,appwidgetId = " + appWidgetIds[i]);
            }
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    /**
     * Builds fresh views on each call: five selector drawables and five EditWidget launch intents
     * that differ only in their "operation" extra.
     */
    private RemoteViews buildRemoteViews(Context context, boolean selected) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget_fastentrance_root_layout);

        views.setImageViewResource(R.id.iv_enter_plan, R.drawable.sl_appwidget_fastentrance_plan_selector);
        views.setImageViewResource(R.id.iv_enter_camera, R.drawable.sl_appwidget_fastentrance_camera_selector);
        views.setImageViewResource(R.id.iv_enter_edittext, R.drawable.sl_appwidget_fastentrance_edittext_selector);
        views.setImageViewResource(R.id.iv_enter_record, R.drawable.sl_appwidget_fastentrance_record_selector);
        views.setImageViewResource(R.id.iv_enter_alarm, R.drawable.sl_appwidget_fastentrance_alarm_selector);

        Intent planIntent = new Intent(context, EditWidget.class);
        // NEW_TASK is required to start an activity outside an activity context. Together with
        // CLEAR_TASK, any existing task for the activity is cleared before it starts.
        planIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        planIntent.putExtra("operation", 1);
        planIntent.putExtra("come_from", "noteswidget");
        // Request codes 0 to 4 keep the five PendingIntents distinct. Because the intents differ
        // only in extras, a shared code would make FLAG_UPDATE_CURRENT give every button the last
        // operation's extras.
        PendingIntent fastEntrancePlanIntent = PendingIntent.getActivity(context, 0, planIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent photoIntent = new Intent(context, EditWidget.class);
        photoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        photoIntent.putExtra("operation", 2);
        photoIntent.putExtra("come_from", "noteswidget");
        PendingIntent fastEntrancePhotoIntent = PendingIntent.getActivity(context, 1, photoIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent textIntent = new Intent(context, EditWidget.class);
        textIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        textIntent.putExtra("operation", 3);
        textIntent.putExtra("come_from", "noteswidget");
        PendingIntent fastEntranceTextIntent = PendingIntent.getActivity(context, 2, textIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent recordIntent = new Intent(context, EditWidget.class);
        recordIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        recordIntent.putExtra("operation", 4);
        recordIntent.putExtra("come_from", "noteswidget");
        PendingIntent fastEntranceRecordIntent = PendingIntent.getActivity(context, 3, recordIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent clockIntent = new Intent(context, EditWidget.class);
        clockIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        clockIntent.putExtra("operation", 5);
        clockIntent.putExtra("come_from", "noteswidget");
        PendingIntent fastEntranceClockIntent = PendingIntent.getActivity(context, 4, clockIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        views.setOnClickPendingIntent(R.id.iv_enter_plan, fastEntrancePlanIntent);
        views.setOnClickPendingIntent(R.id.iv_enter_camera, fastEntrancePhotoIntent);
        views.setOnClickPendingIntent(R.id.iv_enter_edittext, fastEntranceTextIntent);
        views.setOnClickPendingIntent(R.id.iv_enter_record, fastEntranceRecordIntent);
        views.setOnClickPendingIntent(R.id.iv_enter_alarm, fastEntranceClockIntent);

        return views;
    }


    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        Logger.info("FastEntranceAppWidgetProvider", "onDeleted.......appWidgetIds==null:" + (appWidgetIds == null));
        // Uses the same store cleanup as the exhibition widget.
        WidgetNoteStore.getInstance(context).removeWidgets(appWidgetIds);
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onEnabled(Context context) {
        Logger.info("FastEntranceAppWidgetProvider", "onEnabled.......");
        super.onEnabled(context);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    /**
     * Returns the live static map, so any change made through it affects the next updateWidgets
     * call.
     */
    public static SparseArray<Boolean> getSelectedStates() {
        return selectedStates;
    }

    public void updateWidgets(Context context, int[] appWidgetIds) {
        // Null or empty id arrays end the update with only a log line.
        if (appWidgetIds == null || appWidgetIds.length == 0) {
            Logger.info("FastEntranceAppWidgetProvider", "update  widgetIds = null,or length = 0,so return!");
            return;
        }
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        Logger.info("FastEntranceAppWidgetProvider", "update FastEntranceWidget start widgetIds.size =" + appWidgetIds.length);
        long now = System.currentTimeMillis();
        SparseArray<Boolean> wydgetConfig = getSelectedStates();
        List<Integer> selectedIds = new ArrayList<>();
        List<Integer> unselectedIds = new ArrayList<>();
        for (int widgetId : appWidgetIds) {
            Logger.info("FastEntranceAppWidgetProvider", "update FastEntranceWidget widgetid is：" + widgetId + ";");
            // SparseArray.get returns null for unknown ids, which is mapped to false. For example,
            // ids {5, 7} with only 7 set to true give selected [7] and unselected [5].
            boolean selected = wydgetConfig.get(widgetId) == null ? false : wydgetConfig.get(widgetId);
            if (selected) {
                selectedIds.add(widgetId);
            } else {
                unselectedIds.add(widgetId);
            }
        }

        // Each non-empty group gets one batched updateAppWidget call that sends the same views to
        // all of its ids.
        if (selectedIds.size() > 0) {
            RemoteViews selectedViews = buildRemoteViews(context, true);
            int[] selectedWidgets = new int[selectedIds.size()];
            for (int i = 0; i < selectedIds.size(); i++) {
                selectedWidgets[i] = selectedIds.get(i);
            }
            appWidgetManager.updateAppWidget(selectedWidgets, selectedViews);
        }

        if (unselectedIds.size() > 0) {
            RemoteViews unselectedView = buildRemoteViews(context, false);
            int[] unselectedWidgets = new int[unselectedIds.size()];
            for (int i = 0; i < unselectedIds.size(); i++) {
                unselectedWidgets[i] = unselectedIds.get(i);
            }
            appWidgetManager.updateAppWidget(unselectedWidgets, unselectedView);
        }
        // Elapsed milliseconds for the whole update, used only for the log line.
        long spendTime = System.currentTimeMillis() - now;
        Logger.info("FastEntranceAppWidgetProvider", "update FastEntranceWidget end....spendtime =  " + spendTime);
    }
}
