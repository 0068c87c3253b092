/*
 * Receives speech recognition events for one 2x2 widget and turns each into a RemoteViews action
 * on the recognition_hint view, pushed with a full widget update on a worker thread. Every
 * terminal event (timeout, speech error, end of speech, final result, network error, reset) first
 * calls the provider's stopAIRecorder. A final result is saved as a new shorthand through
 * ShorthandStore, and SaveShorthandCallback hands it back to the provider to notify all widgets.
 * Outcomes are reported under one statistics event: onResult sends result 1, and the failure paths
 * send result 2 with a fail_reason string.
 */
package com.android.notes.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.widget.RemoteViews;

import com.android.notes.R;
import com.android.notes.appwidget.info.NotePart;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.StatisticsUtils;
import com.android.notes.utils.ThreadUtils;

import shorthandstore.ShorthandStore;

import widget.VoiceRecognizeListener;

class VoiceRecognizeCallback implements VoiceRecognizeListener {

    private static final String TAG = "Shorthand2x2AppWidget";

    /**
     * Used for stopAIRecorder and, through SaveShorthandCallback, for notifyWidgetsOfNote.
     */
    final Shorthand2x2AppWidgetProvider provider;
    final String packageName;
    final AppWidgetManager appWidgetManager;
    final int appWidgetId;
    /**
     * Supplies the fail-reason strings for statistics and is the context used to notify widgets
     * after a save.
     */
    final Context packageContext;
    /**
     * The RemoteViews that startVoiceRecognize already used to switch to the voice input scene.
     */
    final RemoteViews views;

    VoiceRecognizeCallback(Shorthand2x2AppWidgetProvider provider, String packageName, AppWidgetManager appWidgetManager, int appWidgetId, Context context, RemoteViews views) {
        this.provider = provider;
        this.packageName = packageName;
        this.appWidgetManager = appWidgetManager;
        this.appWidgetId = appWidgetId;
        this.packageContext = context;
        this.views = views;
    }

    @Override
    public void onBeginningOfSpeech() {
        // 开始说想说的话
        if (DisplayUtils.isExportProject()) {
            // Only export projects show the listening state here. The shared views field is
            // extended rather than replaced, so this push also repeats the earlier
            // changeVoiceInputScene action.
            views.setInt(R.id.recognition_hint, "onBeginningOfSpeech", 0);
            ThreadUtils.execute(() -> showListeningView(appWidgetManager,
                    appWidgetId, views));
        }
    }

    @Override
    public void onRecognizeTimeout() {
        // 识别超时
        provider.stopAIRecorder();
        // A local RemoteViews shadows the field, so this push carries only the timeout hint
        // action, and updateAppWidget replaces the widget's whole stored view set with it.
        RemoteViews views = new RemoteViews(packageName, R.layout.shorthand_2x2_str_widget);
        views.setInt(R.id.recognition_hint, "showRecognitionTimeoutHint", 0);
        ThreadUtils.execute(() -> showTimeoutHintView(appWidgetManager,
                appWidgetId, views));
        // Failure report, with the timeout hint text as the reason.
        StatisticsUtils.reportEvent("040|80|3|3360", true, "type", "2",
                "result", "2", "fail_reason",
                packageContext.getString(R.string.recognition_timeout_hint));
    }

    private static void showTimeoutHintView(AppWidgetManager appWidgetManager, int appWidgetId, RemoteViews views) {
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onSpeechError() {
        // 语音识别异常
        provider.stopAIRecorder();
        RemoteViews views = new RemoteViews(packageName, R.layout.shorthand_2x2_str_widget);
        views.setInt(R.id.recognition_hint, "showRecognitionTimeoutHint", 0);
        ThreadUtils.execute(() -> showSpeechErrorView(appWidgetManager,
                appWidgetId, views));
        // Same event as a timeout, differing only in the speech error string given as the reason.
        StatisticsUtils.reportEvent("040|80|3|3360", true, "type", "2",
                "result", "2", "fail_reason",
                packageContext.getString(R.string.speech_error_hint));
    }

    @Override
    public void onEndOfSpeech() {
        provider.stopAIRecorder();
        // 停止说想说的话
        RemoteViews views = new RemoteViews(packageName, R.layout.shorthand_2x2_str_widget);
        // No statistics event is sent from this callback.
        views.setInt(R.id.recognition_hint, "onEndOfSpeech", 0);
        ThreadUtils.execute(() -> showEndOfSpeechView(
                appWidgetManager, appWidgetId, views));
    }

    @Override
    public void onPartialResult(String partialResult) {
        // 显示部分识别结果
        RemoteViews views = new RemoteViews(packageName, R.layout.shorthand_2x2_str_widget);
        // onBeginningOfSpeech is applied with every partial result, so the listening state appears
        // even in builds where onBeginningOfSpeech skipped it. RemoteViews applies actions in the
        // order they were added, so this state is set before showResult puts in the text.
        views.setInt(R.id.recognition_hint, "onBeginningOfSpeech", 0);
        views.setString(R.id.recognition_hint, "showResult", partialResult);
        ThreadUtils.execute(() -> showPartialResultView(
                appWidgetManager, appWidgetId, views));
    }

    @Override
    public void onResult(String finalResult) {
        provider.stopAIRecorder();
        RemoteViews views = new RemoteViews(packageName, R.layout.shorthand_2x2_str_widget);
        // 显示语音识别结果
        views.setString(R.id.recognition_hint, "showResult", finalResult);
        // recognizeEnd is added after showResult, so the final text is in place when the end state
        // is applied.
        views.setInt(R.id.recognition_hint, "recognizeEnd", 0);
        // 显示结果
        ThreadUtils.execute(() -> showFinalResultView(
                appWidgetManager, appWidgetId, views));
        // The new shorthand has both timestamps set to now and the recognized text. A fresh
        // ShorthandStore performs the save and is passed to the callback so that its note ID can
        // be read on success.
        NotePart.Shorthand shorthand =
                new NotePart.Shorthand();
        shorthand.createTime = System.currentTimeMillis();
        shorthand.modifyTime = System.currentTimeMillis();
        shorthand.text = finalResult;
        final ShorthandStore shorthandLoader = new ShorthandStore();
        shorthandLoader.save(shorthand, new SaveShorthandCallback(this, shorthandLoader, shorthand));
        // Reported as result 1 regardless of how the save turns out, since onFail only logs.
        StatisticsUtils.reportEvent("040|80|3|3360", true, "type", "2",
                "result", "1");
    }

    @Override
    public void onNetworkError() {
        // 网络异常
        provider.stopAIRecorder();
        RemoteViews views = new RemoteViews(packageName, R.layout.shorthand_2x2_str_widget);
        views.setInt(R.id.recognition_hint, "showNetworkExceptionHint", 0);
        ThreadUtils.execute(() -> showNetworkError(appWidgetManager,
                appWidgetId, views));
        StatisticsUtils.reportEvent("040|80|3|3360", true, "type", "2",
                "result", "2", "fail_reason",
                packageContext.getString(R.string.networ_error_retry));
    }

    @Override
    public void onRecognizeResetState() {
        // 重置为普通场景
        provider.stopAIRecorder();
        LogUtils2.debug(TAG, "<onRecognizeResetState> ");
        RemoteViews views = new RemoteViews(packageName, R.layout.shorthand_2x2_str_widget);
        views.setInt(R.id.recognition_hint, "changeNormalScene", 0);
        ThreadUtils.execute(() -> showNormalSceneView(
                appWidgetManager, appWidgetId, views));
        LogUtils2.debug(TAG, "<onRecognizeResetState>  up  VCDAssistantUtils");
        // Reset is reported as a failure, with the networ_error_toast string as the reason.
        StatisticsUtils.reportEvent("040|80|3|3360", true, "type", "2",
                "result", "2", "fail_reason",
                packageContext.getString(R.string.networ_error_toast));
    }

    /**
     * Each show* helper is the same full updateAppWidget call; they differ only in name, one per
     * callback.
     */
    private static void showNormalSceneView(AppWidgetManager appWidgetManager, int appWidgetId, RemoteViews views) {
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    private static void showPartialResultView(AppWidgetManager appWidgetManager, int appWidgetId, RemoteViews views) {
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    private static void showFinalResultView(AppWidgetManager appWidgetManager, int appWidgetId, RemoteViews views) {
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    private static void showSpeechErrorView(AppWidgetManager appWidgetManager, int appWidgetId, RemoteViews views) {
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    private static void showEndOfSpeechView(AppWidgetManager appWidgetManager, int appWidgetId, RemoteViews views) {
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    private static void showListeningView(AppWidgetManager appWidgetManager,
            int appWidgetId, RemoteViews views) {
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    private static void showNetworkError(AppWidgetManager appWidgetManager, int appWidgetId, RemoteViews views) {
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
}
