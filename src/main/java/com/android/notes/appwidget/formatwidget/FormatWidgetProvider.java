/*
 * Receives broadcasts for the format widget and drops them all when no instance of this provider
 * exists. Trace events go to the shared handler. A note-detail action builds an edit intent on a
 * background task and starts it once the task completes. The four update-type actions refresh the
 * AnimatedClickView instance.
 */
package com.android.notes.appwidget.formatwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.android.notes.utils.BundleUtils;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.ThreadUtils;

import widget.AppWidgetUtils;

public class FormatWidgetProvider extends AppWidgetProvider {

    /**
     * Returns true when at least one instance of the given provider exists.
     */
    private boolean hasWidgetInstances(Context context, ComponentName provider) {
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = widgetManager.getAppWidgetIds(provider);
        return appWidgetIds.length > 0;
    }

    public static ComponentName getComponentName(Context context) {
        return new ComponentName(context, FormatWidgetProvider.class);
    }

    @Override
    public void onReceive(Context context, final Intent intent) {
        if (intent == null) {
            return;
        }
        super.onReceive(context, intent);

        // The check runs before the action switch, so even trace events are ignored when no
        // instance exists.
        if (!hasWidgetInstances(context, getComponentName(context))) {
            LogUtils2.debug("FormatWidgetProvider", "there is no widget, ignore the update, widget info:" + getComponentName(context));
            return;
        }

        String action = intent.getAction();
        // The instance is obtained with the application context, before the null-action check.
        AnimatedClickView animatedClickView = AnimatedClickView.getInstance(context.getApplicationContext());
        LogUtils2.info("FormatWidgetProvider", "onReceive action is " + action);
        if (action == null) {
            return;
        }
        switch (action) {
            case "com.android.notes.action.WIDGET_TRACE_EVENT":
                AppWidgetUtils.handleTraceEvent(context, intent);
                break;
            case "com.android.notes.action.format.START_NOTE_DETAIL":
                // The id defaults to -1 when the extra is missing and is passed on unchanged.
                long id = BundleUtils.getLongExtra(intent, "id", -1L);
                jumpToEditNote(context, id);
                break;
            // All four actions lead to the same refresh.
            case AppWidgetManager.ACTION_APPWIDGET_UPDATE:
            case "com.android.notes.action.FORMAT_WIDGET_UPDATE":
            case "com.android.notes.action.SORT_ORDER_CHANGED":
            case "android.appwidget.action.APPWIDGET_FORCE_UPDATE":
                animatedClickView.refresh();
                break;
            default:
                break;
        }
    }

    /**
     * The intent is built in doInBackground. Any exception there is logged and yields a null
     * intent. onPostExecute then starts the activity with the "operation" extra set.
     */
    private void jumpToEditNote(final Context context, final long id) {
        ThreadUtils.executeTask(new ThreadUtils.LabelQueryTask() {
            @Override
            protected Intent doInBackground() {
                Intent intent = null;
                try {
                    intent = AppWidgetUtils.createEditNoteIntent(context, id);
                } catch (Exception e) {
                    LogUtils2.error("FormatWidgetProvider", "<jumpToEditNote> Error: ", e);
                }
                return intent;
            }

            @Override
            protected void onPostExecute(Object data) {
                jumpToActivity((Intent) data);
            }

            protected void jumpToActivity(Intent intent) {
                // A null intent here means createEditNoteIntent threw or returned null, and then
                // no activity is started.
                if (intent == null || context == null) {
                    LogUtils2.warn("FormatWidgetProvider", "<jumpToEditNote> unable to find a suitable component");
                    return;
                }
                intent.putExtra("operation", 18);
                LogUtils2.warn("FormatWidgetProvider", "<jumpToEditNote> " + intent.toString() + " , id =  " + id);
                context.startActivity(intent);
            }
        }, null);
    }
}
