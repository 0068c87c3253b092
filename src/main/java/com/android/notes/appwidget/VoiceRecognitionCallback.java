/*
 * Turns speech recognition events into UI updates for the one 2x1 widget that started voice input.
 * Each event builds a new RemoteViews that calls a method on the carousel view and pushes it from
 * a ThreadUtils worker. Most events also stop the recorder and report a statistics event. A final
 * result is saved as a new shorthand, and SaveResultCallback then sends it to all widgets through
 * the provider.
 */
package com.android.notes.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.widget.RemoteViews;

import com.android.notes.R;
import com.android.notes.appwidget.info.NotePart;
import com.android.notes.utils.ThreadUtils;
import com.android.notes.utils.StatisticsUtils;

import shorthandstore.ShorthandStore;

import widget.VoiceRecognizeListener;

/**
 * The fields are package-private because SaveResultCallback reads the provider, context and
 * appWidgetManager from this object.
 */
class VoiceRecognitionCallback implements VoiceRecognizeListener {
    final ShorthandAppWidgetProvider provider;
    final String packageName;
    final AppWidgetManager appWidgetManager;
    final int appWidgetId;
    final Context context;

    VoiceRecognitionCallback(ShorthandAppWidgetProvider provider, String packageName, AppWidgetManager appWidgetManager, int appWidgetId, Context context) {
        this.provider = provider;
        this.packageName = packageName;
        this.appWidgetManager = appWidgetManager;
        this.appWidgetId = appWidgetId;
        this.context = context;
    }

    @Override
    public void onCancel() {
        // Cancelling only stops the recorder; the widget is not updated and no statistics event is
        // sent.
        provider.stopAIRecorder();
    }

    @Override
    public void onRecognizeTimeout() {
        provider.stopAIRecorder();
        // Each callback builds a fresh RemoteViews that holds just its own action. Pushing it with
        // a full update replaces whatever the widget last received.
        RemoteViews views = new RemoteViews(packageName, R.layout.shorthand_2x1);
        views.setInt(R.id.sv_shorthand_carrousel, "showRecognitionTimeoutHint", 0);
        ThreadUtils.execute(() -> pushTimeoutHint(appWidgetManager, appWidgetId, views));
        // Failures are reported with result "2" and a localized reason string; success in onResult
        // uses result "1".
        StatisticsUtils.reportEvent("040|80|3|3360", true,
                "type", "1", "result", "2", "fail_reason",
                context.getString(R.string.note_voice_output_time_out));
    }

    @Override
    public void onNoPermission() {
        provider.stopAIRecorder();
        RemoteViews views = new RemoteViews(packageName, R.layout.shorthand_2x1);
        views.setInt(R.id.sv_shorthand_carrousel, "showRecognitionTimeoutHint", 0);
        ThreadUtils.execute(() -> pushRecognitionFailure(appWidgetManager, appWidgetId, views));
        StatisticsUtils.reportEvent("040|80|3|3360", true,
                "type", "1", "result", "2", "fail_reason",
                context.getString(R.string.note_voice_no_permission));
    }

    @Override
    public void onEndOfSpeech() {
        provider.stopAIRecorder();
        RemoteViews views = new RemoteViews(packageName, R.layout.shorthand_2x1);
        views.setInt(R.id.sv_shorthand_carrousel, "onEndOfSpeech", 0);
        ThreadUtils.execute(() -> pushEndOfSpeech(appWidgetManager, appWidgetId, views));
    }

    @Override
    public void onPartialResult(String result) {
        // This is the only callback that leaves the recorder running, since more speech may
        // follow. Each partial result resends the speaking scene together with the text recognized
        // so far.
        RemoteViews views = new RemoteViews(packageName, R.layout.shorthand_2x1);
        views.setInt(R.id.sv_shorthand_carrousel, "onBeginningOfSpeech", 0);
        views.setString(R.id.sv_shorthand_carrousel, "showResult", result);
        ThreadUtils.execute(() -> pushBeginningOfSpeech(appWidgetManager, appWidgetId, views));
    }

    @Override
    public void onResult(String text) {
        // The final text is shown and recognition is marked ended before the save starts, so the
        // widget does not wait on storage.
        provider.stopAIRecorder();
        RemoteViews views = new RemoteViews(packageName, R.layout.shorthand_2x1);
        views.setString(R.id.sv_shorthand_carrousel, "showResult", text);
        views.setInt(R.id.sv_shorthand_carrousel, "recognizeEnd", 0);
        ThreadUtils.execute(() -> pushRecognizeEnd(appWidgetManager, appWidgetId, views));

        final NotePart.Shorthand shorthand = new NotePart.Shorthand();
        // The two clock reads are separate and can differ by a millisecond.
        shorthand.createTime = System.currentTimeMillis();
        shorthand.modifyTime = System.currentTimeMillis();
        shorthand.text = text;
        final ShorthandStore saver = new ShorthandStore();
        // The store is passed along so that SaveResultCallback can read the new note ID from the
        // instance that saved it.
        saver.save(shorthand, new SaveResultCallback(this, saver, shorthand));
        // Success is reported right after save is called, without waiting for SaveResultCallback.
        StatisticsUtils.reportEvent("040|80|3|3360", true, "type", "1", "result", "1");
    }

    @Override
    public void onNetworkError() {
        provider.stopAIRecorder();
        RemoteViews views = new RemoteViews(packageName, R.layout.shorthand_2x1);
        views.setInt(R.id.sv_shorthand_carrousel, "showNetworkExceptionHint", 0);
        ThreadUtils.execute(() -> pushNetworkHint(appWidgetManager, appWidgetId, views));
        StatisticsUtils.reportEvent("040|80|3|3360", true, "type", "1",
                "result", "2", "fail_reason",
                context.getString(R.string.note_voice_network));
    }

    @Override
    public void onRecognizeResetState() {
        provider.stopAIRecorder();
        RemoteViews views = new RemoteViews(packageName, R.layout.shorthand_2x1);
        views.setInt(R.id.sv_shorthand_carrousel, "changeNormalScene", 0);
        ThreadUtils.execute(() -> pushNormalScene(appWidgetManager, appWidgetId, views));
        StatisticsUtils.reportEvent("040|80|3|3360", true, "type", "1",
                "result", "2", "fail_reason",
                context.getString(R.string.note_voice_input_fail));
    }

    /**
     * Each push helper performs the same full update for this widget. They run on ThreadUtils
     * workers, off the thread that delivered the recognition event.
     */
    private static void pushRecognizeEnd(AppWidgetManager appWidgetManager, int appWidgetId, RemoteViews views) {
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    private static void pushBeginningOfSpeech(AppWidgetManager appWidgetManager, int appWidgetId, RemoteViews views) {
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    private static void pushEndOfSpeech(AppWidgetManager appWidgetManager, int appWidgetId, RemoteViews views) {
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    private static void pushTimeoutHint(AppWidgetManager appWidgetManager, int appWidgetId, RemoteViews views) {
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    private static void pushNetworkHint(AppWidgetManager appWidgetManager, int appWidgetId, RemoteViews views) {
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    private static void pushRecognitionFailure(AppWidgetManager appWidgetManager, int appWidgetId, RemoteViews views) {
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    private static void pushNormalScene(AppWidgetManager appWidgetManager, int appWidgetId, RemoteViews views) {
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
}
