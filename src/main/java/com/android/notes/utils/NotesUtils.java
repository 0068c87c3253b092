/*
 * Static helpers for the notes app, grouped around a preference layer, content-provider queries,
 * dialogs and note text. Every stored setting goes through getPreferences, which returns the named
 * store from MMKVUtils. Most keys live in "notes_preferences", and others live in "note_file",
 * "sync_preferences", "alarm_preference", "permissions_preferences" and "preferences_fbe". Several
 * static fields mirror stored values (display style, sort order, network type, internet
 * permission, red dots): a -1 field is read from its store on the first get, and save methods
 * update store and field together. The folder item and folder count caches are refilled lazily and
 * dropped by refreshNotesCache. Dialog builders either return a dialog for the caller to show or
 * show it themselves.
 */
package com.android.notes.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemProperties;
import android.provider.Settings;
import android.telephony.FtTelephonyAdapter;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Pair;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.notes.NotesApplication;
import com.android.notes.NotesBaseFragment;
import com.android.notes.R;
import com.android.notes.alarm.AlarmInfo;
import com.android.notes.appwidget.RomInfo;
import com.android.notes.command.CommandQueue;
import com.android.notes.db.VivoNotesContract;
import com.android.notes.AiCreationOwner;
import com.android.notes.folder.FolderItem;
import com.android.notes.newfunction.AutoAccountSettingActivity;
import com.android.notes.newfunction.autobill.AiePrivacySwitchApi;
import com.android.notes.insertbmpplus.PartMarkers;
import com.android.notes.noteseditor.NoteInfo;
import com.android.notes.noteseditor.NotesSaveLoadHelper;
import com.android.notes.query.NotesOpenTask;
import com.android.notes.query.ResultListener;
import com.android.notes.sharedpreferences.SharedPreferencesConstant;
import com.android.notes.utils.mmkv.MMKVUtils;
import com.android.notes.vcd.VCDNotesTask;
import com.android.notes.vcd.VCDResultCallback;
import com.android.notes.vcd.VivoDataReporter;
import com.evmerel.account.base.BBKAccountManager;
import com.vivo.identifier.IdentifierManager;
import com.vivo.rxui.view.splitview.impl.SplitView;
import account.AccountLoginHelper;
import notecontent.NoteContentHelper;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.regex.Pattern;
import org.json.JSONException;
import org.json.JSONObject;

import tasks.NoteTaskManager;

public class NotesUtils {
    /**
     * The access tips dialog currently built. showAccessTipsDialog checks it to avoid showing a
     * second one, and its button handlers dismiss the dialog through this field.
     */
    public static AlertDialog accessTipsDialog = null;
    /**
     * The lock-app-list provider that isNotesLocked queries when the ROM check in RomInfo fails or
     * the ROM is the lite variant.
     */
    public static final Uri secureLockAppListUri = Uri.parse("content://com.iqoo.secure.provider.secureprovider/software_lock_app_list");
    /**
     * The lock-app-list provider that isNotesLocked queries on a supported ROM that is not the
     * lite variant.
     */
    public static final Uri secretLockAppListUri = Uri.parse("content://com.vivo.settings.secretprovider/software_lock_app_list");

    /**
     * Held weakly so the static field does not keep the dialog, and through it the activity, alive
     * after the screen goes. dismissNoteTimeDialog reads it.
     */
    private static WeakReference<AlertDialog> timeDialogRef;

    /**
     * How many times the recently-deleted dialog was counted. loadRecentlyDeleteState loads it,
     * and saveRecentlyDeleteDialogTime increments it.
     */
    private static int recentlyDeleteDialogTime = 0;
    /**
     * Set from the "recently_delete_folder" preference and by markRecentlyDeleteFolderVisited.
     * Once it is true, shouldShowRecentlyDeleteDialog returns false.
     */
    private static boolean visitedRecentlyDeleteFolder = false;
    /**
     * -1 means the stored value has not been read yet. getListDisplayStyle reads the store while
     * the field holds -1. Because the stored default is also -1, a style that was never saved is
     * read again on every call.
     */
    private static int listDisplayStyle = -1;
    /**
     * Same -1 convention as listDisplayStyle. getSortOrderClause treats -1, or any other value but
     * 0, as the time_for_top_sort ordering.
     */
    private static int listSortOrder = -1;
    /**
     * -1 means not read yet. The stored default is 0, so after the first getNetworkType the field
     * holds a real value unless -1 itself was saved.
     */
    private static int networkType = -1;
    /**
     * Refreshed from the store on every isFolderNotesDisplay call, so it never serves a stale
     * value to that getter.
     */
    private static boolean folderNotesDisplay = false;
    private static boolean serviceAgreementRedDot = false;
    private static boolean privacyPolicyRedDot = false;
    /**
     * Two on an overseas ROM and three otherwise, fixed once when the class loads, as
     * StaticUtils.isOverseasRom decides.
     */
    private static final int columnCount = StaticUtils.isOverseasRom()? 2 : 3;
    /**
     * Folder items keyed by folder id cast to int. getFolderInfoCached keeps only ids up to
     * Integer.MAX_VALUE here. refreshNotesCache clears it, and updateFolderColorCache replaces
     * single entries.
     */
    private static SparseArray<FolderItem> folderColorCache = new SparseArray<>();

    /**
     * -1 means not queried yet, or reset by resetFolderCountCache. queryFolderCount also yields -1
     * on failure, which forces a new query on the next call.
     */
    private static int folderCountCache = -1;
    /**
     * Counts reads served since the last query, so getFolderCount refreshes after five uses even
     * without a reset.
     */
    private static int folderCountUses = 0;

    /**
     * Reset to false by clearTempState.
     */
    public static boolean popupShown = false;

    /**
     * Cached value of "connect_internet_permission_tip": 1 after consent, 0 after a denial, -1
     * while unanswered or not yet read.
     */
    private static int internetPermissionTip = -1;

    /**
     * Reset to "" by clearTempState together with cachedIndex.
     */
    private static String cachedText = "";
    /**
     * Reset to -1 by clearTempState.
     */
    private static int cachedIndex = -1;

    /**
     * A SparseArray key is an int, so ids above Integer.MAX_VALUE skip the cache and hit the
     * provider on every call. Because queryFolderInfo never returns null, a cached entry stays
     * until replaced. For example, folder 3 is queried once, and later calls return the same
     * FolderItem until refreshNotesCache clears the array.
     */
    public static FolderItem getFolderInfoCached(long folderId){
        if (folderId > Integer.MAX_VALUE) {
            return queryFolderInfo(folderId);
        }
        FolderItem item = folderColorCache.get((int) folderId, null);
        if (item == null) {
            item = queryFolderInfo(folderId);
            folderColorCache.put((int) folderId, item);
            LogUtils.d("NotesUtils", "<getFolderInfoFromCache> update folder color, id: " + folderId + ", new item: " + item);
        }
        return item;
    }

    /**
     * Ids that do not fit an int are ignored, which matches getFolderInfoCached never caching
     * them. A null item stored here makes the next getFolderInfoCached query again, because a null
     * value reads as a miss.
     */
    public static void updateFolderColorCache(long folderId, FolderItem item){
        if(folderId > Integer.MAX_VALUE){
            return;
        }
        LogUtils.d("NotesUtils", "<updateFolderColorCache> update folder color, id: " + folderId + ", new item: " + item);
        folderColorCache.put((int)folderId, item);
    }

    /**
     * Single entry point for every store in this class, so a store name picks a separate key
     * space. For example, "access_tips" in "note_file" is unrelated to any key in
     * "notes_preferences".
     */
    public static SharedPreferences getPreferences(Context context, String preferenceName) {
        return MMKVUtils.getSharedPreferences(context, preferenceName);
    }

    /**
     * Uses commit, so the write blocks the calling thread until it is stored. Many later helpers
     * use apply instead, which returns at once.
     */
    public static void saveString(Context context, String key, String value) {
        SharedPreferences preferences = getPreferences(context, "notes_preferences");
        Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * The phone and PC of the last PC-session drawing, under the keys the drawing screen reads
     * ("pc_suite_last_phone_id", "pc_suite_last_pc_id").
     */
    public static void saveLastDeviceIds(Context context, String phoneId, String pcId) {
        saveString(context, "pc_suite_last_phone_id", phoneId);
        saveString(context, "pc_suite_last_pc_id", pcId);
    }

    /** The privacy agreement is to be asked for (kept until it is answered). */
    public static void setNeedShowPrivacy(boolean need) {
        saveBoolean(NotesApplication.getInstance(), "need_show_privacy", need);
    }

    /**
     * Same synchronous commit as the Context overload, for callers that already hold a store other
     * than "notes_preferences".
     */
    public static void saveString(SharedPreferences preferences, String key, String value) {
        Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Synchronous write to "notes_preferences". setPasteDialogFlag stores through it.
     */
    public static void saveInt(Context context, String key, int value) {
        SharedPreferences preferences = getPreferences(context, "notes_preferences");
        Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * Synchronous write into the given store.
     */
    public static void saveInt(SharedPreferences preferences, String key, int value) {
        Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * Synchronous write into the given store. setSelectedFolderId and the clean timestamps use it.
     */
    public static void saveLong(SharedPreferences preferences, String key, long value) {
        Editor editor = preferences.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * A null context makes this a silent no-op, so callers get no sign that nothing was stored.
     */
    public static void saveBoolean(Context context,String key,boolean ischeck){
        if(context != null) {
            SharedPreferences preferences = getPreferences(context, "notes_preferences");
            Editor editor = preferences.edit();
            editor.putBoolean(key, ischeck);
            editor.commit();
        }
    }

    /**
     * A null context does nothing. The dismiss-time and close-time helpers further down write
     * through this method.
     */
    public static void saveLong(Context context,String key,long timeStamp){
        if(context != null){
            SharedPreferences preferences = getPreferences(context, "notes_preferences");
            Editor editor = preferences.edit();
            editor.putLong(key, timeStamp);
            editor.commit();
        }
    }

    /**
     * Callers must handle two empty results: null when the key is absent and the context is set,
     * and "" when the context is null.
     */
    public static String getStringPref(Context context, String key) {
        if(context != null){
            SharedPreferences preferences = getPreferences(context, "notes_preferences");
            return preferences.getString(key, null);
        }else{
            return "";
        }
    }

    /**
     * Returns -1 for an absent key, which cannot be told apart from a stored -1. getIntPrefOrZero
     * is the variant that defaults to 0.
     */
    public static int getIntPref(Context context, String key) {
        SharedPreferences preferences = getPreferences(context, "notes_preferences");
        return preferences.getInt(key, -1);
    }

    /**
     * -1 for an absent key. isCloudSpaceTipDismissed and isLocalSpaceTipDismissed depend on this
     * default.
     */
    public static long getLongPref(Context context, String key) {
        SharedPreferences preferences = getPreferences(context, "notes_preferences");
        return preferences.getLong(key, -1);
    }

    public static long getLongPrefWithDefault(Context context, String key, long defaultValue) {
        SharedPreferences preferences = getPreferences(context, "notes_preferences");
        return preferences.getLong(key, defaultValue);
    }

    /**
     * Returns a boxed Boolean, which is never null because getBoolean yields a primitive with
     * false as default.
     */
    public static Boolean getBooleanPref(Context context, String key) {
        SharedPreferences preferences = getPreferences(context, "notes_preferences");
        return preferences.getBoolean(key, false);
    }

    /**
     * Only sort order 0 gives pinned notes first and then newest created. Any other value,
     * including -1 on a fresh install where nothing was saved, gives "time_for_top_sort DESC".
     */
    public static String getSortOrderClause() {
        String sortOrder = "is_stick_top DESC, createtime DESC";
        if (getListSortOrder(NotesApplication.getInstance()) != 0) {
            sortOrder = "time_for_top_sort DESC";
        }
        return sortOrder;
    }

    /**
     * Starts from a fifteen-zero default and returns it unchanged when reading is not allowed or
     * fails. From Android Q onward the adapter is read only with the platform signature. The lock
     * on NotesApplication.class serializes the adapter fetch with any other code that locks that
     * class.
     */
    public static String getImei2() {
        String imei = "000000000000000";
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (StaticUtils.isPlatformSignature()) {
                    synchronized (NotesApplication.class) {
                        FtTelephonyAdapter phone = FtTelephonyAdapter.getFtTelephony(NotesApplication.getInstance().getApplicationContext());
                        imei = phone.getImei(0);
                    }
                }
            } else {
                synchronized (NotesApplication.class) {
                    FtTelephonyAdapter phone = FtTelephonyAdapter.getFtTelephony(NotesApplication.getInstance().getApplicationContext());
                    imei = phone.getImei(0);
                }
            }
        } catch (Exception e) {
            // Any failure is logged and swallowed, so callers always get a string, at worst the
            // default.
            LogUtils.i("NotesUtils", "<getImei> Exception e: " + e);
            e.printStackTrace();
        }
        return imei;
    }


    /**
     * Calls the hidden SystemProperties.get(String) by reflection with one argument. defValue is
     * returned only when the reflection itself throws. An unset property yields whatever the
     * one-argument get returns.
     */
    public static String getSystemProperty(String key, String defValue) {
        String message = defValue;
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method getOptionalString = clazz.getDeclaredMethod("get", String.class);
            // get is static, so the receiver passed to invoke is ignored.
            message = (String) getOptionalString.invoke(clazz, key);
        } catch (Exception e) {
            LogUtils.d("NotesUtils", "getSystemProperties e = " + e);
        }
        return message;
    }

    /**
     * Deletes every note row matching is_default=2 AND dirty=2, one by one, through a per-row URI
     * built by appending the _id to the notes content URI. Errors are printed and swallowed, and
     * the finally block always closes the cursor.
     */
    public static void deleteTempNotes() {
        Cursor cursor = null;
        try {
            cursor = NotesApplication.getInstance().getContentResolver().query(VivoNotesContract.Note.CONTENT_URI, new String[]{"_id"},
                    "is_default=2 AND dirty=2"
                    , null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(cursor.getColumnIndex("_id"));
                    Uri uri = Uri.parse(VivoNotesContract.Note.CONTENT_URI + "/" + id);
                    NotesApplication.getInstance().getContentResolver().delete(uri, null, null);
                    LogUtils.d("NotesUtils", "---resume successfully, delete temp note---");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns null unless the context is an Activity. A non-null mAutoBillDialog is handed back as
     * is, so the caller keeps a single instance. A new dialog is built only when none is passed,
     * and it is returned unshown for the caller to show. The creation itself is reported as an
     * event.
     */
    public static AlertDialog createAutoBillDialog(final Context context, AlertDialog mAutoBillDialog) {
        if (context == null || !(context instanceof Activity)) {
            LogUtils.d("NotesUtils", "context == null && not instanceof Activity");
            return null;
        }
        if (mAutoBillDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.tips)
                    .setMessage(R.string.dialog_auto_bill_tips)
                    .setPositiveButton(R.string.smart_tips_btn, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            VivoDataReporter.reportTraceImmediateEvent(
                                    NotesApplication.getInstance().getApplicationContext(),
                                    "027|002|01|040", VivoDataReporter.PRIORITY_HIGH,
                                    null, null, false);
                            // NEW_TASK lets the settings screen start even if the captured context
                            // stops being a foreground activity.
                            Intent intent = new Intent(context, AutoAccountSettingActivity.class);
                            intent.putExtra("extra_is_auto_account_key", true);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    })
                    .setNegativeButton(R.string.dialog_del_cancle, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            VivoDataReporter.reportTraceImmediateEvent(
                                    NotesApplication.getInstance().getApplicationContext(),
                                    "027|003|01|040", VivoDataReporter.PRIORITY_HIGH,
                                    null, null, false);
                            dialog.dismiss();
                        }
                    });
            AlertDialog dialog = builder.create();
            VivoDataReporter.reportTraceImmediateEvent(
                    NotesApplication.getInstance().getApplicationContext(),
                    "027|001|02|040", VivoDataReporter.PRIORITY_HIGH,
                    null, null, false);
            return dialog;
        } else {
            return mAutoBillDialog;
        }
    }

    /**
     * Builds the daily collection task and starts its query immediately. The task is returned so
     * the caller can keep a reference to it.
     */
    public static VCDNotesTask startDailyDataCollection() {
        VCDNotesTask task = new VCDNotesTask(new VCDResultCallback() {
            @Override
            public void onParamsReady(Map<String, Map<String, String>> notesParams) {
                // The three maps come from the task under fixed keys. Only "if_bill" is checked
                // for null, so the first two are passed on as the task supplies them.
                VcdAssistantUtils.reportEvent00007(notesParams.get("paramsSwitch"));
                VcdAssistantUtils.reportEvent00003(notesParams.get("paramsDistribution"));
                Map<String, String> auto = notesParams.get("if_bill");
                if (auto != null) {
                    VcdAssistantUtils.reportEvent00020(auto);
                }
                reportTransferFinished();
                // Stores today's date and the app's version code only after a successful
                // collection. A failure leaves both unchanged.
                saveCurrentDate();
                saveVersionCode(StaticUtils.getAppVersionCode(NotesApplication.getInstance(), "com.android.notes"));
                LogUtils.d("NotesUtils", "---daily data collection success---");
            }

            @Override
            public void onFailure(int type) {
                LogUtils.d("NotesUtils", "---daily data collection FAILED!---");
            }
        });
        task.startQuery();
        return task;
    }

    /**
     * Reports the transfer state, as error code 1100, only when the app uses scoped storage.
     */
    private static void reportTransferFinished() {
        NotesApplication context = NotesApplication.getInstance();
        if (ScopedStorageUtils.isUseScopedStorage(context)) {
            VcdAssistantUtils.reportError(1100,
                    "isFinishTransferFiles: " + ScopedStorageUtils.isStorageTransferFinish(context));
        }
    }

    /**
     * Starts the open task. Both callbacks only log, so the result has no further effect here.
     */
    public static void startNotesOpenTask() {
        NotesOpenTask task = new NotesOpenTask(new ResultListener() {
            @Override
            public void onSuccess(boolean isFirstLaunch) {
                LogUtils.d("NotesUtils", "---notes open task success---");
            }

            @Override
            public void onFailure(boolean isFirstLaunch) {
                LogUtils.d("NotesUtils", "---notes open task  FAILED!---");
            }
        });
        task.startOpen();
    }

    /**
     * Runs queryLatestAlarm on AsyncTask's thread pool rather than the serial default. The result
     * is stored on the main thread in onPostExecute.
     */
    public static void updateLatestAlarm(){
        LogUtils.d("NotesUtils","---updateLatestAlarm---");
        LatestAlarmTask task = new LatestAlarmTask();
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Reads the value LatestAlarmTask last stored in "preferences_fbe". It is -1 when none was
     * stored or when no future alarm existed at that time. The date is formatted only for the log.
     */
    public static long getLatestAlarm(){
        long latest = -1;
        SharedPreferences preferences = getPreferences(NotesApplication.getInstance(), "preferences_fbe");
        latest = preferences.getLong("fbe_alarm", -1);
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String sd = sdf.format(new Date(latest));
        LogUtils.d("NotesUtils","---getLatestAlarm = " + sd);
        return latest;
    }

    /**
     * Queries in the background and writes the result on the main thread, so the preference write
     * never races with the query.
     */
    private static class LatestAlarmTask extends AsyncTask<Void,Void,Long>{

        @Override
        protected Long doInBackground(Void... params) {
            return queryLatestAlarm();
        }

        @Override
        protected void onPostExecute(Long latest) {
            super.onPostExecute(latest);
            Editor editor = getPreferences(NotesApplication.getInstance(),
                    "preferences_fbe").edit();
            editor.putLong("fbe_alarm",latest);
            editor.commit();
            SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String sd = sdf.format(new Date(latest));
            LogUtils.d("NotesUtils","---AsyncTaskGetLatestAlarm finish = " + sd);
        }
    }

    /**
     * Moves the whole check onto ThreadPoolUtils because it queries the provider.
     */
    public static void reportAlarmFailure() {
        LogUtils.d("NotesUtils", "reportAlarmFailureInfo start");
        ThreadPoolUtils.execute(()->doReportAlarmFailure());
    }

    /**
     * At most once per calendar day, finds notes whose alarm time has passed while their state is
     * still 1, and reports those not yet recorded. An (id, time) pair found in either the
     * successful or the failed list counts as recorded. The new ones are appended to the failed
     * list and reported once with their count, so later runs skip them.
     */
    private static void doReportAlarmFailure() {
        if (!needReportAlarmFailure()) {
            LogUtils.d("NotesUtils", "reportAlarmFailureInfo, do not need report");
            return;
        }
        Cursor cursor = null;
        try {
            final NotesApplication app = NotesApplication.getInstance();
            final long now = System.currentTimeMillis();
            cursor = app.getContentResolver().query(VivoNotesContract.Note.CONTENT_URI,
                    new String[]{"_id", "alarmtime"},
                    "alarmtime<? and state=? and dirty<2 AND has_passwd<2",
                    new String[]{String.valueOf(now), "1"},
                    null);
            // The daily gate was already consumed in needReportAlarmFailure, so a day with no
            // overdue rows still counts as reported.
            if (cursor == null || cursor.getCount() <= 0 || !cursor.moveToFirst()) {
                return;
            }
            /*Successful alarm list*/
            final String alarmList = getSuccessfulAlarms(app);
            List<Pair<Integer, Long>> successfulAlarms = parseAlarmList(alarmList);
            /*Failed alarm list*/
            final String failedAlarmList = getFailedAlarms(app);
            // Failed entries are merged into the same list, so both kinds exclude a row from this
            // report.
            successfulAlarms.addAll(parseAlarmList(failedAlarmList));
            final int successfulAlarmCount = successfulAlarms.size();
            final ArrayList<AlarmInfo> failedInfo = new ArrayList<AlarmInfo>();
            StringBuilder cursorInfo = new StringBuilder();
            final int idIndex = cursor.getColumnIndex("_id");
            final int alarmTimeIndex = cursor.getColumnIndex("alarmtime");
            while (!cursor.isAfterLast()) {
                final int id = cursor.getInt(idIndex);
                final long time = cursor.getLong(alarmTimeIndex);
                boolean shouldAdd = true;
                cursorInfo.append(id);
                cursorInfo.append("_");
                cursorInfo.append(time);
                cursorInfo.append(",");
                // Linear scan of every recorded pair for each row. For example, a stored "12_1700"
                // matches only the row with _id 12 and alarmtime 1700.
                if (successfulAlarmCount > 0) {
                    for (int i = 0; i < successfulAlarmCount; ++i) {
                        final Pair<Integer, Long> alarm = successfulAlarms.get(i);
                        if (alarm.first.intValue() == id && alarm.second.longValue() == time) {
                            shouldAdd = false;
                            break;
                        }
                    }
                }
                if (shouldAdd) {
                    // The row's alarm time is passed as both time arguments of AlarmInfo.
                    failedInfo.add(new AlarmInfo(id, time, time));
                }
                cursor.moveToNext();
            }
            LogUtils.d("NotesUtils", "reportAlarmFailureInfo cursorInfo=" + cursorInfo.toString());
            //save failed alarm info
            if (failedInfo.size() > 0) {
                // Appended before the report, so a failing report does not cause the same alarms
                // to be reported again tomorrow.
                saveFailedAlarms(app, failedInfo);
                StringBuilder t = new StringBuilder();
                t.append(failedInfo.size());
                t.append(" alarms failed, currentTime=");
                t.append(StaticUtils.formatDateAndTime(app, now));
                FfpmReporter.reportEvent("10065_19", 2,
                        1, "10065_19_1", 1, t.toString());
                // The prefix is added only after the report so the reported text does not carry
                // it.
                t.insert(0, "reportAlarmFailureInfo=");
                LogUtils.d("NotesUtils", t.toString());
            }
        } catch (Exception e) {
            LogUtils.e("NotesUtils", "reportAlarmFailureInfo,", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            LogUtils.d("NotesUtils", "reportAlarmFailureInfo end");
        }
    }

    /**
     * Determine if report the alarm to FFPM. (report one time every day)
     * @return true if report
     */
    private static boolean needReportAlarmFailure() {
        // The stored time defaults to 0, so the first run ever returns true. The current time is
        // written before returning true, so a second call on the same day, as
        // StaticUtils.isSameDay judges it, returns false even if the report then fails.
        final SharedPreferences pref = getPreferences(
                NotesApplication.getInstance(), "alarm_preference");
        final long lastTime = pref.getLong("last_time_of_report", 0);
        final long currentTime = System.currentTimeMillis();
        if (!StaticUtils.isSameDay(lastTime, currentTime)) {
            pref.edit().putLong("last_time_of_report", currentTime).commit();
            return true;
        }
        return false;
    }

    /**
     * Save the successful alarms
     */
    public static void saveSuccessfulAlarms(Context context, ArrayList<AlarmInfo> alarmInfo) {
        // Appends to the stored list instead of replacing it. Each entry is written as
        // getAlarmTime()_getCreateTime(), separated by commas. For example, an empty list plus two
        // infos gives "a_b,c_d". When both the stored list and alarmInfo are empty, nothing is
        // written.
        try {
            StringBuilder sb = new StringBuilder(getSuccessfulAlarms(context));
            for (AlarmInfo info : alarmInfo) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(info.getAlarmTime());
                sb.append("_");
                sb.append(info.getCreateTime());
            }
            if (sb.length() > 0) {
                LogUtils.d("NotesUtils", "saveSuccessfulAlarms " + sb.toString());
                SharedPreferences sp = getPreferences(
                        context, "alarm_preference");
                saveString(sp, "successful_alarm_list", sb.toString());
            }
        } catch (Exception e) {
            LogUtils.e("NotesUtils", "saveSuccessfulAlarms,", e);
        }
    }

    private static String getSuccessfulAlarms(Context context) {
        SharedPreferences sp = getPreferences(
                context, "alarm_preference");
        String result = sp.getString("successful_alarm_list", "");
        LogUtils.d("NotesUtils", "getSuccessfulAlarms " + result);
        return result;
    }

    /**
     * Splits on commas, then each entry on "_". Entries without exactly two parts are skipped
     * silently, and entries whose numbers fail to parse are logged and skipped. An empty string
     * splits into one empty entry and yields an empty list. "12_1700,bad,3_x" gives only (12,
     * 1700).
     */
    private static List<Pair<Integer, Long>> parseAlarmList(String alarmString) {
        ArrayList<Pair<Integer, Long>> result = new ArrayList<Pair<Integer, Long>>();
        String[] alarms = alarmString.split(",");
        for (String alarm : alarms) {
            String[] values = alarm.split("_");
            if (values.length == 2) {
                try {
                    Pair<Integer, Long> t = new Pair<Integer, Long>(
                            Integer.parseInt(values[0]), Long.parseLong(values[1]));
                    result.add(t);
                } catch (Exception e) {
                    LogUtils.e("NotesUtils", "parseAlarmList, ", e);
                }
            }
        }
        return result;
    }

    private static String getFailedAlarms(Context context) {
        SharedPreferences sp = getPreferences(context, "alarm_preference");
        String result = sp.getString("failed_alarm_list", "");
        LogUtils.d("NotesUtils", "getFailedAlarms " + result);
        return result;
    }

    /**
     * Save the failed alarms
     */
    public static void saveFailedAlarms(Context context, ArrayList<AlarmInfo> alarmInfo) {
        try {
            StringBuilder sb = new StringBuilder(getFailedAlarms(context));
            for (AlarmInfo info : alarmInfo) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(info.getAlarmTime());
                sb.append("_");
                sb.append(info.getCreateTime());
            }
            if (sb.length() > 0) {
                LogUtils.d("NotesUtils", "saveFailedAlarms " + sb.toString());
                SharedPreferences sp = getPreferences(
                        context, "alarm_preference");
                saveString(sp, "failed_alarm_list", sb.toString());
            }
        } catch (Exception e) {
            LogUtils.e("NotesUtils", "saveFailedAlarms,", e);
        }
    }

    /**
     * Sorts upcoming alarms ascending and takes the first row, which is the soonest alarm after
     * now. The result stays -1 when there is none or when the query throws.
     */
    public static long queryLatestAlarm() {
        Cursor cursor = null;
        long latestAlarm = -1;
        try {
            cursor = NotesApplication.getInstance().getContentResolver().query(VivoNotesContract.Note.CONTENT_URI,
                    new String[]{"alarmtime"},
                    "alarmtime>? AND state=1 AND dirty<2 AND has_passwd<2",
                    new String[]{String.valueOf(System.currentTimeMillis())},
                    "alarmtime ASC");
            if (cursor != null && cursor.moveToFirst()) {
                latestAlarm = cursor.getLong(cursor.getColumnIndex("alarmtime"));
            }
        } catch (Exception e) {
            LogUtils.d("NotesUtils", "---queryLatestAlarm FAILED!!!---" + e);
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        LogUtils.d("NotesUtils", "---queryLatestAlarm---latestAlarm=" + latestAlarm);
        return latestAlarm;
    }

    /**
     * Follows the same reuse-or-build rule as createAutoBillDialog and returns the dialog unshown.
     * The positive button tries the system notification settings screen first. When no activity
     * resolves that action, it opens the app's details page in system settings.
     */
    public static AlertDialog createNotificationPermissionDialog(final Context context, AlertDialog notificationAlertDialog) {
        if (context == null || !(context instanceof Activity)) {
            LogUtils.d("NotesUtils", "context == null && not instanceof Activity");
            return null;
        }
        if (notificationAlertDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.tips)
                    .setMessage(R.string.dialog_need_notification_allow)
                    .setPositiveButton(R.string.dialog_del_OK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Sets StaticUtils.flagL before leaving for settings.
                            StaticUtils.flagL = true;
                            VcdAssistantUtils.reportEvent030201();
                            Intent intent = new Intent("com.android.systemui.settings.NotificationSettings");
                            intent.putExtra("pkg", context.getPackageName());
                            intent.putExtra("uid", "com.android.notes");
                            intent.putExtra("label",
                                    context.getResources().getString(R.string.app_name));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
                                Uri localUri = Uri.parse("package:" + context.getPackageName());
                                intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", localUri);
                            }
                            context.startActivity(intent);
                        }
                    })
                    .setNegativeButton(R.string.dialog_del_cancle, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            VcdAssistantUtils.reportEvent030301();
                            // Dismisses only while the activity is neither finishing nor
                            // destroyed.
                            dismissDialogSafely(dialog, (Activity) context);
                        }
                    });
            return builder.create();
        } else {
            return notificationAlertDialog;
        }
    }

    /**
     * Uses an async apply. The value is the day string from StaticUtils.formatDateYmd, not a
     * timestamp.
     */
    public static void saveCurrentDate() {
        final SharedPreferences sp = getPreferences(NotesApplication.getInstance(), "notes_preferences");
        if (sp != null) {
            final Editor editor = sp.edit();
            final long currentTimeMillis = System.currentTimeMillis();
            final String currentDate = StaticUtils.formatDateYmd(currentTimeMillis);
            editor.putString("current_date", currentDate);
            editor.apply();
        }
    }

    public static String getCurrentDate() {
        final SharedPreferences sp = getPreferences(NotesApplication.getInstance(), "notes_preferences");
        return sp.getString("current_date", "");
    }

    /**
     * Writes the date of one day ago (86,400,000 ms back) into the same "current_date" key that
     * saveCurrentDate fills.
     */
    public static void saveYesterdayDate() {
        final SharedPreferences sp = getPreferences(NotesApplication.getInstance(), "notes_preferences");
        if (sp != null) {
            final Editor editor = sp.edit();
            final long yesterdayTimeMillis = System.currentTimeMillis() - 86400000L;
            final String yesterdayDate = StaticUtils.formatDateYmd(yesterdayTimeMillis);
            editor.putString("current_date", yesterdayDate);
            editor.apply();
        }
    }

    /**
     * Writes only when the code changed, and moves the previous code into
     * "notes_fore_version_code". For example, stored 5100 and new 5200 give fore 5100 and current
     * 5200. On the first save the fore code becomes -1.
     */
    public static void saveVersionCode(int version) {
        final int spVersion = getVersionCode();
        if (spVersion != version) {
            LogUtils.d("NotesUtils", "setVersionCode spVersion:" + spVersion + " version:" + version);
            final SharedPreferences sp = getPreferences(NotesApplication.getInstance(), "notes_preferences");
            if (sp != null) {
                final Editor editor = sp.edit();
                editor.putInt("notes_fore_version_code", spVersion);
                editor.putInt("notes_version_code", version);
                editor.apply();
            }
        }
    }

    public static int getVersionCode() {
        final SharedPreferences sp = getPreferences(NotesApplication.getInstance(), "notes_preferences");
        return sp.getInt("notes_version_code", -1);
    }

    public static int getForeVersionCode() {
        final SharedPreferences sp = getPreferences(NotesApplication.getInstance(), "notes_preferences");
        return sp.getInt("notes_fore_version_code", -1);
    }

    /** How many times the notes were opened from a list; -1 before the first time. */
    public static int getOpenTimes(Context context) {
        // Falls back to the application instance when no context is given.
        final SharedPreferences sp = getPreferences(context != null ? context : NotesApplication.getInstance(), "notes_preferences");
        return sp.getInt("notes_open_times", -1);
    }

    public static void setOpenTimes(int openTimes) {
        getPreferences(NotesApplication.getInstance(), "notes_preferences").edit()
                .putInt("notes_open_times", openTimes).apply();
    }

    /**
     * Opens the lock screen's password check for the notes (as the home does for encrypted
     * notes); its result comes back to the launcher. Without the lock screen nothing starts.
     */
    public static void startPasswordVerify(androidx.activity.result.ActivityResultLauncher<Intent> launcher) {
        if (launcher == null) {
            return;
        }
        // An explicit component in the settings package carries the app's package name. A missing
        // screen is caught and logged, so the launcher then gets no result.
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.android.settings",
                "com.vivo.settings.secret.ChooseSecretLockGeneric"));
        intent.putExtra("package_name", "com.android.notes");
        try {
            launcher.launch(intent);
        } catch (ActivityNotFoundException e) {
            LogUtils.d("NotesUtils", "startPasswordVerify: no lock screen");
        }
    }

    /**
     * Reads the "locked" column of the first row for this package. Only 1 means locked. Any
     * failure, or no row, leaves false.
     */
    public static boolean isNotesLocked() {
        boolean locked = false;
        Cursor cursor = null;
        try {
            // The provider is chosen by ROM: the secret provider on a supported, non-lite ROM, and
            // the secure provider otherwise.
            if (RomInfo.getInstance().isSupportedRom() && !RomInfo.getInstance().isFuntouchLite()) {
                cursor = NotesApplication.getInstance().getContentResolver().query(
                        secretLockAppListUri,
                        new String[]{"locked"},
                        "packagename = 'com.android.notes'",
                        null,
                        null);
            } else {
                cursor = NotesApplication.getInstance().getContentResolver().query(
                        secureLockAppListUri,
                        new String[]{"locked"},
                        "packagename = 'com.android.notes'",
                        null,
                        null);
            }
            if (cursor != null && cursor.moveToNext()) {
                int value = cursor.getInt(0);
                locked = value == 1;
                LogUtils.e("NotesUtils", "isLocked is : " + locked);
            }
        } catch (SecurityException se) {
            LogUtils.i("NotesUtils", "query com.vivo.settings.secretprovider FAILED!" + se);
            String errorStr = se.getMessage();
            errorStr.contains("com.vivo.settings.permission.SOFTWARE_LOCK_APP_LIST");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return locked;
    }

    @SuppressLint("ResourceType")
    public static AlertDialog.Builder createAgreementDialog(final Context context) {
        if (!(context instanceof Activity)) {
            LogUtils.d("NotesUtils", "context == null && not instanceof Activity");
            return null;
        }
        String serviceAgreementHint = NotesApplication.getInstance().getString(R.string.service_agreement);
        String privacyPolicyHint = NotesApplication.getInstance().getString(R.string.privacy_policy);
        String aiePrivacyHint = NotesApplication.getInstance().getString(R.string.aie_privacy_agreement);
        String mAgreementContent = NotesApplication.getInstance().getString(R.string.auto_bill_privacy_agreement,
                serviceAgreementHint, privacyPolicyHint, aiePrivacyHint);

        View view = LayoutInflater.from(context).inflate(R.layout.agreement_update_dialog, null);

        final TextView messageView = view.findViewById(R.id.agreement_update_dialog_msg);
        messageView.setText(mAgreementContent);
        messageView.setLinkTextColor(context.getResources().getColor(R.color.hiboard_privacy_set_color, null));
        messageView.setHighlightColor(context.getResources().getColor(R.color.link_text_hight_light_color, null));
        // Each hint is compiled as a regular expression, so it matches as literal text only while
        // it holds no regex metacharacters.
        Linkify.addLinks(messageView, Pattern.compile(serviceAgreementHint), "notes_user_instructions://com.android.notes/1?");
        Linkify.addLinks(messageView, Pattern.compile(privacyPolicyHint), "notes_user_instructions://com.android.notes/2?");

        // Must run before the text is copied into spannableTv, so the copy carries the
        // non-underlined URL spans.
        replaceUrlSpans(messageView);

        SpannableString spannableTv = new SpannableString(messageView.getText());

        ClickableSpan clickableSpanAgreement = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Moves the selection to 0 so the tapped link does not stay highlighted after the
                // notice opens.
                Selection.setSelection((Spannable) messageView.getText(), 0);
                widget.invalidate();
                AiePrivacySwitchApi.gotoPrivacyNotice(context);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(context.getResources().getColor(R.color.hiboard_privacy_set_color, null));
                ds.setUnderlineText(false);
            }
        };

        // Linkify added only spans, so the view's text still equals mAgreementContent and this
        // index is valid in spannableTv. The formatted content must contain aiePrivacyHint,
        // because indexOf returning -1 would give setSpan an invalid range.
        int start = mAgreementContent.indexOf(aiePrivacyHint);
        int end = start + aiePrivacyHint.length();
        spannableTv.setSpan(clickableSpanAgreement, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Without LinkMovementMethod, taps on the spans would not reach their onClick.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
        messageView.setText(spannableTv, TextView.BufferType.SPANNABLE);

        int style = R.style.NoteAlertDialog;
        // On FtOs 12 or later the style comes from StaticUtils.getAlertDialogStyle; otherwise
        // NoteAlertDialog is used.
        if (StaticUtils.isFtOs12OrLater()) {
            style = StaticUtils.getAlertDialogStyle(true);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context, style);
        builder.setTitle(R.string.dialog_auto_bill_service_agreement_update_title)
                .setView(view)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                    }
                });
        return builder;
    }

    /**
     * URL span drawn without an underline that opens its URL with ACTION_VIEW. NEW_TASK lets it
     * start from a non-activity view context, and a missing handler is only logged.
     */
    private static final class URLSpanNoUnderline extends URLSpan {
        private URLSpanNoUnderline(String url) {
            super(url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }

        /**
         * Act as Browser.
         * @param widget View that has the text with url
         */
        @Override
        public void onClick(View widget) {
            LogUtils.d("NotesUtils", "<onClick>");
            Uri uri = Uri.parse(getURL());
            Context context = widget.getContext();
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.putExtra("com.android.browser.application_id",
                    context.getPackageName());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                LogUtils.e("URLSpanNoUnderline", "Actvity was not found for intent,", e);
            }
        }
    }

    /**
     * Copies the view's text and swaps each URLSpan for a URLSpanNoUnderline over the same range
     * and URL, then sets the copy back. Text without URL spans is set back unchanged.
     */
    public static void replaceUrlSpans(TextView noticeTextview) {
        Spannable s = new SpannableString(noticeTextview.getText());
        URLSpan[] spans = s.getSpans(0, s.length(), URLSpan.class);
        for (URLSpan span : spans) {
            int start = s.getSpanStart(span);
            int end = s.getSpanEnd(span);
            s.removeSpan(span);
            span = new URLSpanNoUnderline(span.getURL());
            s.setSpan(span, start, end, 0);
        }
        noticeTextview.setText(s);
    }

    /**
     * Stores the new service agreement version and keeps the previous one.
     */
    public static void saveServiceAgreementVersion(int serviceAgreementVersion) {
        int currentVersion = getServiceAgreementVersion();
        if (currentVersion != serviceAgreementVersion) {
            final SharedPreferences sp = getPreferences(NotesApplication.getInstance(), "notes_preferences");
            if (sp != null) {
                final Editor editor = sp.edit();
                if (currentVersion == -1000) {
                    final int altVer = getForeVersionCode();
                    if (altVer > 5000
                            && altVer < 6000) {
                        currentVersion = 1000;
                    }
                }
                editor.putInt("service_agreement_and_privacy_policy_fore_version", currentVersion);
                editor.putInt("service_agreement_and_privacy_policy_version", serviceAgreementVersion);
                editor.apply();
            }
        }
    }

    public static int getServiceAgreementVersion() {
        final SharedPreferences sp = getPreferences(NotesApplication.getInstance(), "notes_preferences");
        return sp.getInt("service_agreement_and_privacy_policy_version", -1000);
    }

    /**
     * Must run before shouldShowRecentlyDeleteDialog. Until then the fields keep 0 and false,
     * which would allow the dialog.
     */
    public static void loadRecentlyDeleteState() {
        recentlyDeleteDialogTime = getIntPrefOrZero(NotesApplication.getInstance(), "recently_delete_dialog_time");
        LogUtils.d("NotesUtils", "update recently delete dialog show time: " + recentlyDeleteDialogTime);
        visitedRecentlyDeleteFolder = getPreferences(NotesApplication.getInstance(), "notes_preferences").getBoolean("recently_delete_folder", false);
        LogUtils.d("NotesUtils", "update is visit recently delete folder: " + visitedRecentlyDeleteFolder);
    }

    /**
     * True only while the folder is unvisited and the count is below 1. The first counted showing
     * therefore ends it.
     */
    public static boolean shouldShowRecentlyDeleteDialog() {
        return !visitedRecentlyDeleteFolder && recentlyDeleteDialogTime < 1;
    }

    public static void markRecentlyDeleteFolderVisited() {
        Editor editor = getPreferences(NotesApplication.getInstance(), "notes_preferences").edit();
        editor.putBoolean("recently_delete_folder", true);
        editor.apply();
        visitedRecentlyDeleteFolder = true;
    }

    /**
     * Stores the in-memory count plus one under the caller's key. loadRecentlyDeleteState reads
     * "recently_delete_dialog_time", so the count survives a restart only when that is the key
     * passed here.
     */
    public static void saveRecentlyDeleteDialogTime(Context context, String key) {
        Editor editor = getPreferences(context, "notes_preferences").edit();
        editor.putInt(key, recentlyDeleteDialogTime + 1);
        editor.apply();
        recentlyDeleteDialogTime++;
        LogUtils.d("NotesUtils", "set recently delete dialog show time: " + recentlyDeleteDialogTime);
    }

    /**
     * Counterpart of getIntPref that reads an absent key as 0 instead of -1.
     */
    public static int getIntPrefOrZero(Context context, String key) {
        SharedPreferences preferences = getPreferences(context, "notes_preferences");
        return preferences.getInt(key, 0);
    }

    /**
     * Always returns a non-null item with its id set. Name and colour are filled only when the
     * folder row exists. Folder 0 takes the localized no-group name instead of the stored name.
     * Query errors are logged and leave the item partly empty.
     */
    public static FolderItem queryFolderInfo(long folderId) {
        FolderItem folderItem = new FolderItem();
        folderItem.setId(folderId);
        Cursor cursor = null;

        try {
            cursor = NotesApplication.getInstance().getContentResolver()
                    .query(VivoNotesContract.Folder.CONTENT_URI,
                            new String[]{"folder_name", "folder_color"},
                            "_id==?",
                            new String[]{folderId + ""}, null);
            if (cursor != null && cursor.moveToFirst()) {
                folderItem.setColor(cursor.getInt(cursor.getColumnIndex("folder_color")));

                if (folderId == 0) {
                    folderItem.setName(NotesApplication.getInstance().getString(R.string.no_group));
                } else {
                    folderItem.setName(cursor.getString(cursor.getColumnIndex("folder_name")));
                }

            }
        } catch (Exception e) {
            LogUtils.i("NotesUtils", "getFolderInfo exception, " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return folderItem;
    }

    /**
     * The folder of a note; 0 (no group) when the note is not found.
     */
    public static long getFolderId(long noteId) {
        try (Cursor cursor = NotesApplication.getInstance().getContentResolver().query(
                VivoNotesContract.Note.CONTENT_URI, new String[]{VivoNotesContract.Note.FOLDERID},
                VivoNotesContract.Note.ID + "=?", new String[]{String.valueOf(noteId)}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } catch (Exception e) {
            LogUtils.i("NotesUtils", "getFolderId exception, " + e.toString());
        }
        return 0;
    }

    /**
     * Whether a note is encrypted; false when the note is not found.
     */
    public static boolean isEncryptedNote(long noteId) {
        // Any value other than 1 in the encrypted column counts as not encrypted.
        try (Cursor cursor = NotesApplication.getInstance().getContentResolver().query(
                VivoNotesContract.Note.CONTENT_URI, new String[]{VivoNotesContract.Note.IS_ENCRYPTED},
                VivoNotesContract.Note.ID + "=?", new String[]{String.valueOf(noteId)}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0) == 1;
            }
        } catch (Exception e) {
            LogUtils.i("NotesUtils", "isEncryptedNote exception, " + e.toString());
        }
        return false;
    }

    /**
     * One query serves five reads. The first call finds -1, queries, and counts use 1. Calls two
     * to five raise the count to 5. The sixth call sees 5 and queries again. A reset, or a failed
     * query that stored -1, forces a query on the next call.
     */
    public static int getFolderCount() {
        if(folderCountCache == -1 || folderCountUses >= 5){
            folderCountCache = queryFolderCount();
            folderCountUses = 0;
        }
        folderCountUses++;
        return folderCountCache;
    }

    /**
     * Only the count is dropped. The folder item cache stays until refreshNotesCache.
     */
    public static void resetFolderCountCache(){
        folderCountCache = -1;
    }

    /**
     * A note was saved: the folder counts and the cached folder items are read again on their
     * next use.
     */
    public static void refreshNotesCache() {
        resetFolderCountCache();
        folderColorCache.clear();
    }

    /**
     * Fetches every folder row with all columns and uses the row count. -1 means the query failed
     * or gave no cursor.
     */
    private static int queryFolderCount() {
        int folderCount = -1;
        Cursor cursor = null;
        try {
            cursor = NotesApplication.getInstance().getContentResolver()
                    .query(VivoNotesContract.Folder.CONTENT_URI, null, null, null, null);
            if (cursor != null) {
                folderCount = cursor.getCount();
            }
        } catch (Exception e) {
            LogUtils.i("NotesUtils", "getFolderCount exception, " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        LogUtils.i("NotesUtils", "getFolderCount folderCount: " + folderCount);
        return folderCount;
    }

    /**
     * The night array replaces the day array when StaticUtils.isNightMode is set. A position
     * outside the array yields -1.
     */
    public static int getFolderColor(int position) {
        int[] colorList = NotesApplication.getInstance().getResources().getIntArray(R.array.folderColor);
        if(StaticUtils.isNightMode){
            colorList = NotesApplication.getInstance().getResources().getIntArray(R.array.folderColor_night);
        }
        if (position >= 0 && position < colorList.length) {
            return colorList[position];
        } else {
            return -1;
        }
    }

    /**
     * A null fragment does nothing, and the callback is never called.
     */
    public static void toggleStamp(final NotesBaseFragment fragment, final ThreadPoolUtils.ResultCallback<Boolean> stampCallback) {
        if (fragment != null) {
            toggleStamp(fragment.getEditorHelper(), stampCallback);
        }
    }

    /** Marks the helper's note, or takes its mark off (the tablet editor holds the helper itself). */
    public static void toggleStamp(final NotesSaveLoadHelper editorHelper, final ThreadPoolUtils.ResultCallback<Boolean> stampCallback) {
        // Runs on a worker thread. Any non-zero stamp value counts as stamped and is flipped with
        // XOR, so stored 3 becomes 0 and 0 becomes 1. The in-memory note and the callback are
        // updated only after the provider reports at least one updated row. The callback runs on
        // that worker thread, not the main thread.
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                if ((editorHelper == null) || (editorHelper.getNoteInfo() == null)) {
                    return;
                }
                boolean isStamp = editorHelper.getNoteInfo().getStamped() != 0;
                int value = isStamp ? 1 : 0;
                int newValue = value ^ 1;
                Uri uri = editorHelper.getNoteInfo().getUri();
                if (uri != null) {
                    ContentValues cv = new ContentValues();
                    cv.put("is_stamped", newValue);
                    int updateCount = NotesApplication.getInstance().getContentResolver().update(uri, cv, null, null);
                    if (updateCount > 0) {
                        LogUtils.d("NotesUtils", "setStampOperation success, isStamp " + (newValue != 0));
                        editorHelper.getNoteInfo().setStamped(newValue);
                        if (stampCallback != null) {
                            stampCallback.onResult(newValue != 0);
                        }
                        VcdAssistantUtils.sendEventWithVarargs("013|015|01|040", true, "mark", String.valueOf(newValue != 0));
                    }
                } else {
                    LogUtils.i("NotesUtils", "setStampOperation uri is null");
                }
            }
        });
    }

    /**
     * Queries off the main thread without the folder cache. The callback gets null when the
     * fragment, its helper or its note info is missing, and it runs on the worker thread.
     */
    public static void loadFolderInfo(final NotesBaseFragment fragment, final ThreadPoolUtils.ResultCallback folderInfoCallback) {
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                FolderItem folderInfo = null;
                if (fragment != null) {
                    NotesSaveLoadHelper editorHelper = fragment.getEditorHelper();
                    long folderId = 0;
                    if ((editorHelper != null) && (editorHelper.getNoteInfo() != null)) {
                        folderId = editorHelper.getNoteInfo().getFolderId();
                        folderInfo = NotesUtils.queryFolderInfo(folderId);
                    }
                }
                if (folderInfoCallback != null) {
                    folderInfoCallback.onResult(folderInfo);
                }
            }
        });
    }

    public static boolean isStamped(NotesSaveLoadHelper editorHelper) {
        if (editorHelper != null && editorHelper.getNoteInfo() != null) {
            return editorHelper.getNoteInfo().getStamped() != 0;
        }
        return false;
    }

    /**
     * When not stamped, it returns the white variant on a special editor skin and the view icon
     * otherwise. When stamped, it returns sl_edit_stamp whatever the skin.
     */
    public static int getStampIconRes(NotesBaseFragment fragment) {
        boolean isStamped = false;
        boolean special = false;
        if (fragment != null) {
            isStamped = isStamped(fragment.getEditorHelper());
            special = SkinUtils.isSpecialSkinForEditor(fragment.getEditorHelper());
        }
        if (!isStamped) {
            return special ? R.drawable.sl_edit_not_stamp_white : R.drawable.sl_view_not_stamp;
        } else {
            return isStamped ? R.drawable.sl_edit_stamp : R.drawable.sl_view_not_stamp;
        }
    }

    /**
     * Returns early without a dialog when the activity, fragment, helper or note info is missing.
     * The dialog is shown only while the activity is alive, yet its weak reference is stored in
     * either case.
     */
    public static void showNoteTimeDialog(Activity activity, NotesBaseFragment mFragment) {
        if (activity == null) {
            return;
        }
        if (mFragment == null) {
            return;
        }
        NotesSaveLoadHelper editorHelper = mFragment.getEditorHelper();
        if ((editorHelper == null) || (editorHelper.getNoteInfo() == null)) {
            return;
        }
        View timeView = LayoutInflater.from(activity).inflate(R.layout.note_time_layout, null);
        TextView createText = timeView.findViewById(R.id.tv_note_create_time);
        TextView modifyText = timeView.findViewById(R.id.tv_note_modify_time);

        String mCreateTime = StaticUtils.formatFullDateTimeWithSeconds(activity, editorHelper.getNoteInfo().getCreateTime());
        String mModifyTime = StaticUtils.formatFullDateTimeWithSeconds(activity, editorHelper.getNoteInfo().getModifyTime());
        createText.setText(mCreateTime);
        modifyText.setText(mModifyTime);
        AlertDialog show = new AlertDialog.Builder(activity).setTitle(R.string.string_time)
                .setView(timeView)
                .setPositiveButton(R.string.got_it, null)
                .create();

        if (show != null && !show.isShowing() && !activity.isFinishing() && !activity.isDestroyed()) {
            show.setCanceledOnTouchOutside(true);
            show.show();
        }

        timeDialogRef = new WeakReference<>(show);
    }

    /**
     * Dismisses only a dialog that is still referenced and showing.
     */
    public static void dismissNoteTimeDialog() {
        if (timeDialogRef != null) {
            AlertDialog dialog = timeDialogRef.get();
            if ((dialog != null) && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Skips the write when the style equals the cached field, so repeated saves of the same value
     * cost nothing.
     */
    public static void saveListDisplayStyle(Context context, int style) {
        if(style != listDisplayStyle) {
            Editor editor = getPreferences(context, "notes_preferences").edit();
            editor.putInt("list_display_style", style);
            editor.apply();
            listDisplayStyle = style;
            LogUtils.d("NotesUtils", "set display style: " + listDisplayStyle);
        }
    }

    /**
     * Same write-on-change rule as saveListDisplayStyle, under "network_type".
     */
    public static void saveNetworkType(Context context, int type) {
        if(type != networkType) {
            Editor editor = getPreferences(context, "notes_preferences").edit();
            editor.putInt("network_type", type);
            editor.apply();
            networkType = type;
            LogUtils.d("NotesUtils", "set network style: " + networkType);
        }
    }

    /**
     * Reads the store only while the field is -1. The stored default is 0.
     */
    public static int getNetworkType(Context context) {
        if (networkType == -1) {
            networkType = getPreferences(context, "notes_preferences").getInt("network_type",
                    0);
            LogUtils.d("NotesUtils", "getNetWorkTypeInt: " + networkType);
        }
        return networkType;
    }

    public static int getListDisplayStyle(Context context) {
        if (listDisplayStyle == -1) {
            listDisplayStyle = getPreferences(context, "notes_preferences").getInt("list_display_style", -1);
            LogUtils.d("NotesUtils", "getListDisplayStyleInt: " + listDisplayStyle);
        }
        return listDisplayStyle;
    }

    /**
     * The field is set before the async apply, so in-process readers of the field see the new
     * value at once.
     */
    public static void saveFolderNotesDisplay(Context context, Boolean bol) {
        Editor editor = getPreferences(context, "notes_preferences").edit();
        editor.putBoolean("setting_folder_notes_display", bol);
        folderNotesDisplay = bol;
        editor.apply();
    }

    /**
     * Re-reads the store on every call and refreshes the field.
     */
    public static boolean isFolderNotesDisplay(Context context) {
        folderNotesDisplay = getPreferences(context, "notes_preferences")
                .getBoolean("setting_folder_notes_display", false);
        return folderNotesDisplay;
    }

    /**
     * Write-on-change into "list_sort_order". getSortOrderClause sees the new value at once
     * through the field.
     */
    public static void saveListSortOrder(Context context, int sortOrder) {
        if (sortOrder != listSortOrder) {
            Editor editor = getPreferences(context, "notes_preferences").edit();
            editor.putInt("list_sort_order", sortOrder);
            editor.apply();
            listSortOrder = sortOrder;
            LogUtils.d("NotesUtils", "set list sort order: " + listSortOrder);
        }
    }

    public static int getListSortOrder(Context context) {
        if (listSortOrder == -1) {
            listSortOrder = getPreferences(context, "notes_preferences").getInt("list_sort_order", -1);
            LogUtils.d("NotesUtils", "getListSortOrderInt: " + listSortOrder);
        }
        return listSortOrder;
    }

    public static String getIdSortOrder() {
        return "_id ASC";
    }

    /**
     * Returns "" when IdentifierManager reports no support. getVaid, getAaid and getGuid follow
     * the same rule.
     */
    public static String getOaid(Context context) {
        String oaid = "";
        if (IdentifierManager.isSupported(context)) {
            oaid = IdentifierManager.getOAID(context);
        }
        return oaid;
    }

    public static String getVaid(Context context) {
        String vaid = "";
        if (IdentifierManager.isSupported(context)) {
            vaid = IdentifierManager.getVAID(context);
        }
        return vaid;
    }

    public static String getAaid(Context context) {
        String aaid = "";
        if (IdentifierManager.isSupported(context)) {
            aaid = IdentifierManager.getAAID(context);
        }
        return aaid;
    }

    public static String getGuid(Context context) {
        String guid = "";
        if (IdentifierManager.isSupported(context)) {
            guid = IdentifierManager.getGUID(context);
        }
        return guid;
    }

    /** The open id of the signed-in account (the user_openid of its folders), "" without one. */
    public static String getUserOpenId(Context context) {
        String openId = AccountLoginHelper.getInstance().getOpenId();
        return openId == null ? "" : openId;
    }

    /**
     * True only on a non-overseas ROM while the internet permission is unanswered (-1). A true
     * result also sets showAccessTips, which stays set until the positive button of
     * showAccessTipsDialog clears it.
     */
    public static boolean shouldPopupAccessTips(Context context) {
        boolean shouldPopupAccessTipsDialog = false;
        if (!StaticUtils.isOverseasRom() && (getInternetPermission(context) == -1)){
            shouldPopupAccessTipsDialog = true;
        }
        if(shouldPopupAccessTipsDialog){
            showAccessTips = true;
        }
        LogUtils.d("NotesUtils", "<determineIfPopupAccessTipsDialog> : " + shouldPopupAccessTipsDialog);
        return shouldPopupAccessTipsDialog;
    }

    /**
     * Checks the "ro.product.customize.bbk" system property for "TW" and the "access_tips" flag in
     * "note_file", which defaults to true. Like shouldPopupAccessTips, a true result sets
     * showAccessTips.
     */
    public static boolean shouldPopupAccessTwTips(Context context) {
        boolean shouldPopup = false;
        SharedPreferences preferences = getPreferences(context,
                "note_file");
        if ("TW".equals(SystemProperties.get("ro.product.customize.bbk",
                "unknown")) && preferences.getBoolean(
                "access_tips", true)) {
            shouldPopup = true;
        }
        if(shouldPopup){
            showAccessTips = true;
        }
        LogUtils.d("NotesUtils", "determineIfPopupAccessTWTipsDialog : " + shouldPopup);
        return shouldPopup;
    }

    /**
     * False on an overseas ROM or while the answer is unanswered (-1). A stored 0, a denial,
     * counts as already shown.
     */
    public static boolean isInternetAccessTipShown(Context context) {
        boolean isAlready = true;
        if (StaticUtils.isOverseasRom() || (getInternetPermission(context) == -1)){
            isAlready = false;
        }
        LogUtils.d("NotesUtils", "<isAlreadyPopUpInternetAccessTip> : " + isAlready);
        return isAlready;
    }

    /**
     * Records consent: marks the tips answered, stores the re-pop offset, sets the permission to
     * 1, sets StaticUtils.defaultTrue, and only then calls VivoDataReporter.init2. The reporter is
     * therefore initialized after the permission is stored.
     */
    public static void editAccessTipsPrefs(Context context) {
        LogUtils.d("NotesUtils", "<editAccessTipsDialogSharedPreferences>");
        Editor editor = getPreferences(context, "note_file").edit();
        editor.putBoolean("access_tips", false);
        editor.putInt("repop_tips", SharedPreferencesConstant.requestCodeOffset);
        editor.apply();
        setInternetPermission(context, 1);
        StaticUtils.defaultTrue = true;
        VivoDataReporter.init2(context);
    }

    /**
     * Stores 0, which keeps isInternetPermissionGranted false but makes isInternetAccessTipShown
     * true on a non-overseas ROM.
     */
    public static void denyInternetPermissionPrefs(Context context) {
        LogUtils.d("NotesUtils", "<editDenyInternetPermissionDialogSP>");
        setInternetPermission(context, 0);
    }

    /**
     * When no permission value is stored, it is derived from the older "access_tips" flag: false
     * means answered and gives 1, while true or absent gives -1. Only 1 is actually written,
     * because setInternetPermission skips -1 while the field is still -1. For example, an install
     * with access_tips false gets 1 stored on its first read.
     */
    private static int getInternetPermission(Context context) {
        if(internetPermissionTip == -1) {
            SharedPreferences preferences = getPreferences(context,
                    "note_file");
            int mInternetPermission = preferences.getInt("connect_internet_permission_tip", -1);
            if (mInternetPermission < 0) {
                int llPara = getPreferences(context, "note_file").getBoolean(
                        "access_tips", true) ? -1 : 1;
                mInternetPermission = llPara;
                if (llPara == 1) {
                    setInternetPermission(context, llPara);
                } else if (llPara == -1) {
                    setInternetPermission(context, llPara);
                }
            }
            internetPermissionTip = mInternetPermission;
        }
        LogUtils.d("NotesUtils", "<getInternetPermission> mInternetPermission: " + internetPermissionTip);
        return internetPermissionTip;
    }

    /**
     * Writes and updates the field only when the value changes.
     */
    private static void setInternetPermission(Context context, int feedbackText) {
        LogUtils.d("NotesUtils", "<setInternetPermissionSP> internetPermission: " + feedbackText);
        if(internetPermissionTip != feedbackText) {
            Editor editor = getPreferences(context, "note_file").edit();
            editor.putInt("connect_internet_permission_tip", feedbackText);
            editor.apply();
            internetPermissionTip = feedbackText;
        }
    }

    /**
     * An overseas ROM counts as granted without asking. Otherwise only a stored 1 counts.
     */
    public static boolean isInternetPermissionGranted(Context context) {
        return StaticUtils.isOverseasRom() || (getInternetPermission(context) == 1);
    }

    /**
     * Counts non-deleted, non-password rows with is_default=3. There is no catch, so a query
     * exception reaches the caller after the cursor is closed.
     */
    public static int getHiboardNoteCount() {
        int count = 0;
        Cursor cursor = null;
        try {
            cursor = NotesApplication.getInstance().getContentResolver().query(
                    VivoNotesContract.Note.CONTENT_URI,
                    new String[]{"is_default"},
                    "dirty<2 AND has_passwd<2 AND is_default=3", null, null);
            if (cursor != null) {
                count = cursor.getCount();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        LogUtils.d("NotesUtils", "<getHiboardNoteCount> count=" + count);
        return count;
    }

    /**
     * Starts from true, so a failing query (for example a missing or forbidden provider) reports
     * the card as added. Only a null cursor or zero rows of type "10" give false.
     */
    public static boolean isHiboardNotesCardAdded() {
        boolean isAdded = true;
        Cursor cursor = null;
        try {
            cursor = NotesApplication.getInstance().getContentResolver().query(
                    Uri.parse("content://com.vivo.hiboard/cards"),
                    new String[]{"_id"},
                    "type=?",
                    new String[]{"10"}, null);

            if (cursor == null || cursor.getCount() <= 0) {
                isAdded = false;
            }
        } catch (Exception e) {
            LogUtils.i("NotesUtils", "<isHiboardNotesCardAdded> FAILED!!!" + e);
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        LogUtils.d("NotesUtils", "<isHiboardNotesCardAdded> isAdded=" + isAdded);
        return isAdded;
    }

    /**
     * The activity must be non-null, since it is dereferenced whenever the dialog is.
     */
    private static void dismissDialogSafely(DialogInterface dialog, Activity activity) {
        if (dialog != null && !activity.isFinishing() && !activity.isDestroyed()) {
            dialog.dismiss();
        }
    }

    private static boolean stateFlag = false;
    public static void setStateFlag(boolean state) {
        stateFlag = state;
    }

    /**
     * The field is set before the async apply, for in-process readers.
     */
    public static void saveServiceAgreementRedDot(Context context, Boolean bol) {
        Editor editor = getPreferences(context, "notes_preferences").edit();
        editor.putBoolean("service_agreement_red_dot", bol);
        serviceAgreementRedDot = bol;
        editor.apply();
    }

    /**
     * Re-reads the store on every call and refreshes the field.
     */
    public static boolean isServiceAgreementRedDot(Context context) {
        serviceAgreementRedDot = getPreferences(context, "notes_preferences")
                .getBoolean("service_agreement_red_dot", false);
        return serviceAgreementRedDot;
    }

    /**
     * Same pattern as saveServiceAgreementRedDot, for the privacy policy dot.
     */
    public static void savePrivacyPolicyRedDot(Context context, Boolean bol) {
        Editor editor = getPreferences(context, "notes_preferences").edit();
        editor.putBoolean("privacy_policy_red_dot", bol);
        privacyPolicyRedDot = bol;
        editor.apply();
    }

    public static boolean isPrivacyPolicyRedDot(Context context) {
        privacyPolicyRedDot = getPreferences(context, "notes_preferences")
                .getBoolean("privacy_policy_red_dot", false);
        return privacyPolicyRedDot;
    }

    /**
     * Lives in "permissions_preferences", apart from the main store. showAccessTipsDialog sets it
     * to true.
     */
    public static void saveNewUsers(Context context, boolean bol) {
        Editor editor = getPreferences(context, "permissions_preferences").edit();
        editor.putBoolean("new_users", bol);
        editor.apply();
    }

    public static boolean isNewUsers(Context context) {
        return getPreferences(context, "permissions_preferences").getBoolean("new_users", false);
    }

    public static void saveMicrophonePermission(Context context, boolean bol) {
        Editor editor = getPreferences(context, "permissions_preferences").edit();
        editor.putBoolean("permissions_microphone", bol);
        editor.apply();
    }

    /**
     * Defaults to true when never saved.
     */
    public static boolean isMicrophonePermission(Context context) {
        return getPreferences(context, "permissions_preferences").getBoolean("permissions_microphone", true);
    }

    /** Records the user's agreement as the first-run agreement screen does (full mode). */
    public static void agreePrivacy(Context context) {
        // Same order of steps as the agree button of requestPrivacyAuth, but without a callback.
        setAgreementAccepted(context, true);
        setAgreementConfirmed(context, true);
        onAgreementAccepted(context);
        setAgreementState(context, PrivacyUtils.AuthState.FULL_MODE.getValue());
    }

    /** Whether documents sync with the cloud as well as notes. */
    public static boolean isDocumentSyncOpen() {
        return getPreferences(NotesApplication.getInstance(), "sync_preferences").getBoolean("document_sync_open", false);
    }

    public static void setDocumentSyncOpen(boolean open) {
        getPreferences(NotesApplication.getInstance(), "sync_preferences").edit().putBoolean("document_sync_open", open).apply();
    }

    /** When the cloud space tips card was last closed (the history screen's storage tip shares it). */
    public static long getTipsCloseTime(Context context) {
        return getLongPref(context, "cloud_space_tip_dismiss_time");
    }

    /**
     * Writes the same key as saveCloudSpaceTipDismissTime, so isCloudSpaceTipDismissed counts this
     * time too.
     */
    public static void setTipsCloseTime(long time) {
        saveLong(NotesApplication.getInstance(), "cloud_space_tip_dismiss_time", time);
    }

    /** Tells the home screen the sync switch changed. */
    public static void saveCloudSyncSwitch(boolean open) {
        if (open) {
            CloudSyncHelper.onSyncOpened(NotesApplication.getInstance());
        } else {
            CloudSyncHelper.onSyncClosed(NotesApplication.getInstance());
        }
    }

    /** The word count switch of the settings page. */
    public static boolean isCountWordEnabled() {
        // Uses AppContextHolder's context rather than NotesApplication for this key.
        return getPreferences(AppContextHolder.getContext(), "notes_preferences").getBoolean("count_word_switch", false);
    }

    public static void setCountWordEnabled(boolean enabled) {
        getPreferences(AppContextHolder.getContext(), "notes_preferences").edit().putBoolean("count_word_switch", enabled).apply();
    }

    public static boolean isHideCompletedTodo(Context context) {
        return getPreferences(context, "notes_preferences").getBoolean("hide_completed_todo", false);
    }

    public static void setHideCompletedTodo(boolean hide) {
        getPreferences(AppContextHolder.getContext(), "notes_preferences").edit().putBoolean("hide_completed_todo", hide).apply();
    }

    /** How encrypted notes show in the list (the values of the settings page's choice); -1 until one is stored. */
    public static int getEncryptedNotesShowSetting(Context context) {
        return getPreferences(context, "notes_preferences").getInt("encrypted_notes_show", -1);
    }

    public static void setEncryptedNotesShowSetting(Context context, int setting) {
        getPreferences(context, "notes_preferences").edit().putInt("encrypted_notes_show", setting).apply();
    }

    /** Notes can be added to the favourites app when that app is installed. */
    public static boolean isCollectSupported(Context context) {
        return ActivityPermissionUtils.isPackageInstalled(context, "com.vivo.favorite");
    }

    /** Going online over mobile data asks the user first, until the user agrees once. */
    public static boolean needShowConfirmDialog(Activity activity) {
        // Asks only on mobile data and only until "mobile_network_confirmed" is stored. Other
        // network types never ask.
        return NetworkUtils.getNetworkType() == android.net.ConnectivityManager.TYPE_MOBILE
                && !getPreferences(activity, "notes_preferences").getBoolean("mobile_network_confirmed", false);
    }

    /**
     * Shows the dialog at once. Agreeing stores the confirmation before calling confirm, so the
     * confirm listener already sees needShowConfirmDialog as false. The cancel listener is passed
     * through unchanged.
     */
    public static void showConfirmDialog(Activity activity, DialogInterface.OnClickListener confirm,
            DialogInterface.OnClickListener cancel) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.mobile_network_confirm)
                .setPositiveButton(R.string.dialog_agree_button, (dialog, which) -> {
                    getPreferences(activity, "notes_preferences").edit().putBoolean("mobile_network_confirmed", true).apply();
                    if (confirm != null) {
                        confirm.onClick(dialog, which);
                    }
                })
                .setNegativeButton(R.string.cancel, cancel)
                .show();
    }

    /** A settings list takes the page margin of the responsive grid as its indent. */
    public static void applyRecyclerViewIndent(com.torviria.widget.recyclerview.VRecyclerView recyclerView) {
        recyclerView.setGridIndent(true);
    }

    public static void saveLocationPermission(Context context, boolean bol) {
        Editor editor = getPreferences(context, "permissions_preferences").edit();
        editor.putBoolean("permissions_location", bol);
        editor.apply();
    }

    public static boolean isLocationPermission(Context context) {
        return getPreferences(context, "permissions_preferences").getBoolean("permissions_location", true);
    }

    public static boolean showAccessTips = false;

    /**
     * Returns at once when a tips dialog is already showing or no activity is given. Otherwise it
     * marks both red dots and the new-user flag before showing. The message text depends on the
     * SDK level and on AllowUtils.allowScanner2. The dialog cannot be cancelled, so one of its two
     * buttons must answer it.
     */
    public static void showAccessTipsDialog(final Activity activity) {
        LogUtils.d("NotesUtils", "---showAccessTipsDialog---");
        if (accessTipsDialog != null && accessTipsDialog.isShowing() || activity == null) {
            return;
        }
        saveServiceAgreementRedDot(NotesApplication.getInstance().getApplicationContext(), true);
        savePrivacyPolicyRedDot(NotesApplication.getInstance().getApplicationContext(), true);
        saveNewUsers(NotesApplication.getInstance().getApplicationContext(), true);

        // Inflated from the application context rather than the activity.
        View view = LayoutInflater.from(NotesApplication.getInstance().getApplicationContext())
                .inflate(R.layout.dialog_first_network_permission_layout, null);

        TextView access_tips_dialog_msg = view.findViewById(R.id.access_tips_dialog_msg);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            access_tips_dialog_msg.setText(AllowUtils.allowScanner2() ? R.string.dialog_network_storage_content_describe :
                    R.string.dialog_network_storage_content_describe_no_scan);
        }else {
            access_tips_dialog_msg.setText(AllowUtils.allowScanner2() ? R.string.first_dialog_content_describe_with_scan :
                    R.string.first_dialog_content_describe_no_scan);
        }

        TextView access_tips_dialog_tip = view.findViewById(R.id.access_tips_dialog_tip);
        String serviceAgreementHint = NotesApplication.getInstance().getString(R.string.notes_service_agreement_title);
        String privacyPolicyHint = NotesApplication.getInstance().getString(R.string.notes_privacy_policy_title);
        String mAgreementContent = NotesApplication.getInstance().getString(R.string.note_network_instructions_dialog_tips_new,
                serviceAgreementHint, privacyPolicyHint);
        access_tips_dialog_tip.setText(mAgreementContent);
        access_tips_dialog_tip.setLinkTextColor(NotesApplication.getInstance().getResources().getColor(R.color.dialog_tip_link_text_color, null));
        access_tips_dialog_tip.setHighlightColor(NotesApplication.getInstance().getResources().getColor(R.color.link_text_hight_light_color, null));
        Linkify.addLinks(access_tips_dialog_tip, Pattern.compile(serviceAgreementHint), "notes_user_instructions://com.android.notes/1?");
        Linkify.addLinks(access_tips_dialog_tip, Pattern.compile(privacyPolicyHint), "notes_user_instructions://com.android.notes/2?");

        replaceUrlSpans(access_tips_dialog_tip);


        int style = R.style.NoteAlertDialog;
        if (StaticUtils.isFtOs12OrLater()) {
            style = StaticUtils.getAlertDialogStyle(true);
        }

        String negativeButtonString = NotesApplication.getInstance().getResources().getString(R.string.dialog_exit);
        // From Android Q onward the negative button reads "cancel"; below that it reads "exit".
        // Both finish the activity.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            negativeButtonString = NotesApplication.getInstance().getResources().getString(R.string.dialog_cancle);
        }

        accessTipsDialog = new AlertDialog.Builder(activity, style)
                .setTitle(R.string.app_name)
                .setView(view)
                .setPositiveButton(R.string.dialog_agree_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LogUtils.d("NotesUtils", "Tips Positive");
                        // Consent is stored before the dialog closes, so the runtime permission
                        // request below runs with the internet permission already at 1.
                        NotesUtils.editAccessTipsPrefs(NotesApplication.getInstance().getApplicationContext());

                        accessTipsDialog.dismiss();
                        NotesUtils.showAccessTips = false;
                        BillUtils.setBillMigrationTipShow(NotesApplication.getInstance(), true);
                        PermissionUtils.requestRunningPermission(activity);
                    }
                })
                .setNegativeButton(negativeButtonString, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LogUtils.d("NotesUtils", "Tips Negative");
                        accessTipsDialog.dismiss();
                        // Declining closes the screen, so the app is not used without an answer.
                        activity.finish();
                    }
                })
                .create();
        accessTipsDialog.setCancelable(false);
        StaticUtils.showDialogSafely(activity, accessTipsDialog);
        // Hide the title divider of the dialog
        try {
            // The divider id is looked up in the platform package by name. If it is missing, the
            // lookup or findViewById leads to an exception, which is caught and logged.
            final int titleDividerId = accessTipsDialog.getContext().getResources()
                    .getIdentifier("titleDivider","id","android");
            accessTipsDialog.getWindow().getDecorView().findViewById(titleDividerId).setVisibility(View.GONE);
        } catch (Exception e) {
            LogUtils.e("NotesUtils", "Exception", e);
        }
    }

    /**
     * The view's layout params must be RelativeLayout.LayoutParams, or the cast throws. The height
     * becomes the immersive status-bar height.
     */
    public static void adjustGroupHeight(ViewGroup groupView, Activity activity) {
        int statusHeight = ImmersiveHelper.getImmersiveHeight(activity);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) groupView.getLayoutParams();
        params.height = statusHeight;
        groupView.setLayoutParams(params);
    }

    /**
     * The params must be FrameLayout.LayoutParams. The height is 155 dp, or 100 dp in multi-window
     * mode, converted to pixels.
     */
    public static void adjustViewHeight(View view, Activity activity) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        int heightDp = 155;
        if (StaticUtils.isInMultiWindowMode(activity)) {
            heightDp = 100;
        }
        params.height = StaticUtils.dipToPx(NotesApplication.getInstance().getApplicationContext(), heightDp);
        view.setLayoutParams(params);
    }

    public static void saveShowNotesDescribe(Context context, boolean bol) {
        Editor editor = getPreferences(context, "notes_preferences").edit();
        editor.putBoolean("sp_show_notes_describe", bol);
        editor.apply();
    }

    public static boolean isShowNotesDescribe(Context context) {
        // Defaults to true, so the description shows until it is saved as false.
        return getPreferences(context, "notes_preferences").getBoolean("sp_show_notes_describe", true);
    }

    public static boolean isEasySharePcSharing(Context context) {
        // Only a stored 1 counts as sharing. An absent setting reads as -1.
        int type = Settings.System.getInt(context.getContentResolver(), "easy_share_pc_sharing", -1);
        if (type == 1) {
            return true;
        }
        return false;
    }

    public static void saveShowCalendarPermissionTip(Context context, boolean bol) {
        Editor editor = getPreferences(context, "notes_preferences").edit();
        editor.putBoolean("sp_show_calendar_permission_tip", bol);
        editor.apply();
    }

    public static boolean isShowCalendarPermissionTip(Context context) {
        // Defaults to true until it is saved as false.
        return getPreferences(context, "notes_preferences").getBoolean("sp_show_calendar_permission_tip", true);
    }

    /** The user closed the documents list's banner; it stays hidden from then on. */
    public static void closeDocumentBanner(Context context) {
        getPreferences(context, "notes_preferences").edit().putBoolean("sp_document_banner_closed", true).apply();
    }

    public static boolean isDocumentBannerClosed(Context context) {
        return getPreferences(context, "notes_preferences").getBoolean("sp_document_banner_closed", false);
    }

    /** Whether the documents list shows its banner: until the user closes it. */
    public static boolean isBannerShown(Context context) {
        return !isDocumentBannerClosed(context);
    }

    /** A tab's title names its part (with no count) in its expanded two-pane layout. */
    public static boolean isSplitTitle(Activity activity, boolean expanded) {
        // False whenever expanded is false, without asking ScreenUtils.
        return expanded && ScreenUtils.isSplitLayout(activity);
    }

    /** The app's lists let their refresh layouts do the pulling, so they show no edge glow. */
    public static void applyRecyclerViewConfig(androidx.recyclerview.widget.RecyclerView recyclerView) {
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    /** A page lays out in one pane unless the large-screen (split) mode is on. */
    public static boolean isSinglePaneMode(Activity activity, boolean largeScreenMode) {
        // The activity is not consulted; the result depends only on largeScreenMode.
        return !largeScreenMode;
    }

    /** A page's common layout lets go of its pagers when the page's view goes. */
    public static void releaseCoordinator(com.torviria.widget.commonlayout.VCommonLayoutCoordinator coordinator) {
        // Null-safe, so it may run after the coordinator was never created.
        if (coordinator != null) {
            coordinator.removeAllPager();
        }
    }

    /** A list's refresh layout drops its refresh state when the list's view goes. */
    public static void resetRefreshLayout(com.android.notes.widget.BaseNestedScrollRefreshLoadMoreLayout layout) {
        if (layout != null) {
            layout.H(false);
        }
    }

    /**
     * Checks whether text ends exactly at start, comparing the range [start - len, start). For
     * example, with "ab- x", start 4 and text "- ", it compares characters 2 and 3 and returns
     * true. A range that begins before 0 or runs past the end gives false.
     */
    public static boolean endsWithText(Editable editable, int start, String text) {
        int len = text.length();
        start = start - len;
        if (start >= 0 && (start + len) <= editable.toString().length()) {
            if (text.equals(editable.toString().substring(start, start + len))) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Checks the range [start, start + len). For example, "ab- x" with start 2 and "- " is true. A
     * negative start or a range past the end gives false.
     */
    public static boolean startsWithText(Editable editable, int start, String text) {
        int end = text.length() + start;
        if (start >= 0 && end <= editable.toString().length()) {
            if (text.equals(editable.toString().substring(start, end))) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Adds a newline only when the text does not already end with one, then moves the selection to
     * position. The insert is bracketed by flagSuspend and flagResume pushed onto CommandQueue's
     * flag stack. Empty or null text does nothing, and exceptions are logged.
     */
    public static void appendLineBreak(EditText mContent, int position) {
        if (mContent == null || mContent.getText() == null
                || mContent.getText().length() == 0) {
            return;
        }
        try {
            String lastCharacter = mContent.getText().toString().substring(
                    mContent.getText().length() - 1);

            if (!"\n".equals(lastCharacter)) {
                CommandQueue.getInstance().updateFlagStack(CommandQueue.flagSuspend);
                mContent.getEditableText().insert(mContent.getText().length(), "\n");
                mContent.setSelection(position);
                CommandQueue.getInstance().updateFlagStack(CommandQueue.flagResume);
            }
        } catch (Exception e) {
            LogUtils.e("NotesUtils", "append linebreak failed ", e);
        }
    }

    /**
     * Whether work posted for a view may still touch it: false for no context or for an activity
     * that is finishing or destroyed.
     */
    public static boolean isSupportedContext(Context context) {
        // Unwraps ContextWrapper layers until it reaches an Activity, a null base or a wrapper
        // that returns itself. For example, a theme wrapper around an activity resolves to that
        // activity, whose state is then checked. Any other non-null context counts as supported.
        while (context instanceof android.content.ContextWrapper && !(context instanceof Activity)) {
            Context base = ((android.content.ContextWrapper) context).getBaseContext();
            if (base == null || base == context) {
                break;
            }
            context = base;
        }
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return true;
    }

    /** The summary of a note: its title, else the first line of its text that is not blank. */
    public static String buildSummary(String plainText, String title) {
        // A non-blank title wins, trimmed. Otherwise the first non-blank line is used. For
        // example, title "  " with text "\n  \nHello \nWorld" gives "Hello". Null or all-blank
        // text gives "".
        if (title != null && !title.trim().isEmpty()) {
            return title.trim();
        }
        if (plainText == null) {
            return "";
        }
        for (String line : plainText.split("\n")) {
            if (!line.trim().isEmpty()) {
                return line.trim();
            }
        }
        return "";
    }

    /** An empty summary names the kind of note the content holds (record, picture, table). */
    public static String completeSummary(String summary, String content) {
        // A non-empty summary is kept. With null content, a null summary becomes "". Only an empty
        // summary with content gets the type label from StaticUtils.
        if (!TextUtils.isEmpty(summary) || content == null) {
            return summary == null ? "" : summary;
        }
        return StaticUtils.getNoteTypeLabel(NotesApplication.getInstance(), content, false);
    }

    /**
     * The text of a note's content without its parts (pictures, locations, audio, video,
     * documents, dividers). The title is kept apart: it is not part of this text.
     */
    public static String buildNoContentText(String content, String title) {
        if (content == null) {
            return "";
        }
        // Part markers are stripped first. The six patterns then run in array order over the
        // result, each removing all its matches.
        String text = PartMarkers.stripParts(content);
        Pattern[] parts = {NoteInfo.IMG_PATTERN, NoteInfo.LOCATION_PATTERN, NoteInfo.PATTERN_AUDIO,
                NoteInfo.PATTERN_VIDEO, NoteInfo.PATTERN_DOC, NoteInfo.DIVIDER_PATTERN};
        for (Pattern part : parts) {
            text = part.matcher(text).replaceAll("");
        }
        return text;
    }

    /**
     * The text without the editor's tags (check marks, record, table and normal-text markers),
     * as content_no_tag keeps it for search. When that leaves no text but the xhtml has some,
     * the xhtml's plain text stands for it.
     */
    public static String buildNoTagContent(String text, String xhtmlContent) {
        // The markers are joined into one regex alternation. NoteInfo's bullet and circle
        // characters are inserted unquoted, as regex text, and the four escaped characters are
        // removed only together with their adjacent space. Null text starts as "". When what
        // remains is blank and the xhtml is non-empty, the first element of
        // NoteContentHelper.parseContent replaces it.
        String result = text == null ? "" : text.replaceAll("_TAG_OF_NORMAL_|__RECORD__|__END_OF_CONTENT__|"
                + NoteInfo.BULLET_CHAR + "|" + NoteInfo.CIRCLE_CHAR + "| \u25b6|\u25c0 | \u2a3c|\u2a3d ", "");
        if (result.trim().isEmpty() && !TextUtils.isEmpty(xhtmlContent)) {
            result = NoteContentHelper.parseContent(xhtmlContent).first;
        }
        return result;
    }

    /** The colour key of the last to-dos created, so the next ones take the following colour. */
    public static String getLastColorKey() {
        // "" until saveTodoColorKey has stored a key.
        return getPreferences(NotesApplication.getInstance(), "notes_preferences")
                .getString("last_todo_color_key", "");
    }

    public static void saveTodoColorKey(String colorKey) {
        getPreferences(NotesApplication.getInstance(), "notes_preferences").edit()
                .putString("last_todo_color_key", colorKey).apply();
    }

    /**
     * Whether the app's main launcher entry is enabled; when it is disabled the app starts through
     * its alias.
     */
    public static boolean isMainEntryEnabled(Context context) {
        // A null context is treated as enabled. Only the two disabled states count as disabled, so
        // the default state counts as enabled.
        if (context == null) {
            return true;
        }
        int state = context.getPackageManager().getComponentEnabledSetting(
                new ComponentName(context.getPackageName(), "com.android.notes.Notes"));
        return state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER;
    }

    /**
     * Written only through setAppInitialized.
     */
    private static boolean appInitialized = false;
    /**
     * Starts true and is written only through setFirstLaunchFlag.
     */
    private static boolean firstLaunch = true;

    /** Loads the list settings the home screen reads first (display style, sort order). */
    public static void initCache(Context context) {
        // Warms the two cached fields so later reads are served from memory. Fields that already
        // hold a value are not re-read.
        getListDisplayStyle(context);
        getListSortOrder(context);
    }

    /** Clears the per-launch state: the text and folder-count caches and the popup flag. */
    public static void clearTempState() {
        // Unlike refreshNotesCache, this keeps the folder item cache and drops only the folder
        // count.
        cachedText = "";
        cachedIndex = -1;
        popupShown = false;
        resetFolderCountCache();
    }

    /** The folder the home list shows (-1 all notes); a stored -2 does not outlive a launch. */
    public static long getSelectedFolderId(Context context) {
        return getPreferences(context, "notes_preferences").getLong("selected_folder_id", -1L);
    }

    public static void setSelectedFolderId(long folderId) {
        // Uses a synchronous commit under "selected_folder_id". This key is separate from
        // "current_folder_id", which setCurrentFolderId writes with apply.
        saveLong(getPreferences(NotesApplication.getInstance(), "notes_preferences"), "selected_folder_id", folderId);
    }

    /** The version of the shared-database defaults (0 until they are written). */
    public static int getShareDbVersion(Context context) {
        return getPreferences(context, "notes_preferences").getInt("share_db_version", 0);
    }

    public static void setFirstLaunchFlag(boolean first) {
        firstLaunch = first;
    }

    public static void setAppInitialized(boolean initialized) {
        appInitialized = initialized;
    }

    /** Whether the old files still have to be copied into the app's storage (true until done). */
    public static boolean needCopyFiles(Context context) {
        // Defaults to true, so copying is due until it is stored as false.
        return getPreferences(context, "notes_preferences").getBoolean("need_copy_files", true);
    }

    public static void setNeedCopyFiles(Context context, boolean need) {
        getPreferences(context, "notes_preferences").edit().putBoolean("need_copy_files", need).apply();
    }

    public static String getStoredAccount(Context context) {
        return getPreferences(context, "notes_preferences").getString("stored_account", "");
    }

    public static void setStoredAccount(Context context, String account) {
        // Synchronous commit. The token goes under its own key, "stored_account_token".
        saveString(getPreferences(context, "notes_preferences"), "stored_account", account);
    }

    public static void setStoredAccountToken(Context context, String token) {
        saveString(getPreferences(context, "notes_preferences"), "stored_account_token", token);
    }

    /** The account that was signed in last (see setLastLoginId). */
    public static String getLastAccount() {
        // Reads the key that setLastLoginId writes, with "" before the first sign-in.
        return getPreferences(NotesApplication.getInstance(), "notes_preferences").getString("last_login_id", "");
    }

    /** Whether the notes were synced for the current account; false after the account changes. */
    public static void setAccountSynced(boolean synced) {
        getPreferences(NotesApplication.getInstance(), "notes_preferences").edit().putBoolean("account_synced", synced).apply();
    }

    /**
     * The sync error tips shown so far, a JSON object: per tip type its last time and count.
     */
    public static String getTipsRecord() {
        return getPreferences(NotesApplication.getInstance(), "sync_preferences").getString("sync_tips_record", "");
    }

    /**
     * Each entry is stored as a JSON string inside the record, not as a nested object. For
     * example, type "t", time 1000 and count 2 give {"t":"{\"time\":1000,\"count\":2}"}, so
     * readers must parse each entry again. Other types are kept. A stored value that is not valid
     * JSON is logged and nothing is written.
     */
    public static void saveTipsRecord(Context context, String type, long time, int count) {
        try {
            String value = getPreferences(context, "sync_preferences").getString("sync_tips_record", "");
            JSONObject record = TextUtils.isEmpty(value) ? new JSONObject() : new JSONObject(value);
            JSONObject entry = new JSONObject();
            entry.put("time", time);
            entry.put("count", count);
            record.put(type, entry.toString());
            getPreferences(context, "sync_preferences").edit().putString("sync_tips_record", record.toString()).apply();
        } catch (JSONException e) {
            LogUtils.d("NotesUtils", "saveTipsRecord: " + e);
        }
    }

    public static void setLastLoginId(String accountId) {
        // Synchronous commit, read back by getLastAccount.
        saveString(getPreferences(NotesApplication.getInstance(), "notes_preferences"), "last_login_id", accountId);
    }

    /** The openid of the account that signed in last (the data clean falls back to it). */
    public static String getLastAccountOpenId() {
        return getPreferences(NotesApplication.getInstance(), "notes_preferences").getString("last_account_openid", "");
    }

    public static void setLastAccountOpenId(String openId) {
        // Synchronous commit, read back by getLastAccountOpenId.
        saveString(getPreferences(NotesApplication.getInstance(), "notes_preferences"), "last_account_openid", openId);
    }

    public static void setLoginState(boolean login) {
        getPreferences(NotesApplication.getInstance(), "notes_preferences").edit().putBoolean("login_state", login).apply();
    }

    /** Data of a signed-out account waits to be cleaned. */
    public static void setCleanPendingFlag(boolean pending) {
        getPreferences(NotesApplication.getInstance(), "notes_preferences").edit().putBoolean("clean_pending", pending).apply();
    }

    public static void setCleanOpenId(String openId) {
        saveString(getPreferences(NotesApplication.getInstance(), "notes_preferences"), "clean_open_id", openId);
    }

    public static void setCleanStartTime(long time) {
        saveLong(getPreferences(NotesApplication.getInstance(), "notes_preferences"), "clean_start_time", time);
    }

    public static void setCleanEndTime(long time) {
        saveLong(getPreferences(NotesApplication.getInstance(), "notes_preferences"), "clean_end_time", time);
    }

    /** A clean has started and not ended yet: no retry may start another. */
    public static boolean isCleanBarrierActive() {
        // Active only when a start was recorded and no end at or after it. For example, start 500
        // with end 0 is active. End 600, or a start that is still 0, is not. An end equal to the
        // start counts as finished.
        SharedPreferences preferences = getPreferences(NotesApplication.getInstance(), "notes_preferences");
        long start = preferences.getLong("clean_start_time", 0L);
        return start > 0 && preferences.getLong("clean_end_time", 0L) < start;
    }

    /** Whether the subscription state has been fetched for the current account. */
    public static void setSubscribeStateFetched(boolean fetched) {
        getPreferences(NotesApplication.getInstance(), "notes_preferences").edit().putBoolean("subscribe_state_fetched", fetched).apply();
    }

    /** The improvement plan is the user-experience plan the user joins in the settings. */
    public static boolean isImprovePlanEnabled(Context context) {
        // The context is not used; the answer comes from NoteSettings.
        return com.android.notes.handwritten.utils.NoteSettings.isJoinUserExperience();
    }

    /** Normal means the keyguard is not locked. */
    public static boolean isLockStateNormal(Context context) {
        // A missing keyguard service counts as normal.
        android.app.KeyguardManager keyguard = (android.app.KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguard == null || !keyguard.isKeyguardLocked();
    }

    /** Lets the activity show over the lock screen (disabled = true) or not. */
    public static void setLockScreenDisabled(Activity activity, boolean disabled) {
        if (activity != null) {
            // setShowWhenLocked exists from API 27.
            activity.setShowWhenLocked(disabled);
        }
    }

    /**
     * The first-run agreement as HTML: its links are keyed user.agreement, privacy.policy and
     * permission.explain, which the agreement screen opens.
     */
    public static String getAgreementContent(Context context) {
        // The links string is passed as the format argument, so the string resource must hold a
        // placeholder for it. Html.fromHtml later turns each anchor into a link whose URL is the
        // bare key.
        String links = "<a href=\"user.agreement\">" + context.getString(R.string.service_agreement) + "</a>, "
                + "<a href=\"privacy.policy\">" + context.getString(R.string.privacy_policy) + "</a>, "
                + "<a href=\"permission.explain\">" + context.getString(R.string.permission_statement) + "</a>";
        return context.getString(R.string.agree_to_the_service_agreement_and_privacy_statement, links);
    }

    public static void setEditNoteChangeClicked(Context context, boolean clicked) {
        getPreferences(context, "notes_preferences").edit().putBoolean("edit_note_change_clicked", clicked).apply();
    }

    public static void setAgreementAccepted(Context context, boolean accepted) {
        // Stored in "note_file", next to the access tips flags.
        getPreferences(context, "note_file").edit().putBoolean("agreement_accepted", accepted).apply();
    }

    public static void setAgreementConfirmed(Context context, boolean confirmed) {
        getPreferences(context, "note_file").edit().putBoolean("agreement_confirmed", confirmed).apply();
    }

    /** Consent given: the access tips are answered and the network is allowed. */
    public static void onAgreementAccepted(Context context) {
        // Goes through editAccessTipsPrefs, so the internet permission becomes 1 and the data
        // reporter is initialized.
        editAccessTipsPrefs(context);
    }

    /** The agreement's outcome as the privacy state (1 full mode, 2 basic mode, 0 denied). */
    public static void setAgreementState(Context context, int state) {
        // The int is mapped back through AuthState.fromValue before it is stored.
        PrivacyUtils.setAuthState(context, PrivacyUtils.AuthState.fromValue(state));
    }

    /**
     * Asks for the first-run agreement over the given screen. Agreeing stores it as AgreementActivity
     * does (full mode); the callback gets the resulting state's value (PrivacyUtils.AuthState), or
     * DENIED's when the user refuses. An app already authorized answers at once with its state.
     */
    public static void requestPrivacyAuth(final Activity activity, final Consumer<Integer> callback) {
        // An authorized app gets the callback synchronously with its current state, and no dialog
        // is built. The callback must be non-null, since it is called directly.
        if (PrivacyUtils.isAuthorized(activity)) {
            callback.accept(PrivacyUtils.getAuthState(activity).getValue());
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.access_tips_title)
                .setMessage(Html.fromHtml(getAgreementContent(activity), Html.FROM_HTML_MODE_COMPACT))
                .setPositiveButton(R.string.dialog_agree_button, (d, which) -> {
                    setAgreementAccepted(activity, true);
                    setAgreementConfirmed(activity, true);
                    onAgreementAccepted(activity);
                    setAgreementState(activity, PrivacyUtils.AuthState.FULL_MODE.getValue());
                    callback.accept(PrivacyUtils.AuthState.FULL_MODE.getValue());
                })
                .setNegativeButton(R.string.dialog_disagree_button, (d, which) -> {
                    // Refusing stores only the accepted flag and does not change the stored auth
                    // state.
                    setAgreementAccepted(activity, false);
                    callback.accept(PrivacyUtils.AuthState.DENIED.getValue());
                })
                .create();
        // Only the two buttons close it, so the caller always gets an answer.
        dialog.setCancelable(false);
        StaticUtils.showDialogSafely(activity, dialog);
    }

    /**
     * Shown when the user declines the first-run agreement: basic functions store the basic mode,
     * all functions the full agreement; declining again closes the screen when finishActivity.
     */
    public static void showDisagreeDialog(final Activity activity, final boolean finishActivity,
            DialogInterface.OnDismissListener onDismiss, final dialog.PrivacyDialog.OnFunctionClickListener listener) {
        // The listener must be non-null, since every button calls it. Agree stores the full
        // agreement, basic stores only the basic auth state, and disagree finishes the screen when
        // finishActivity is set. Back cancels the dialog and calls onCancel. onDismiss is attached
        // after create, so it also runs after each button.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.access_tips_title)
                .setMessage(R.string.enable_network_tip)
                .setPositiveButton(R.string.dialog_agree_button, (d, which) -> {
                    agreePrivacy(activity);
                    listener.onAllFunctionClick();
                })
                .setNeutralButton(R.string.use_basic_functions, (d, which) -> {
                    setAgreementState(activity, PrivacyUtils.AuthState.BASIC_MODE.getValue());
                    listener.onBasicFunctionClick();
                })
                .setNegativeButton(R.string.dialog_disagree_button, (d, which) -> {
                    listener.onNegativeClick();
                    if (finishActivity) {
                        activity.finish();
                    }
                })
                .setOnCancelListener(d -> listener.onCancel())
                .create();
        dialog.setOnDismissListener(onDismiss);
        StaticUtils.showDialogSafely(activity, dialog);
    }

    /** Explains what each permission the app asks for is used for. */
    public static AlertDialog showPermissionExplain(Activity activity, DialogInterface.OnDismissListener onDismiss) {
        // The three permission descriptions are joined one per line. The dialog is shown at once,
        // and the onDismiss listener runs after OK.
        String message = activity.getString(R.string.phone_permission_describe) + "\n"
                + activity.getString(R.string.location_permission_describe) + "\n"
                + activity.getString(R.string.calendar_permission_describe);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.permission_statement)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        dialog.setOnDismissListener(onDismiss);
        dialog.show();
        return dialog;
    }

    /**
     * Tells the notes lists that the notes changed, so they query again.
     */
    public static void notifyDataChanged() {
        // Notifies the notes URI with no observer to skip, so every registered observer is told.
        NotesApplication.getInstance().getContentResolver().notifyChange(VivoNotesContract.Note.CONTENT_URI, null);
    }

    /** Opens the app's page in the system settings, where its permissions are granted. */
    public static void openAppPermissionSettings(Activity activity) {
        // Opens the app's details page through a "package" URI. A missing settings screen is
        // logged and ignored.
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtils.d("NotesUtils", "openAppPermissionSettings: " + e);
        }
    }

    /** The networks cloud sync may use, as the cloud service numbers them (0 until chosen). */
    public static int getSyncNetworkType(Context context) {
        return getPreferences(context, "sync_preferences").getInt("sync_network_type", 0);
    }

    public static void saveSyncNetworkType(Context context, int type) {
        getPreferences(context, "sync_preferences").edit().putInt("sync_network_type", type).apply();
    }

    /** The system account is signed in (the cloud features need it). */
    public static boolean isLoggedIn(Context context) {
        // A null context is not logged in.
        return context != null && BBKAccountManager.getInstance(context).isLogin();
    }

    /** Cloud sync is off for the app as a whole: in basic mode (offline service only). */
    public static boolean isSyncRestricted() {
        return NoteTaskManager.getInstance().isRestricted();
    }

    /** The folder the home shows (-1: all notes). */
    public static long getCurrentFolderId(Context context) {
        // Separate from "selected_folder_id". -1 until set.
        return getPreferences(context, "notes_preferences").getLong("current_folder_id", -1L);
    }

    public static void setCurrentFolderId(long folderId) {
        getPreferences(NotesApplication.getInstance(), "notes_preferences").edit().putLong("current_folder_id", folderId).apply();
    }

    /** The note the home's editor shows, kept while the list is not there to hold it. */
    public static void saveCurrentNoteId(long noteId) {
        getPreferences(NotesApplication.getInstance(), "notes_preferences").edit().putLong("current_note_id", noteId).apply();
    }

    /** How many times the home's user guide has been passed (see home/HomeGuide). */
    public static int getHomeGuideCount(Context context) {
        return getPreferences(context, "notes_preferences").getInt("home_guide_count", 0);
    }

    public static void setHomeGuideCount(int count) {
        getPreferences(NotesApplication.getInstance(), "notes_preferences").edit().putInt("home_guide_count", count).apply();
    }

    /** Encrypted notes are kept in their own folder (-2) while the screen password is on. */
    public static boolean isEncryptedFolderMode(Context context) {
        // The context is not consulted; the static StaticUtils.encryptionOpen decides.
        return StaticUtils.encryptionOpen;
    }

    /** Whether the user guides may show: the note guide is on until StaticUtils.disableNoteGuide. */
    public static boolean isGuideSupported() {
        // Defaults to true until "sp_show_note_guide" is saved as false.
        return getPreferences(NotesApplication.getInstance(), "notes_preferences").getBoolean("sp_show_note_guide", true);
    }

    public static boolean isGuideDisabled() {
        return !isGuideSupported();
    }

    /** The multi-select guide shows until the home guide has been passed three times. */
    public static boolean isMultiSelectGuideNeeded() {
        // Counts 0, 1 and 2 still need the guide; 3 and above do not.
        return getHomeGuideCount(NotesApplication.getInstance()) < 3;
    }

    /** The window's width class: 0 compact, 1 medium, 2 expanded. */
    public static int getWindowSizeLevel(Activity activity) {
        // The activity is not consulted. The compact check runs first, so a layout that is both
        // compact and medium gives 0.
        return DeviceUtils.isCompactLayout() ? 0 : DeviceUtils.isMediumLayout() ? 1 : 2;
    }

    /** The user's cloud sync switch (off until turned on in the settings). */
    public static boolean isCloudSyncOpen(Context context) {
        // Off until it is stored as true.
        return getPreferences(context, "sync_preferences").getBoolean("cloud_sync_open", false);
    }

    public static void setCloudSyncOpen(boolean open) {
        getPreferences(NotesApplication.getInstance(), "sync_preferences").edit().putBoolean("cloud_sync_open", open).apply();
    }

    /** The automatic sync flag the cloud app clears when it closes sync through the state provider. */
    public static void setAutoSync(boolean autoSync) {
        getPreferences(NotesApplication.getInstance(), "sync_preferences").edit().putBoolean("auto_sync", autoSync).apply();
    }

    /** Marks that a sync (and a full sync) is due, as after the cloud app opened sync. */
    public static void setNeedSync(Context context, boolean needSync) {
        getPreferences(context, "sync_preferences").edit().putBoolean("need_sync", needSync).apply();
    }

    public static void setNeedFullSync(Context context, boolean needFullSync) {
        getPreferences(context, "sync_preferences").edit().putBoolean("need_full_sync", needFullSync).apply();
    }

    /** The last sync time per data type, as a JSON object keyed by type ("" until a sync stored one). */
    public static String getCloudSyncTime() {
        return getPreferences(NotesApplication.getInstance(), "sync_preferences").getString("cloud_sync_time", "");
    }

    /**
     * The text a note is found by: its title and its content without part markers (pictures,
     * attachments, records), a line each; blank parts are left out.
     */
    public static String buildSearchKey(String content, String title) {
        // The non-greedy pattern removes each pair of part markers together with what lies between
        // them, along with every "__RECORD__". "." does not cross line breaks here, so a part
        // spanning lines is not removed. For example, content "Hi__END_OF_PART__img__END_OF_PART__
        // there" with title "T" gives "T\nHi there". With a blank title, the stripped text alone
        // is returned.
        String text = content == null ? "" : content.replaceAll("__END_OF_PART__.*?__END_OF_PART__|__RECORD__", "").trim();
        String head = title == null ? "" : title.trim();
        if (head.isEmpty()) {
            return text;
        }
        return text.isEmpty() ? head : head + "\n" + text;
    }

    /** The search key with the text of the note's xhtml added where the key does not hold it. */
    public static String buildFullTextIndex(String searchKey, String xhtml) {
        String key = searchKey == null ? "" : searchKey;
        // The xhtml text is appended only when it is non-blank and not already inside the key. For
        // example, key "T\nHi" with xhtml text "Hi" is returned unchanged.
        String text = notecontent.NoteContentHelper.parseContent(xhtml).first.trim();
        if (text.isEmpty() || key.contains(text)) {
            return key;
        }
        return key.isEmpty() ? text : key + "\n" + text;
    }

    /**
     * The order the to-do list is shown in (0/1 reminder time latest/earliest first, 2/3 created
     * newest/oldest first, 4 by hand); -1 until one is chosen, which keeps the stored order.
     */
    public static int getTodoSortType() {
        // -1 until a sort type is chosen.
        return getPreferences(NotesApplication.getInstance(), "notes_preferences").getInt("todo_sort_type", -1);
    }

    public static void setTodoSortType(int sortType) {
        getPreferences(NotesApplication.getInstance(), "notes_preferences").edit().putInt("todo_sort_type", sortType).apply();
    }

    /** Whether a to-do ticked done keeps its place instead of moving to the done part at the end. */
    public static boolean isKeepCompletedInPlace(Context context) {
        // False by default, so done to-dos move to the end until this is stored.
        return getPreferences(context, "notes_preferences").getBoolean("keep_completed_in_place", false);
    }

    /** Whether the cover screen's to-do list still has to show its first-use guide. */
    public static boolean needShowGuide(Context context) {
        SharedPreferences preferences = getPreferences(context, "notes_preferences");
        // True until setNeedShowGuide stores false.
        return preferences.getBoolean("flip_todo_need_show_guide", true);
    }

    public static void setNeedShowGuide(Context context, boolean needShowGuide) {
        // Goes through saveBoolean, so a null context stores nothing.
        saveBoolean(context, "flip_todo_need_show_guide", needShowGuide);
    }

    /**
     * Asks for the privacy agreement (requestPrivacyAuth's dialog) and tells the callback, if any,
     * whether the user agreed. With finishActivity the screen closes once the dialog is answered.
     */
    public static void showPrivacyDialog(final Activity activity, final boolean finishActivity,
            final privacy.PrivacyCallback callback) {
        // Agreement means any state other than DENIED. An app already authorized gets the callback
        // at once and, with finishActivity, finishes without any dialog.
        requestPrivacyAuth(activity, state -> {
            if (callback != null) {
                callback.onPrivacyResult(state != PrivacyUtils.AuthState.DENIED.getValue());
            }
            if (finishActivity) {
                activity.finish();
            }
        });
    }

    /**
     * Asks a user of the basic mode for the full service (the agreement's dialog); positive runs
     * once they agree, negative when they refuse.
     */
    public static void showPrivacyDialog(final Activity activity, final DialogInterface.OnClickListener positive,
            final DialogInterface.OnClickListener negative) {
        // Agreeing stores only the full auth state. Unlike requestPrivacyAuth, it sets neither the
        // accepted and confirmed flags nor the access tips. The negative listener is passed
        // through unchanged.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.access_tips_title)
                .setMessage(Html.fromHtml(getAgreementContent(activity), Html.FROM_HTML_MODE_COMPACT))
                .setPositiveButton(R.string.dialog_agree_button, (d, which) -> {
                    setAgreementState(activity, PrivacyUtils.AuthState.FULL_MODE.getValue());
                    if (positive != null) {
                        positive.onClick(d, which);
                    }
                })
                .setNegativeButton(R.string.dialog_disagree_button, negative)
                .show();
    }

    /**
     * Volatile so a flag written by setNotesRestoring on one thread is seen by readers on others.
     */
    private static volatile boolean sNotesRestoring;

    /** The transfer info (json) an iPhone migration sent, kept until the next one ("" after a bad one). */
    public static void setIosNotesInfo(String info) {
        // Uses a synchronous commit into "notes_preferences".
        saveString(NotesApplication.getInstance(), "ios_notes_info", info);
    }

    /** Whether a migration is writing notes into the provider right now. */
    public static void setNotesRestoring(boolean restoring) {
        sNotesRestoring = restoring;
    }

    /** How long a dismissed storage tip of the history screen stays hidden: two months. */
    private static final long SPACE_TIP_DISMISS_MILLIS = 60L * 24 * 60 * 60 * 1000;

    public static void saveCloudSpaceTipDismissTime(Context context) {
        // Stores the current time, which isCloudSpaceTipDismissed compares against
        // SPACE_TIP_DISMISS_MILLIS.
        saveLong(context, "cloud_space_tip_dismiss_time", System.currentTimeMillis());
    }

    public static void saveLocalSpaceTipDismissTime(Context context) {
        saveLong(context, "local_space_tip_dismiss_time", System.currentTimeMillis());
    }

    public static boolean isCloudSpaceTipDismissed(Context context) {
        // A tip never dismissed reads as -1, so the difference is huge and the result is false. A
        // dismissal 10 days ago gives 864,000,000 ms, below 5,184,000,000, so the tip stays
        // hidden.
        return System.currentTimeMillis() - getLongPref(context, "cloud_space_tip_dismiss_time") < SPACE_TIP_DISMISS_MILLIS;
    }

    public static boolean isLocalSpaceTipDismissed(Context context) {
        // Same window as the cloud tip, under "local_space_tip_dismiss_time".
        return System.currentTimeMillis() - getLongPref(context, "local_space_tip_dismiss_time") < SPACE_TIP_DISMISS_MILLIS;
    }

    /** Whether the last cloud sync ended with an error (stored under "cloud_sync_error"). */
    public static boolean hasSyncError(Context context) {
        return getPreferences(context, "notes_preferences").getBoolean("cloud_sync_error", false);
    }

    /**
     * Puts a split view in or out of full mode: animated for state 1, at once otherwise.
     */
    public static void updateSplitViewFullMode(SplitView splitView, boolean isFullMode, int state) {
        // A null split view, or one whose b() already equals the target, is left untouched. Only
        // state 1 goes through w() or B(true); every other state calls setFullMode directly.
        if (splitView == null || splitView.b() == isFullMode) {
            return;
        }
        if (state != 1) {
            splitView.setFullMode(isFullMode);
        } else if (isFullMode) {
            splitView.w();
        } else {
            splitView.B(true);
        }
    }

    /** Whether the editor shares the screen with another window (split screen or free window). */
    public static boolean isLinkedScreenMode(Activity activity) {
        // A null activity counts as not sharing the screen.
        return activity != null && activity.isInMultiWindowMode();
    }

    /**
     * Starts the AI creation for the editor of this activity: beside another window the listener
     * may still be the other window's editor, so this one's replaces it first.
     */
    public static void handleLinkedScreenAiClick(Activity activity, View view) {
        // The owner's listener is installed before starting, so creation reports to this
        // activity's editor.
        Object owner = ActivityResolver.resolve(activity);
        if (owner instanceof AiCreationOwner) {
            aicreation.AiCreationManager.getInstance().setOnAiCreationListener(((AiCreationOwner) owner).getOnAiCreationListener());
        }
        aicreation.AiCreationManager.getInstance().startCreation(1);
    }

    /** Whether text holds s starting at position index. */
    public static boolean isTextAt(CharSequence text, int index, String s) {
        // The bounds check keeps subSequence from throwing. For example, "abc" at index 1 with
        // "bc" is true, and at index 2 it is false. s must be non-null, because its length is
        // read.
        return text != null && index >= 0 && index + s.length() <= text.length()
                && s.contentEquals(text.subSequence(index, index + s.length()));
    }

    /** Opened from a special entry (the floating menu or the lock screen), as its intent tells. */
    public static boolean isSpecialEntry(Activity activity) {
        // A null activity, or an intent without "isCloseTopMenu", counts as a normal entry.
        return activity != null && IntentExtrasReader.getBoolean(activity.getIntent(), "isCloseTopMenu", false);
    }

    /** Reads the page's note from the notes provider off the main thread and hands it to the callback. */
    public static void loadNoteData(com.android.notes.EditWidgetFragment fragment, ThreadUtils.SuccessCallback callback) {
        // The note id is read on the calling thread and the query runs on ThreadUtils' worker. The
        // callback gets null when no row exists, and it runs on the worker thread. A missing
        // fragment, helper or note info returns without calling it.
        if (fragment == null || fragment.getEditorHelper() == null || fragment.getEditorHelper().getNoteInfo() == null) {
            return;
        }
        final long noteId = fragment.getEditorHelper().getNoteInfo().getId();
        final android.content.Context context = NotesApplication.getAppContext();
        ThreadUtils.execute(() -> {
            com.android.notes.query.NoteData note = null;
            try (Cursor cursor = context.getContentResolver().query(android.content.ContentUris.withAppendedId(
                    VivoNotesContract.Note.CONTENT_URI, noteId), null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    note = com.android.notes.query.NotesQueryTask.cursorToNote(cursor);
                }
            }
            callback.onSuccess(note);
        });
    }

    /** The editor stands in a floating window, where the pickers, the camera and the alarm are not offered. */
    public static boolean isInRestrictedWindow(Activity activity) {
        return StaticUtils.isWindowModeFreeForm(activity);
    }

    /** Tells that the action is not offered in a floating window. */
    public static void showRestrictedTip(Activity activity, View anchor) {
        // Shows a short toast.
        android.widget.Toast.makeText(activity, R.string.floating_window_unsupported, android.widget.Toast.LENGTH_SHORT).show();
    }

    /** Whether shared text is saved into the note without asking (on unless turned off). */
    public static boolean isAutoSaveEnabled(Context context) {
        // True until the user turns it off, as showAutoSaveDialog's cancel button does.
        return getPreferences(context, "notes_preferences").getBoolean("auto_save_enabled", true);
    }

    /** Whether the user has already been told that shared text is saved at once. */
    public static boolean isAutoSaveConfirmed(Context context) {
        // Either button of showAutoSaveDialog stores true, so the question is asked only once.
        return getPreferences(context, "notes_preferences").getBoolean("auto_save_confirmed", false);
    }

    /** Tells once that shared text is saved at once; OK confirms it, cancel turns the auto-save off. */
    public static void showAutoSaveDialog(Activity activity, DialogInterface.OnClickListener confirm,
            DialogInterface.OnClickListener dismiss) {
        // OK stores the confirmation before calling confirm. Cancel turns auto-save off and also
        // marks it confirmed. The dismiss listener runs after either button or after back, always
        // with BUTTON_NEUTRAL as its button value.
        new AlertDialog.Builder(activity)
                .setMessage(R.string.auto_save_shared_text)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    getPreferences(activity, "notes_preferences").edit().putBoolean("auto_save_confirmed", true).apply();
                    if (confirm != null) {
                        confirm.onClick(dialog, which);
                    }
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                    getPreferences(activity, "notes_preferences").edit().putBoolean("auto_save_enabled", false)
                            .putBoolean("auto_save_confirmed", true).apply();
                })
                .setOnDismissListener(dialog -> {
                    if (dismiss != null) {
                        dismiss.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
                    }
                })
                .show();
    }

    /** How often the editor has offered the paste dialog; -1 before the first editor opens. */
    public static int getPasteDialogFlag(Context context) {
        // -1 before any value is stored.
        return getPreferences(context, "notes_preferences").getInt("paste_dialog_flag", -1);
    }

    public static void setPasteDialogFlag(int flag) {
        // Synchronous write through saveInt.
        saveInt(NotesApplication.getInstance(), "paste_dialog_flag", flag);
    }

    /** Whether a note may take text from an NFC tag: not in view mode or the recycle bin. */
    private static boolean insertableByNfc;

    public static void updateInsertableByNfc(boolean readOnly) {
        // Read-only views make the note refuse NFC text. A false readOnly makes it insertable.
        insertableByNfc = !readOnly;
    }
}
