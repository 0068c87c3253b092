/*
 * Runs the 2x1 shorthand widget. Broadcasts reach onReceive or onUpdate, and most of the work
 * moves to a background thread through ThreadUtils. A refresh loads every shorthand with a
 * ShorthandStore, packs them as JSON into one Bundle and fully replaces each widget's views. Voice
 * input, logo animation, state resets and newly saved shorthands are sent as narrower RemoteViews
 * calls on views in the layout. A recognized text is saved and comes back through
 * onShorthandSaved, which inserts it into both the 2x1 and 2x2 widgets.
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
import android.os.Bundle;
import android.widget.RemoteViews;

import com.android.notes.EditWidget;
import com.android.notes.Notes;
import com.android.notes.R;
import com.android.notes.appwidget.info.NotePart;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.ThreadUtils;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.BundleUtils;

import shorthandstore.ShorthandStore;

import java.util.ArrayList;
import java.util.Arrays;

import appstate.AppStateUtils;

import widget.ImageCacheHelper;
import widget.AppWidgetUtils;

import recorder.AnimViewBean;

import org.json.JSONArray;

/**
 * The class keeps no fields. Every operation rebuilds what it needs from the Context and
 * AppWidgetManager it is given, so nothing carries over from one broadcast to the next.
 */
@SuppressLint("RemoteViewLayout")
public class ShorthandAppWidgetProvider extends AppWidgetProvider {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class turns the standard widget broadcasts into callbacks such as onUpdate. The
        // custom actions below are matched by plain string comparison, and any other action is
        // ignored.
        super.onReceive(context, intent);
        String action = intent.getAction();
        LogUtils2.info("ShorthandAppWidget", "<onReceive> Action: " + action);

        // Refreshes every placed 2x1 instance rather than a given set of IDs.
        if ("com.android.notes.action.SHORTHAND_UPDATE".equals(action)) {
            ThreadUtils.execute(() -> refreshAllWidgets(context));
        } else if ("com.android.notes.action.shorthand.VOICE_RECOGNIZE".equals(action)) {
            // A missing extra yields AppWidgetManager.INVALID_APPWIDGET_ID. Such requests are
            // ignored rather than sent to a nonexistent widget.
            int appWidgetId = BundleUtils.getIntExtra(intent, "appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
            LogUtils2.info("ShorthandAppWidget", "<onReceive> start voice by widget id: " + appWidgetId);
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                startVoiceInput(context, appWidgetId);
            }
        } else if ("com.android.notes.action.shorthand.PLAY_LOGO_ANIMA".equals(action)) {
            // Here 0 is the default for a missing ID, and such requests are dropped.
            int appWidgetId = BundleUtils.getIntExtra(intent, "appWidgetId", 0);
            LogUtils2.info("ShorthandAppWidget", "<onReceive> start logo anima: " + appWidgetId);
            if (appWidgetId != 0) {
                ThreadUtils.execute(() -> playLogoAnimation(context, appWidgetId));
            }
        } else if ("vivo.intent.action.ICON_RADUIS_CHANGE".equals(action)) {
            // Clears the UI state of every 2x1 widget; the data shown in them is not reloaded.
            ThreadUtils.execute(() -> onIconRadiusChanged(context));
        } else if ("com.android.notes.action.WIDGET_TRACE_EVENT".equals(action)) {
            AppWidgetUtils.handleTraceEvent(context, intent);
        } else if ("com.android.notes.action.shorthand.START_NOTE_DETAIL".equals(action)) {
            // Without a noteId extra the value is -1, which makes startNoteDetail open the notes
            // list instead of a note.
            long noteId = BundleUtils.getLongExtra(intent, "noteId", -1L);
            startNoteDetail(context, noteId, 0);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        LogUtils2.info("ShorthandAppWidget", "<onUpdate> " + Arrays.toString(appWidgetIds));
        // The cache helper is initialised on the broadcast thread before the background refresh,
        // which reads the voice-enabled flag from it in updateShorthandViews.
        ImageCacheHelper.getInstance(context).init();
        ThreadUtils.execute(() -> refreshWidgets(context, appWidgetManager, appWidgetIds));
    }

    private void refreshWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIdArray) {
        updateWidgets(context, appWidgetManager, appWidgetIdArray);
    }

    private void refreshAllWidgets(Context context) {
        ComponentName componentName = new ComponentName(context, ShorthandAppWidgetProvider.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // Only widgets placed for this provider are returned; an empty result makes updateWidgets
        // return at once.
        updateWidgets(context, appWidgetManager, appWidgetManager.getAppWidgetIds(componentName));
    }

    /**
     * 当收到主屏幕大小图标变化的广播时，处理更新。
     *
     * @param context 该对象使得可以处理各种任务，例如启动活动或广播其他意图
     */
    private void onIconRadiusChanged(Context context) {
        clearWidgetStates(context);
    }

    /**
     * 停止录音。
     */
    final void stopAIRecorder() {
        // Only the export build stops the recorder, which matches the only path in startVoiceInput
        // that starts it.
        if (DisplayUtils.isExportProject()) {
            AIRecorderService.stopRecording();
        }
    }

    /**
     * 清除各个2*1组件中的UI状态。
     *
     * @param context 该对象使得可以处理各种任务，例如启动活动或广播其他意图
     */
    private void clearWidgetStates(Context context) {
        ThreadUtils.execute(() -> resetWidgetStates(context));
    }

    private static void resetWidgetStates(Context context) {
        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName componentName = new ComponentName(context, ShorthandAppWidgetProvider.class);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
        if (appWidgetIds == null || appWidgetIds.length == 0) {
            return;
        }
        for (int appWidgetId : appWidgetIds) {
            // A partial update applies only this one call, so the carousel data from the last full
            // update stays in place.
            final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.shorthand_2x1);
            views.setInt(R.id.shorthand_all, "updateAppWidgetState", 0);
            appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views);
        }

    }

    /**
     * 更新给定的App Widget中的轮播图数据和按钮点击事件。
     *
     * @param context         App Widget的上下文。
     * @param appWidgetManager App Widget管理器。
     * @param appWidgetIds    需要更新的App Widget ID数组。
     */
    private void updateWidgets(Context context, AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
        // Nothing to load or draw when no widget of this kind is placed.
        if (appWidgetIds == null || appWidgetIds.length == 0) {
            return;
        }
        LogUtils2.debug("ShorthandAppWidget", "<VOS Shorthand>  updateWidgets2x1 = " + Arrays.toString(appWidgetIds));
        // 加载数据并更新轮播图
        final ShorthandStore shorthand = new ShorthandStore();
        shorthand.setOnLoadListener((isEncrypted, shorthandList)
                -> updateShorthandViews(context, shorthand, appWidgetIds, appWidgetManager, isEncrypted, shorthandList));
        shorthand.load(context);
    }

    private void updateShorthandViews(Context context, ShorthandStore shorthand, int[] appWidgetIds, AppWidgetManager appWidgetManager, boolean isEncrypted, ArrayList<NotePart.Shorthand> shorthandList) {
        final boolean isVoiceEnable = ImageCacheHelper.getInstance(context).isVoiceEnable();

        // The note ID comes from the store after loading, so it matches the list that was just
        // read.
        long noteId = shorthand.getNoteId();
        // One Bundle is built and shared by every widget in the loop; only the widget ID set on
        // each view differs. The class loader lets the receiving view unparcel the bundle with the
        // app's classes.
        Bundle bundle = new Bundle();
        bundle.setClassLoader(getClass().getClassLoader());
        bundle.putLong("noteId", noteId);
        bundle.putBoolean("isEncrypted", isEncrypted);
        bundle.putBoolean("isVoiceEnable", isVoiceEnable);
        // Two shorthands give "[{...},{...}]". A null or empty list gives "[]", so the widget
        // always receives a valid JSON array.
        final JSONArray jsonArray = new JSONArray();
        if (shorthandList != null) {
            for (NotePart.Shorthand item : shorthandList) {
                jsonArray.put(item.toJson());
            }
        }
        bundle.putString("jsonData", jsonArray.toString());

        for (int appWidgetId : appWidgetIds) {
            LogUtils2.debug("ShorthandAppWidget", "<VOS Shorthand>  updateWidgets2x1 appWidgetId = " + appWidgetId);

            final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.shorthand_2x1);
            views.setInt(R.id.sv_shorthand_carrousel, "setAppwidgetId", appWidgetId);
            views.setInt(R.id.shorthand_all, "setAppwidgetId", appWidgetId);
            views.setBundle(R.id.shorthand_all, "updateShorthandInfo", bundle);
            // 打开笔记点击事件
            if (!AppStateUtils.isRestricted()) {
                views.setOnClickPendingIntent(R.id.shorthand_background, buildEditPendingIntent(context));
            }

            // Instruct the widget manager to update the widget
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    /**
     * 当速记保存完毕后更新所有速记小部件。
     *
     * @param noteId          笔记的ID
     * @param shorthand       新速记
     * @param context         App Widget的上下文。
     * @param appWidgetManager App Widget管理器。
     */
    final void onShorthandSaved(long noteId, NotePart.Shorthand shorthand,
                                Context context, AppWidgetManager appWidgetManager) {
        // Called from SaveResultCallback after a save succeeds; the widget updates run on a worker
        // thread.
        ThreadUtils.execute(() -> notifyAllWidgets(noteId, appWidgetManager, context, shorthand));
    }

    private void updateWidget2x2(long noteId, NotePart.Shorthand shorthand,
                                 Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        Bundle bundle = new Bundle();
        bundle.setClassLoader(getClass().getClassLoader());
        bundle.putLong("noteId", noteId);
        bundle.putString("jsonShorthand", shorthand.toJson().toString());
        // A partial update with insertShorthand adds the single new item without rebuilding the
        // widget from a reload. The 2x1 variant below differs only in its layout.
        final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.shorthand_2x2);
        views.setBundle(R.id.shorthand_all, "insertShorthand", bundle);
        appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views);
    }

    private void updateWidget2x1(long noteId, NotePart.Shorthand shorthand,
                                 Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        Bundle bundle = new Bundle();
        bundle.setClassLoader(getClass().getClassLoader());
        bundle.putLong("noteId", noteId);
        bundle.putString("jsonShorthand", shorthand.toJson().toString());
        final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.shorthand_2x1);
        views.setBundle(R.id.shorthand_all, "insertShorthand", bundle);
        appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views);
    }

    private void notifyAllWidgets(long noteId, AppWidgetManager appWidgetManager,
                                  Context context, NotePart.Shorthand shorthand) {
        LogUtils2.debug("ShorthandAppWidget", "<notifyAllWidgets> noteId: " + noteId);
        final ComponentName componentName2x2 = new ComponentName(context, Shorthand2x2AppWidgetProvider.class);
        // An ID list with no entries makes the stream a no-op, so it does not matter whether
        // either widget size is placed.
        Arrays.stream(appWidgetManager.getAppWidgetIds(componentName2x2))
                .forEach(appWidgetId -> updateWidget2x2(noteId, shorthand, context, appWidgetManager, appWidgetId));

        final ComponentName componentName2x1 = new ComponentName(context, ShorthandAppWidgetProvider.class);
        Arrays.stream(appWidgetManager.getAppWidgetIds(componentName2x1))
                .forEach(appWidgetId -> updateWidget2x1(noteId, shorthand, context, appWidgetManager, appWidgetId));
    }

    /**
     * The intent and request code are the same for every widget, so all 2x1 instances share one
     * PendingIntent, and FLAG_UPDATE_CURRENT refreshes its extras.
     */
    private PendingIntent buildEditPendingIntent(Context context) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context, EditWidget.class));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("operation", 4);
        intent.putExtra("come_from", "noteswidget");
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                3, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

    /**
     * 打开笔记详情页面；noteId 为 -1 时打开笔记列表。
     *
     * @param appContext       App Widget的上下文。
     * @param noteId          笔记的ID
     * @param shorthandPosition 速记的位置
     */
    private void startNoteDetail(Context appContext, long noteId, int shorthandPosition) {
        // Package lookups and note queries run in doInBackground. The resulting Intent is started
        // in onPostExecute; a null result means nothing could be opened.
        ThreadUtils.executeTask(new ThreadUtils.LabelQueryTask() {
            @Override
            protected Intent doInBackground() {
                final Intent intent = new Intent();
                try {
                    // The list opens through the Notes activity first. If that does not resolve,
                    // the alias component is tried, and if neither resolves null is returned.
                    if (noteId == -1L) {
                        intent.setClassName("com.android.notes", Notes.class.getName());
                        intent.putExtra("tab_index", 0);
                        if (appContext.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)
                                == null) {
                            intent.setComponent(new ComponentName("com.android.notes", "com.android.notes.Alias"));
                            if (appContext.getPackageManager().resolveActivity(intent,
                                    PackageManager.MATCH_DEFAULT_ONLY) == null) {
                                LogUtils2.info("ShorthandAppWidget", "<startNoteDetail> not resolveActivity");
                                return null;
                            }
                        }
                    } else {
                        // For noteId 42 the bundle holds id 42L and _id 42, plus the folder and
                        // encryption state looked up for that note.
                        Bundle bundle = new Bundle();
                        bundle.putLong("id", noteId);
                        bundle.putInt("_id", (int) noteId);
                        bundle.putLong("folderID", NotesUtils.getFolderId(noteId));
                        bundle.putBoolean("isEncrypted", NotesUtils.isEncryptedNote(noteId));
                        bundle.putInt("shorthandPosition", shorthandPosition);
                        intent.putExtra("operation", 17);
                        intent.putExtra("come_from", "noteswidget");
                        intent.setClassName("com.android.notes", EditWidget.class.getName());
                        intent.setAction("view");
                        intent.putExtras(bundle);
                    }
                    LogUtils2.info("ShorthandAppWidget", "<start activity> " + intent.toString() + " , id =  " + noteId);
                    // NEW_TASK is required because the activity is started from a non-activity
                    // context; the clear flags make it start in a fresh task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                } catch (Exception e) {
                    LogUtils2.error("ShorthandAppWidget", "<startNoteDetail> Error: ", e);
                }
                return intent;
            }

            @Override
            protected void onPostExecute(Object result) {
                try {
                    Intent intent = (Intent) result;
                    if (intent == null || appContext == null) {
                        LogUtils2.info("ShorthandAppWidget", "<startNoteDetail> intent == null || context == null");
                    } else {
                        appContext.startActivity(intent);
                    }
                } catch (Exception e) {
                    LogUtils2.error("ShorthandAppWidget", "<startNoteDetail> Error: ", e);
                }
            }
        }, null);
    }

    /**
     * 语音输入按钮的点击事件。
     *
     * @param context Context
     */
    private void startVoiceInput(final Context context, final int appWidgetId) {
        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        final String packageName = context.getPackageName();

        // 更新语音输入场景到准备陈述阶段，等待用户讲话。
        RemoteViews views = new RemoteViews(packageName, R.layout.shorthand_2x1);
        views.setInt(R.id.shorthand_all, "changeVoiceInputScene", 0);
        ThreadUtils.execute(() -> pushViews(appWidgetManager, appWidgetId, views));

        // The callback holds this provider and the widget ID. Every later recognition event
        // updates only the widget that was tapped, and a saved result returns through
        // onShorthandSaved.
        VoiceRecognitionCallback callback = new VoiceRecognitionCallback(this, packageName, appWidgetManager, appWidgetId, context);
        // The export build also starts the recorder service and recognizes through a different
        // helper. stopAIRecorder applies the same check when stopping.
        if (DisplayUtils.isExportProject()) {
            AIRecorderService.startRecording();
            AnimViewBean.getInstance(context).startRecognize(callback);
        } else {
            ImageCacheHelper.getInstance(context).startRecognize(callback);
        }
    }

    private static void pushViews(AppWidgetManager appWidgetManager, int appWidgetId, RemoteViews views) {
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Only the logo animation flag is sent; everything else in the widget is left as it is.
     */
    private static void playLogoAnimation(Context context, int appWidgetId) {
        final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.shorthand_2x1);
        views.setBoolean(R.id.shorthand_all, "playLogoAnima", true);
        AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(appWidgetId, views);
    }
}
