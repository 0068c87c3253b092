/*
 * Drives the 2x2 shorthand home-screen widget. Updates and the SHORTHAND_UPDATE broadcast load
 * shorthands through ShorthandStore on a worker thread. They then push one RemoteViews per widget,
 * carrying the note ID, two flags and a JSON array of shorthands, to the recognition_container
 * view. Other broadcasts start or cancel voice recognition, play the logo animation, reset widget
 * state after an icon change, forward trace events, or open a note. A recognized result comes back
 * through VoiceRecognizeCallback and SaveShorthandCallback into notifyWidgetsOfNote, which inserts
 * it into every 2x2 and 2x1 shorthand widget.
 */
package com.android.notes.appwidget;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.android.notes.EditWidget;
import com.android.notes.Notes;
import com.android.notes.R;
import com.android.notes.appwidget.info.NotePart;
import com.android.notes.utils.BundleUtils;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.ThreadUtils;

import shorthandstore.ShorthandStore;

import java.util.ArrayList;
import java.util.Arrays;

import area.AppStateUtils;

import widget.AppWidgetUtils;
import widget.ImageCacheHelper;

import recorder.AnimViewBean;

import org.json.JSONArray;

@SuppressLint("RemoteViewLayout")
public class Shorthand2x2AppWidgetProvider extends AppWidgetProvider {

    /**
     * Broadcast action that makes onReceive reload every placed 2x2 widget through refreshWidgets.
     */
    private static final String ACTION_SHORTHAND_UPDATE = "com.android.notes.action.SHORTHAND_UPDATE";

    private static final String TAG = "Shorthand2x2AppWidget";

    /**
     * Runs resetWidgetState on a worker thread; onReceive already calls this from a worker thread,
     * so the reset takes two hops.
     */
    private void resetWidgetsOnIconChange(Context context) {
        ThreadUtils.execute(() -> resetWidgetState(context));
    }

    /**
     * Initialises the ImageCacheHelper singleton on the calling thread before anything reads its
     * voice flag, then loads and binds on a worker thread.
     */
    @Override
    public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
        LogUtils2.info(TAG, "<onUpdate> " + Arrays.toString(appWidgetIds));
        ImageCacheHelper.getInstance(context).init();
        ThreadUtils.execute(() -> Shorthand2x2AppWidgetProvider.this.updateWidgets(context, appWidgetManager, appWidgetIds));
    }

    private void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        updateWidgets2x2(context, appWidgetManager, appWidgetIds);
    }

    /**
     * Returns early for a null or empty ID array, which refreshWidgets passes when no widget is
     * placed. The listener is registered before load, so whatever load delivers has a listener to
     * reach, and bindShorthandData reads the note ID from this same store instance.
     */
    private void updateWidgets2x2(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
        if (appWidgetIds == null || appWidgetIds.length == 0) {
            return;
        }
        LogUtils2.debug(TAG, "<VOS Shorthand>  updateWidgets2x2 = " + Arrays.toString(appWidgetIds));

        final ShorthandStore shorthandLoader = new ShorthandStore();

        shorthandLoader.setOnLoadListener((isEncrypted, data) -> bindShorthandData(context, shorthandLoader, appWidgetIds, appWidgetManager, isEncrypted, data));

        shorthandLoader.load(context);
    }

    /**
     * Builds one Bundle shared by all widgets. It holds noteId from the store, the encryption flag
     * from the load result, the voice flag from ImageCacheHelper, and jsonData, each shorthand's
     * toJson gathered into a JSON array string. Null data gives an empty array string; two
     * shorthands give an array of two objects. Each widget then gets a fresh RemoteViews that
     * passes its own ID to both views and hands the container this bundle through
     * updateShorthandInfo.
     */
    private void bindShorthandData(Context context, ShorthandStore shorthandLoader, int[] appWidgetIds, AppWidgetManager appWidgetManager, boolean isEncrypted, ArrayList<NotePart.Shorthand> data) {
        RemoteViews views;
        boolean isVoiceEnable = ImageCacheHelper.getInstance(context).isVoiceEnable();
        long noteId = shorthandLoader.getNoteId();
        Bundle bundle = new Bundle();
        bundle.setClassLoader(getClass().getClassLoader());
        bundle.putLong("noteId", noteId);
        bundle.putBoolean("isEncrypted", isEncrypted);
        bundle.putBoolean("isVoiceEnable", isVoiceEnable);
        // 传递数据
        JSONArray jsonArray = new JSONArray();
        if (data != null) {
            for (NotePart.Shorthand shorthand : data) {
                jsonArray.put(shorthand.toJson());
            }
        }
        bundle.putString("jsonData", jsonArray.toString());
        for (int appWidgetId : appWidgetIds) {
            LogUtils2.debug(TAG, "<VOS Shorthand>  updateWidgets2x2 appWidgetId = " + appWidgetId);
            views = new RemoteViews(context.getPackageName(), R.layout.shorthand_2x2_str_widget);
            views.setInt(R.id.recognition_hint, "setAppwidgetId", appWidgetId);
            views.setInt(R.id.recognition_container, "setAppwidgetId", appWidgetId);
            views.setBundle(R.id.recognition_container, "updateShorthandInfo", bundle);
            LogUtils2.debug(TAG, "<VOS Shorthand>  updateWidgets2x2 appWidgetId = " + appWidgetId + ", AreaUtils.isAccountSupportArea() =" + AppStateUtils.isAccountSupportArea());
            // In restricted mode no click intent is attached to the edit button here.
            if (!AppStateUtils.isRestricted()) {
                // 新增/编辑 按钮的点击操作
                views.setOnClickPendingIntent(R.id.iv_widget_edit_2x2, createEditPendingIntent(context));
            }

            // A full update, so the widget's stored views are replaced by this RemoteViews on
            // every bind.
            pushViews(appWidgetManager, appWidgetId, views);
        }
    }

    private static void pushViews(AppWidgetManager appWidgetManager,
            int appWidgetId, RemoteViews views) {
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Stops the AI recorder only in export projects, the same case in which startVoiceRecognize
     * starts it. VoiceRecognizeCallback calls this on each of its terminal events.
     */
    final void stopAIRecorder() {
        if (DisplayUtils.isExportProject()) {
            AIRecorderService.stopRecording();
        }
    }

    /**
     * Called from SaveShorthandCallback after a save succeeds; moves to a worker thread before
     * querying widget IDs.
     */
    final void notifyWidgetsOfNote(final long noteId, final NotePart.Shorthand shorthand, Context packageContext, AppWidgetManager appWidgetManager) {
        ThreadUtils.execute(() -> notifyAllWidgets(noteId, appWidgetManager, packageContext, shorthand));
    }

    /**
     * Widgets of both providers receive the same note ID and shorthand; an empty ID array streams
     * nothing.
     */
    private void notifyAllWidgets(long noteId, AppWidgetManager appWidgetManager, Context context, NotePart.Shorthand shorthand) {
        LogUtils2.debug(TAG, "<notifyAllWidgets> noteId: " + noteId);
        ComponentName componentName = new ComponentName(context, Shorthand2x2AppWidgetProvider.class);
        int[] app2x2WidgetIds = appWidgetManager.getAppWidgetIds(componentName);
        LogUtils2.debug(TAG, "<VOS Shorthand> <notifyAllWidgets> app2x2WidgetIds =" + Arrays.toString(app2x2WidgetIds));
        Arrays.stream(app2x2WidgetIds).forEach(wId -> notifyWidget2x2(noteId, shorthand, context, appWidgetManager, wId));
        int[] app2x1WidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, ShorthandAppWidgetProvider.class));
        LogUtils2.debug(TAG, "<VOS Shorthand> <save shorthand onSuccess> app2x1WidgetIds =" + Arrays.toString(app2x1WidgetIds));
        Arrays.stream(app2x1WidgetIds).forEach(wId -> notifyWidget2x1(noteId, shorthand, context, appWidgetManager, wId));
    }

    /**
     * A partial update, so only the insertShorthand bundle action is merged into the widget's
     * existing views and its other state is kept. The shorthand is sent as a single JSON object
     * string under jsonShorthand, not the array that bindShorthandData sends.
     */
    private void notifyWidget2x1(long noteId, NotePart.Shorthand shorthand, Context context, AppWidgetManager appWidgetManager, int wId) {
        LogUtils2.debug(TAG, "<VOS Shorthand> <notifyAllWidgets> wId 2x1 =" + wId);
        Bundle bundle = new Bundle();
        bundle.setClassLoader(getClass().getClassLoader());
        bundle.putLong("noteId", noteId);
        bundle.putString("jsonShorthand", shorthand.toJson().toString());
        RemoteViews mView = new RemoteViews(context.getPackageName(), R.layout.shorthand_2x1_str_widget);
        mView.setBundle(R.id.recognition_container, "insertShorthand", bundle);
        appWidgetManager.partiallyUpdateAppWidget(wId, mView);
    }

    /**
     * Same as notifyWidget2x1, but built on the 2x2 layout.
     */
    private void notifyWidget2x2(long noteId, NotePart.Shorthand shorthand, Context context, AppWidgetManager appWidgetManager, int wId) {
        LogUtils2.debug(TAG, "<VOS Shorthand> <notifyAllWidgets> wId 2x2 =" + wId);
        Bundle bundle = new Bundle();
        bundle.setClassLoader(getClass().getClassLoader());
        bundle.putLong("noteId", noteId);
        bundle.putString("jsonShorthand", shorthand.toJson().toString());
        RemoteViews mView = new RemoteViews(context.getPackageName(), R.layout.shorthand_2x2_str_widget);
        mView.setBundle(R.id.recognition_container, "insertShorthand", bundle);
        appWidgetManager.partiallyUpdateAppWidget(wId, mView);
    }

    /**
     * A partial update that only passes needPlayAnim to the container's playLogoAnima, leaving the
     * rest of the widget as it is.
     */
    private static void playLogoAnimation(Context context, boolean needPlayAnim, int appWidgetId) {
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.shorthand_2x2_str_widget);
        rv.setBoolean(R.id.recognition_container, "playLogoAnima", needPlayAnim);
        AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(appWidgetId, rv);
    }

    /**
     * First pushes changeVoiceInputScene as a full update on a worker thread, then starts
     * recognition on the current thread. The same RemoteViews object is handed to the callback,
     * which may add its listening action to it. Export projects start the AI recorder and
     * recognize through AnimViewBean; all other builds use ImageCacheHelper.
     */
    private void startVoiceRecognize(Context context, int appWidgetId) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        String packageName = context.getPackageName();
        RemoteViews views = new RemoteViews(packageName, R.layout.shorthand_2x2_str_widget);
        views.setInt(R.id.recognition_container, "changeVoiceInputScene", 0);
        ThreadUtils.execute(() -> pushViews(appWidgetManager,
                appWidgetId, views));
        VoiceRecognizeCallback voiceCallback = new VoiceRecognizeCallback(this, packageName, appWidgetManager, appWidgetId,
                context, views);
        if (DisplayUtils.isExportProject()) {
            AIRecorderService.startRecording();
            AnimViewBean.getInstance(context).startRecognize(voiceCallback);
        } else {
            ImageCacheHelper.getInstance(context).startRecognize(voiceCallback);
        }
    }

    /**
     * Opens EditWidget with operation 4 in a fresh task, since NEW_TASK with CLEAR_TASK drops any
     * existing task. Request code 3 and an identical intent give every widget the same
     * PendingIntent. FLAG_UPDATE_CURRENT refreshes its extras, and FLAG_IMMUTABLE keeps holders
     * from altering it.
     */
    private PendingIntent createEditPendingIntent(Context context) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context, EditWidget.class));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("operation", 4);
        intent.putExtra("come_from", "noteswidget");
        return PendingIntent.getActivity(context, 3, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Builds the launch intent in the task's doInBackground and starts it in onPostExecute. A
     * noteId of -1, the default when the broadcast carries none, opens the main Notes screen on
     * tab 0. Any other ID opens that note in EditWidget.
     */
    private void startNoteDetail(Context context, long noteId, int position) {
        final Context context1 = context;
        ThreadUtils.LabelQueryTask task = new ThreadUtils.LabelQueryTask() {

            @Override
            protected Intent doInBackground() {
                Intent intent = new Intent();
                try {
                    // If the Notes activity does not resolve, the alias component is tried. If
                    // neither resolves, null is returned and startIntent only logs it.
                    if (noteId == -1) {
                        intent.setClassName("com.android.notes", Notes.class.getName());
                        intent.putExtra("tab_index", 0);
                        ResolveInfo info = context1.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                        if (info == null) {
                            intent.setComponent(new ComponentName("com.android.notes", "com.android.notes.Alias"));
                            info = context1.getPackageManager()
                                    .resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                            if (info == null) {
                                LogUtils2.info(TAG, "<startNoteDetail> not resolveActivity");
                                return null;
                            }
                        }
                    } else {
                        // The ID is stored both as a long and as an int under _id, and its folder
                        // and encryption state are looked up here. shorthandPosition is 0 for
                        // every call made from onReceive.
                        Bundle data = new Bundle();
                        data.putLong("id", noteId);
                        data.putInt("_id", (int) noteId);
                        data.putLong("folderID", NotesUtils.getFolderId(noteId));
                        data.putBoolean("isEncrypted", NotesUtils.isEncryptedNote(noteId));
                        data.putInt("shorthandPosition", position);
                        intent.putExtra("operation", 17);
                        intent.putExtra("come_from", "noteswidget");
                        intent.setClassName("com.android.notes", EditWidget.class.getName());
                        intent.setAction("view");
                        intent.putExtras(data);
                    }
                    LogUtils2.info(TAG, "<start activity> " + intent.toString() + " , id =  " + noteId);
                    // Flags are set after both branches, so the list and the note detail both open
                    // in a cleared new task. If an exception is thrown before this line, it is
                    // logged and the intent is still returned as built so far, without these
                    // flags.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                } catch (Exception e) {
                    LogUtils2.error(TAG, "<startNoteDetail> Error: ", e);
                }
                return intent;
            }

            @Override
            protected void onPostExecute(Object intentO) {
                startIntent((Intent) intentO);
            }

            protected void startIntent(Intent intent) {
                try {
                    // A startActivity failure is caught and logged, so it does not propagate out
                    // of the task.
                    if (intent != null && context1 != null) {
                        context1.startActivity(intent);
                    } else {
                        LogUtils2.info(TAG, "<startNoteDetail> intent == null || context == null");
                    }
                } catch (Exception e) {
                    LogUtils2.error(TAG, "<startNoteDetail> Error: ", e);
                }
            }
        };

        ThreadUtils.executeTask(task, null);
    }

    /**
     * Sends updateAppWidgetState as a partial update to each placed 2x2 widget; nothing is sent
     * when none is placed.
     */
    private static void resetWidgetState(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName componentName = new ComponentName(context, Shorthand2x2AppWidgetProvider.class);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
        if (appWidgetIds != null && appWidgetIds.length != 0) {
            int i = 0;
            for (int wId : appWidgetIds) {
                RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.shorthand_2x2_str_widget);
                views.setInt(R.id.recognition_container, "updateAppWidgetState", i);
                appWidgetManager.partiallyUpdateAppWidget(wId, views);
            }
        }
    }

    /**
     * Rebuilds every placed 2x2 widget from a fresh load; if none is placed, updateWidgets2x2
     * returns at once.
     */
    private void refreshWidgets(Context context) {
        ComponentName componentName = new ComponentName(context, Shorthand2x2AppWidgetProvider.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
        updateWidgets2x2(context, appWidgetManager, appWidgetIds);
    }

    /**
     * super.onReceive runs first so that standard widget broadcasts still reach onUpdate; the
     * custom actions are handled after it. The voice and logo branches ignore intents that lack a
     * valid appWidgetId.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        final String action = intent.getAction();
        LogUtils2.info(TAG, "<onReceive> Action: " + action);
        if (ACTION_SHORTHAND_UPDATE.equals(action)) {
            ThreadUtils.execute(() -> refreshWidgets(context));
        } else if ("com.android.notes.action.shorthand.VOICE_RECOGNIZE".equals(action)) {
            // 启动语音输入场景
            int widgetId = BundleUtils.getIntExtra(intent, "appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
            LogUtils2.info(TAG, "<onReceive> start voice by widget id: " + widgetId);
            if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                // 切换到语音识别场景
                startVoiceRecognize(context, widgetId);
            }
        } else if ("com.android.notes.action.shorthand.CANCEL_VOICE_RECOGNIZE".equals(action)) {
            // Cancellation goes to whichever recognizer startVoiceRecognize used, chosen by the
            // same export check.
            if (DisplayUtils.isExportProject()) {
                AnimViewBean.getInstance(context).cancelRecognize();
            } else {
                ImageCacheHelper.getInstance(context).cancelRecognize();
            }
        } else if ("com.android.notes.action.shorthand.PLAY_LOGO_ANIMA".equals(action)) {
            // 播放 logo 动画
            int wid = BundleUtils.getIntExtra(intent, "appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
            boolean needPlayAnim = BundleUtils.getBooleanExtra(intent, "needPlayAnim", false);
            LogUtils2.info(TAG, "<onReceive> start logo anima: " + wid);
            if (wid != AppWidgetManager.INVALID_APPWIDGET_ID) {
                ThreadUtils.execute(() -> playLogoAnimation(context, needPlayAnim, wid));
            }
        } else if ("vendor.intent.action.ICON_RADUIS_CHANGE".equals(action)) {
            ThreadUtils.execute(() -> resetWidgetsOnIconChange(context));
        } else if ("com.android.notes.action.WIDGET_TRACE_EVENT".equals(action)) {
            AppWidgetUtils.handleTraceEvent(context, intent);
        } else if ("com.android.notes.action.shorthand.START_NOTE_DETAIL".equals(action)) {
            // Without a noteId extra, -1 makes startNoteDetail open the Notes list instead of a
            // note.
            long id = BundleUtils.getLongExtra(intent, "noteId", -1L);
            startNoteDetail(context, id, 0);
        }
    }
}
