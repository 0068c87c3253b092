/*
 * Keeps one process-wide manager holding, per app widget id, the last to-do data string sent to
 * that widget, and starts voice recognition for a widget. Recognition callbacks arrive on a
 * VoiceCreateListener bound to that widget id. Partial text, timeouts, network errors and resets
 * are pushed straight into the widget as fresh RemoteViews. The final text is broadcast to the
 * effect to-do widget provider.
 */
package storage;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.android.notes.R;
import com.android.notes.appwidget.effectwidget.EffectTodoAppWidgetProvider;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import widget.ImageCacheHelper;
import widget.VoiceRecognizeListener;

/**
 * Per-widget state of the effect to-do widgets: the to-do list last sent to each widget, and the
 * voice input that creates a to-do from what the user says.
 */
public final class WidgetDataManager {
    /**
     * Volatile, so the double-checked lock in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile WidgetDataManager sInstance;

    private final Context mContext;
    /**
     * ConcurrentHashMap rejects null values, so putWidgetData needs a non-null string.
     * getWidgetData returns null for an id never stored or already removed.
     */
    private final Map<Integer, String> mWidgetData = new ConcurrentHashMap<>();

    private WidgetDataManager(Context context) {
        // The application context is kept when there is one, so the singleton does not hold the
        // caller that first created it. Contexts passed on later calls are ignored.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static WidgetDataManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (WidgetDataManager.class) {
                if (sInstance == null) {
                    sInstance = new WidgetDataManager(context);
                }
            }
        }
        return sInstance;
    }

    public String getWidgetData(int appWidgetId) {
        return mWidgetData.get(appWidgetId);
    }

    public void putWidgetData(int appWidgetId, String data) {
        mWidgetData.put(appWidgetId, data);
    }

    /** Forgets what was sent, so the next update is sent to every widget. */
    public void clear() {
        mWidgetData.clear();
    }

    public void removeWidget(int appWidgetId) {
        mWidgetData.remove(appWidgetId);
    }

    /**
     * Listens for a to-do to create from the given widget. The recognized text comes back to the
     * provider as VOICE_CREATE_TODO_BY_TEXT_ACTION; on failure the widget shows why, or returns to
     * its list.
     */
    public void startVoiceCreate(Context context, int appWidgetId) {
        // The context argument only reaches the recognizer. Widget updates and the result
        // broadcast all go through the stored context.
        ImageCacheHelper.getInstance(context).startRecognize(new VoiceCreateListener(appWidgetId));
    }

    private final class VoiceCreateListener implements VoiceRecognizeListener {
        private final int appWidgetId;

        VoiceCreateListener(int appWidgetId) {
            this.appWidgetId = appWidgetId;
        }

        private void push(RemoteViews views) {
            AppWidgetManager.getInstance(mContext).updateAppWidget(appWidgetId, views);
        }

        /**
         * Each callback starts from a new RemoteViews of the widget layout carrying only its own
         * method call, and updateAppWidget hands that set to the widget.
         */
        private RemoteViews views() {
            return new RemoteViews(mContext.getPackageName(), com.android.notes.appwidgets.R.layout.appwidgets_effect_todo_app_widget);
        }

        @Override
        public void onPartialResult(String partialResult) {
            RemoteViews views = views();
            views.setString(com.android.notes.appwidgets.R.id.effect_todo_view, "showFeedbackView", partialResult);
            push(views);
        }

        @Override
        public void onEndOfSpeech() {
        }

        @Override
        public void onResult(String result) {
            // The explicit component sends the broadcast only to the effect to-do provider. It
            // carries the widget id under "widget" and the recognized text under "voiceText".
            Intent intent = new Intent("com.android.notes.action.VOICE_CREATE_TODO_BY_TEXT_ACTION");
            intent.setComponent(new ComponentName(mContext, EffectTodoAppWidgetProvider.class));
            intent.putExtra("widget", appWidgetId);
            intent.putExtra("voiceText", result);
            mContext.sendBroadcast(intent);
        }

        @Override
        public void onRecognizeTimeout() {
            RemoteViews views = views();
            views.setString(com.android.notes.appwidgets.R.id.effect_todo_view, "showFeedbackView",
                    mContext.getString(R.string.recognition_timeout_hint));
            push(views);
        }

        @Override
        public void onNetworkError() {
            RemoteViews views = views();
            views.setBoolean(com.android.notes.appwidgets.R.id.effect_todo_view, "showNetWorkError", false);
            push(views);
        }

        @Override
        public void onRecognizeResetState() {
            RemoteViews views = views();
            views.setBoolean(com.android.notes.appwidgets.R.id.effect_todo_view, "resetEfficientWidget", false);
            push(views);
        }

        @Override
        public void onCancel() {
            // A cancel resets the widget exactly as onRecognizeResetState does.
            onRecognizeResetState();
        }
    }
}
