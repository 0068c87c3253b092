/*
 * Application object for the notes process: it runs startup services, turns voice-assistant
 * commands into note actions, and tracks the live activities. onCreate stores the context and
 * singleton, then sets the network flag before push setup so push sees that flag, and then
 * restores database keys and starts crash reporting. handleCommand parses command JSON into the
 * voice fields; create and search are posted to commandHandler, which runs them and then clears
 * those fields, while the other commands are broadcast at once. The lifecycle listener keeps
 * activityList, activityCount and activityMap up to date, registers the settings observers when
 * activities are created, and reports foreground durations when activities stop. Each static flag
 * setter also copies its value into NotesBaseApplication.
 */
package com.android.notes;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.android.notes.export.ExportManager;
import com.android.notes.folder.FolderSelectorHandler;
import com.android.notes.receiver.SettingsBroadcastReceiver;
import com.android.notes.share.NoteShareManager;
import com.android.notes.utils.ApplicationHolder;
import com.android.notes.utils.DatabaseKeyUtils;
import com.android.notes.utils.DisplayHelper;
import com.android.notes.utils.FfpmReporter;
import com.android.notes.utils.NoteLog;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.PermissionUtils;
import com.android.notes.utils.ScopedStorageUtils;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.VcdAssistantUtils;
import com.android.notes.utils.VcdExceptionUtils;
import com.android.notes.utils.VoiceUtils;
import com.android.notes.utils.mmkv.MMKVUtils;
import com.android.notes.utils.viewpreload.ViewPreloader;
import com.android.notes.vcd.VivoDataReporter;
import com.evmerel.cloud.bill.serve.BillAppHolder;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;
import com.vivo.aivoice.sdk.AiInterfaceModel;
import com.vivo.aivoice.sdk.CommandListener;
import com.vivo.ic.crashcollector.CrashCollector;
import com.vivo.ic.crashcollector.utils.IUserConfig;
import com.vivo.ic.crashcollector.utils.Identifer;
import com.vivo.identifier.IdentifierManager;
import com.vivo.provider.VivoSettings;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class NotesApplication extends NotesBaseApplication implements CommandListener {
    /**
     * Raw JSON of the latest voice command; handleCommand stores it before parsing, so it is set
     * even when the JSON is invalid.
     */
    public static String lastVoiceCommand;
    /**
     * Assigned in onCreate; until then getInstance falls back to the base class's instance.
     */
    private static NotesApplication instance;
    /**
     * getEditActivity reads these two flags; when both are true, editNoteActive takes precedence.
     */
    private static boolean editNoteActive;
    private static boolean editWidgetActive;
    /**
     * Number of activities started but not yet stopped, across the whole process; a value of 0
     * means no activity is visible.
     */
    private static int activityStartCount;
    private static long startTime;
    /**
     * Set only while it is zero and reset only when BillDetailsActivity stops, so it marks the
     * first start after the last such report.
     */
    private static long foregroundStartTime;
    private static int displayScreen;
    /**
     * settingsObserver matches each change against these URIs with compareTo.
     */
    private static final Uri nightModeUri = Settings.System.getUriFor("vivo_nightmode_used");
    private static final Uri fontScaleUri = Settings.System.getUriFor("font_scale_big");
    private static final Uri thaiCalendarUri = Settings.System.getUriFor(VivoSettings.System.USE_THAI_CALENDAR);
    private static final Uri secretPasswordUri = Settings.Secure.getUriFor("secret_password_type");
    private static final Uri desktopTypeUri = Settings.Global.getUriFor("current_desktop_type");
    
    private Context context;
    /**
     * Stays DISABLED until onCreate installs LeakCanary, so getRefWatcher returns DISABLED before
     * that point.
     */
    private RefWatcher refWatcher = RefWatcher.DISABLED;
    /**
     * Filled by handleCommand and cleared only by commandHandler; a later command overwrites only
     * the keys its payload contains, so earlier values stay set until a create or search message
     * runs.
     */
    private String voiceContent = null;
    private String voiceAlarm = null;
    private String voiceKeyword = null;
    private String voiceShareChannel = null;
    private String voiceShareTo = null;
    /**
     * Cached by getUseThaiCalendarValue and re-read by settingsObserver whenever the setting
     * changes.
     */
    private String useThaiCalendarValue;
    /**
     * Guards make initSystemSettings and the Thai calendar observer registration happen once per
     * process.
     */
    private boolean systemSettingsInitialized = false;
    private boolean thaiCalendarInitialized = false;
    private static boolean floatingFlag;
    /**
     * Holds at most one instance per tracked simple class name; a newly created instance replaces
     * the old one and finishes it.
     */
    private Map<String, Activity> activityMap = new HashMap<>();
    /**
     * Activities in order of creation; an entry is removed on destroy, and the list is emptied by
     * finishAllActivities.
     */
    private List<Activity> activityList = new ArrayList<>();
    /**
     * Counts created minus destroyed activities; when it reaches 0, the folder selector is
     * released.
     */
    private int activityCount = 0;

    /**
     * Created with no Looper argument, so it runs on the looper of the thread that constructs the
     * application. Message 2001 creates a note and message 2002 searches, each using the voice
     * fields parsed earlier.
     */
    private Handler commandHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2001:
                    VoiceUtils.startCreateNote(context, null, 
                        voiceContent, voiceAlarm, -1L, null, "com.vivo.aivoice");
                    break;

                case 2002:
                    VoiceUtils.startSearchNote(context, voiceKeyword);
                    break;

                default:
                    break;
            }

            // Runs after every message, including unknown codes, so the next command starts from
            // empty fields.
            clearVoiceFields();
        }
    };

    /**
     * Delivered on commandHandler's thread. It is registered by initSystemSettings for night mode,
     * password type and desktop type, and by getUseThaiCalendarValue for the Thai calendar.
     */
    private ContentObserver settingsObserver = new ContentObserver(commandHandler) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // Without a URI there is no way to tell which setting changed, so the call does
            // nothing.
            if (uri == null) {
                return;
            }
            if (uri.compareTo(nightModeUri) == 0) {
                NoteLog.debug("NotesApplication",
                        "mSettingsContentObserver <onChange> initNightMode");
                StaticUtils.initNightMode();
                StaticUtils.nightModeChanged = true;
            } else if (uri.compareTo(thaiCalendarUri) == 0) {
                NoteLog.debug("NotesApplication",
                        "mSettingsContentObserver <onChange> init mUseThaiCalendarSettingsValue");
                // The value is re-read from settings because the change callback carries only the
                // URI, not the new value.
                useThaiCalendarValue = Settings.System.getString(context.getContentResolver(),
                        VivoSettings.System.USE_THAI_CALENDAR);
            } else if (uri.compareTo(secretPasswordUri) == 0) {
                NoteLog.debug("NotesApplication",
                        "mSettingsContentObserver <onChange> initIsSecretPasswordOpen");
                StaticUtils.initEncryptionOpen();
            } else if (uri.compareTo(desktopTypeUri) == 0) {
                NoteLog.debug("NotesApplication",
                        "mSettingsContentObserver <onChange> initDesktopType");
                StaticUtils.initDesktopType();
                // The broadcast goes out after initDesktopType has stored the new type, so
                // receivers read the updated value.
                Intent intent = new Intent();
                intent.setAction("desktop_type_changed_action");
                NotesApplication.getInstance().sendBroadcast(intent);
            }
            
        }
    };

    private void clearVoiceFields() {
        voiceContent = null;
        voiceAlarm = null;
        voiceKeyword = null;
        voiceShareChannel = null;
        voiceShareTo = null;
    }

    /**
     * Only these three activity classes are tracked in activityMap, keyed by simple class name.
     */
    private static Set<String> trackedActivityNames;

    static {
        trackedActivityNames = new HashSet<String>();
        trackedActivityNames.add(Notes.class.getSimpleName());
        trackedActivityNames.add(EditNote.class.getSimpleName());
        trackedActivityNames.add(EditWidget.class.getSimpleName());
    }

    public static NotesApplication getInstance() {
        // Before onCreate the base's instance stands in (it builds one for injected contexts).
        return instance != null ? instance : NotesBaseApplication.getInstance();
    }

    /**
     * Returns null when neither this class nor the base class has an instance yet.
     */
    public static Context getAppContext() {
        NotesApplication application = getInstance();
        return application == null ? null : application.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        NoteLog.debug("NotesApplication", "---onCreate---");
        StaticUtils.resetDebugTimer();
        // Registered first, so that every activity created in this process passes through
        // ActivityLifecycleListener.
        registerActivityLifecycleCallbacks(new ActivityLifecycleListener());
        // context must be set before the calls below that read it: initAllowNetwork,
        // initPushManager, the voice handler and the data reporter.
        context = getApplicationContext();
        instance = this;
        refWatcher = LeakCanary.install(this);
        ViewPreloader.preloadAll();
        MMKVUtils.init(context);
        // Registers this object as the voice command listener, so commands reach handleCommand.
        AiInterfaceModel.setmCommandListener(this);
        // Must run before initPushManager, because it may clear StaticUtils.defaultTrue, and that
        // flag decides whether push is turned on or off.
        initAllowNetwork();
        ScopedStorageUtils.syncScopedStorageSetting(context);
        VivoDataReporter.init2(context);
        // Database key work runs only when isOverseasRom is false. The three steps run in order,
        // and any exception skips the rest, logs the message and reports a key error.
        if (!StaticUtils.isOverseasRom()) {
            try {
                DatabaseKeyUtils.restoreKeyFromKeystore();
                DatabaseKeyUtils.loadKeyFromResources();
                DatabaseKeyUtils.restoreDatabaseIfNeeded();
            } catch (Exception e) {
                NoteLog.error("NotesApplication", "e is " + e.getMessage());
                DatabaseKeyUtils.reportKeyError();
            }
        }
        initPushManager();
        FfpmReporter.init();
        StaticUtils.logTimingSince("NotesApplication", "onCreate");
        BillAppHolder.initialize(this);
        ApplicationHolder.setApplication(this);
        // The desktop type is read at startup only under this OS check, the same check that gates
        // the desktopTypeUri observer.
        if (StaticUtils.isFtOs12OrLater()) {
            StaticUtils.initDesktopType();
        }
        initCrashCollector();
        // Sets RxJava 2's scheduler purge period to 3600 seconds (60 * 60).
        System.setProperty("rx2.purge-period-seconds", String.valueOf(60 * 60));
    }

    /**
     * Called from onActivityCreated, so the observers are registered when the first activity is
     * created, not in onCreate. The night mode observer is registered only before Android R; on
     * later versions night mode follows onConfigurationChanged.
     */
    private void initSystemSettings() {
        if (!systemSettingsInitialized) {
            NoteLog.debug("NotesApplication", "<initSystemSettings>");
            StaticUtils.loadNightModeFromRes();
            StaticUtils.initFontScaleBig();
            StaticUtils.initEncryptionOpen();
            ContentResolver resolver = getContentResolver();

            // register settings value observer
            if (!StaticUtils.isROrLater()) {
                resolver.registerContentObserver(nightModeUri, false, settingsObserver);
            }
            resolver.registerContentObserver(secretPasswordUri, false, settingsObserver);

            if (StaticUtils.isFtOs12OrLater()) {
                resolver.registerContentObserver(desktopTypeUri, false, settingsObserver);
            }

            systemSettingsInitialized = true;
        }
    }

    /**
     * Supplies device identifiers and a network-permission check to the crash SDK. A failure is
     * logged and reported, and startup continues.
     */
    private void initCrashCollector() {
        try {
            CrashCollector.getInstance().init(this, false,
                    false, new Identifer() {
                        @Override
                        public String getOaid() {
                            return IdentifierManager.getOAID(getApplicationContext());
                        }

                        @Override
                        public String getAaid() {
                            return IdentifierManager.getAAID(getApplicationContext());
                        }

                        @Override
                        public String getVaid() {
                            return IdentifierManager.getVAID(getApplicationContext());
                        }

                        @Override
                        public String getGuid() {
                            return IdentifierManager.getGUID(getApplicationContext());
                        }

                        @Override
                        public String getImei() {
                            // The IMEI is read only with READ_PHONE_STATE granted; otherwise the
                            // default Identifer implementation is used.
                            if (PermissionUtils.hasPermission(NotesApplication.this, "android.permission.READ_PHONE_STATE")) {
                                return NotesUtils.getImei2();
                            }
                            return super.getImei();
                        }
                    }, new IUserConfig() {
                        @Override
                        public boolean isUserAllowAccessNet() {
                            return NotesUtils.isInternetPermissionGranted(getApplicationContext());
                        }
                    });
            // 发送日志文件
            CrashCollector.getInstance().setSendLog(true);
            // 设置首次请求参数延迟发送时间最大值(单位毫秒)
            CrashCollector.getInstance().setRequestDelayTime(5000L);
        } catch (Exception e) {
            NoteLog.errorWithTrace("NotesApplication", "init crash-sdk error", e);
            FfpmReporter.reportEvent("10065_13", 2,
                    1, "10065_13_1", 1,
                    VcdAssistantUtils.getStackTraceString(e));
        }
    }

    /**
     * 用于获取refWatcher监控内存泄漏
     */
    public static RefWatcher getRefWatcher(Context context) {
        // The cast requires the application context to be a NotesApplication; the result is
        // DISABLED if onCreate has not run yet.
        NotesApplication application = (NotesApplication) context.getApplicationContext();
        return application.refWatcher;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    /**
     * Turns push on when StaticUtils.defaultTrue is set and off otherwise; the listener treats
     * state 0 as success. Exceptions are only logged at debug level.
     */
    public void initPushManager() {
        try {
            PushManager pushManager = PushManager.getInstance(context);
            pushManager.initialize();
            if (StaticUtils.defaultTrue) {
                pushManager.turnOnPush(new IPushActionListener() {

                    @Override
                    public void onStateChanged(int state) {
                        if (state == 0) {
                            NoteLog.info("NotesApplication", "turn on push successful!");
                        } else {
                            NoteLog.info("NotesApplication", "turn on push FAILED!");
                        }

                    }
                });
            } else {
                pushManager.turnOffPush(new IPushActionListener() {
                    @Override
                    public void onStateChanged(int state) {
                        if (state == 0) {
                            NoteLog.info("NotesApplication", "turn off push successful!");
                        } else {
                            NoteLog.info("NotesApplication", "turn off push FAILED!");
                        }
                    }
                });
            }
        } catch (Exception exception) {
            NoteLog.debug("NotesApplication", "initPushManager Exception:" + exception);
        }
    }

    @Override
    public void handleCommand(String des) {
        NoteLog.debug("NotesApplication", "---voice command=" + des);
        NotesApplication.lastVoiceCommand = des;
        // Stays null when the key is absent or the JSON does not parse, and that leads to the
        // empty-intent report and early return below.
        String intent = null;
        try {
            JSONObject jsonData = new JSONObject(des);

            if (jsonData.has("intent")) {
                intent = jsonData.optString("intent");
                NoteLog.debug("NotesApplication", "---voice intent=" + intent);
            }

            if (jsonData.has("payload")) {
                JSONObject jsonPayload = jsonData.getJSONObject("payload");
                if (jsonPayload.has("alarm")) {
                    voiceAlarm = jsonPayload.getString("alarm");
                    NoteLog.debug("NotesApplication", "---voice alarm=" + voiceAlarm);
                }

                if (jsonPayload.has("content")) {
                    voiceContent = jsonPayload.getString("content");
                    NoteLog.debug("NotesApplication", "---voice content=" + voiceContent);
                }

                if (jsonPayload.has("keyword")) {
                    voiceKeyword = jsonPayload.getString("keyword");
                    NoteLog.debug("NotesApplication", "---voice keyword=" + voiceKeyword);
                }

                if (jsonPayload.has("channel")) {
                    voiceShareChannel = jsonPayload.getString("channel");
                    // share_to is required whenever channel is present; if it is missing,
                    // getString throws and control jumps to the catch block, with
                    // voiceShareChannel already set.
                    voiceShareTo = jsonPayload.getString("share_to");
                    NoteLog.debug("NotesApplication", "---voice share target=" + 
                        voiceShareChannel + " | direction=" + voiceShareTo);
                }
            }
        } catch (JSONException e) {
            NoteLog.debug("NotesApplication", "---handleCommand FAILED!!---" + e);
            e.printStackTrace();
            FfpmReporter.reportEventByName("10065_7", 2,
                 1, "com.vivo.aivoice", 1, "Voice Json Exception.");
        }

        if (TextUtils.isEmpty(intent)) {
            FfpmReporter.reportEventByName("10065_7", 2,
                 1, "com.vivo.aivoice", 1, "Voice intent is Empty.");
            return;
        }

        // Create and search are delayed through commandHandler (100 ms and 200 ms); alarm, save,
        // cancel and share are broadcast at once. Unknown intents are ignored.
        switch (intent) {
            case "notes.create_note": {
                commandHandler.sendEmptyMessageDelayed(2001, 100L);
                break;
            }

            case "notes.search_note": {
                // The close-edit broadcast is sent before the search message is posted, which
                // gives receivers the 200 ms delay to act on it.
                StaticUtils.sendCloseEditBroadcast(context);
                commandHandler.sendEmptyMessageDelayed(2002, 200L);
                break;
            }

            case "notes.add_alarm":
                VoiceUtils.sendAddAlarmBroadcast(context, voiceAlarm);
                break;

            case "notes.save_note":
                VoiceUtils.sendSaveNoteBroadcast(context);
                break;

            case "notes.cancel_save_note":
                VoiceUtils.sendCancelNoteBroadcast(context);
                break;

            case "notes.share_note":
                VoiceUtils.sendShareNoteBroadcast(context, voiceShareChannel, voiceShareTo);
                break;

            default:
                break;
        }
    }

    @Override
    public String getAppStatus(String appStatus) {
        return appStatus;
    }

    /**
     * Maintains the activity bookkeeping and timing fields above. Only create, start, stop and
     * destroy have bodies.
     */
    private class ActivityLifecycleListener implements ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            activityList.add(activity);
            activityCount++;

            // Called on every create, but the guard inside makes it do the work once.
            initSystemSettings();

            SettingsBroadcastReceiver.registerFontSizeReceiver(activity);
            DisplayHelper.getInstance().setActivity(activity);

            final String activityName = activity.getClass().getSimpleName();
            // When a different instance of a tracked class is created, it replaces the stored one
            // and the older one is finished; for example, opening a second EditNote finishes the
            // first.
            if (isTrackedActivity(activityName)) {
                final Activity oldActivity = activityMap.get(activityName);
                if (oldActivity != activity) {
                    activityMap.put(activityName, activity);

                    if (oldActivity != null) {
                        oldActivity.finish();
                    }

                    onActivityTrackingChanged("onActivityCreated");
                }
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // startTime is set only on the 0 to 1 transition, so the duration reported at 0 covers
            // the whole visible period.
            if (0 == activityStartCount) {
                startTime = SystemClock.elapsedRealtime();
            }
            if (0 == foregroundStartTime) {
                foregroundStartTime = SystemClock.elapsedRealtime();
            }
            activityStartCount++;
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            String localClassName = activity.getLocalClassName();
            Intent intent = activity.getIntent();
            // Reports time on the bill details screen with channel "1" for the two listed
            // come_from values and "2" otherwise. Example: foregroundStartTime of 10000 and a stop
            // at 25000 report a duration of "15000".
            if ("BillDetailsActivity".equals(localClassName)) {
                String stringExtra = intent.getStringExtra("come_from");
                Map<String, String> params = new HashMap<String, String>();
                if ("hiboard".equals(stringExtra) || "com.vivo.hiboard".equals(stringExtra)) {
                    params.put("channel", "1");
                } else {
                    params.put("channel", "2");
                }
                params.put("duration", Long.toString(SystemClock.elapsedRealtime() - foregroundStartTime));
                VivoDataReporter.reportTraceImmediateEvent(context, "017|002|28|040", VivoDataReporter.priorityHigh, params, null, false);
                foregroundStartTime = 0;
            }
            activityStartCount--;
            // The last started activity has stopped, so the duration since startTime is reported
            // and the timer is reset.
            if (0 == activityStartCount) {
                long duration = SystemClock.elapsedRealtime() - startTime;
                Map<String, String> params = new HashMap<String, String>();
                params.put("duration", Long.toString(duration));
                VivoDataReporter.reportSingleImmediateEvent(context, "00002|040", Long.toString(System.currentTimeMillis()), "0", params);
                startTime = 0;
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            activityList.remove(activity);
            activityCount--;

            final String activityName = activity.getClass().getSimpleName();
            if (isTrackedActivity(activityName)) {
                // The map entry is removed only if it holds this same instance; destroying an
                // older, already replaced instance leaves its successor in place.
                if (activity == activityMap.get(activityName)) {
                    activityMap.remove(activityName);
                }
                onActivityTrackingChanged("onActivityDestroyed");
            }

            // The folder selector is released only when no activity remains.
            if (activityCount == 0) {
                FolderSelectorHandler.getInstance().release();
            }
            // release temp dialogs
            ExportManager.releaseDialogs();
            NoteShareManager.dismissAll();
        }
    }

    private boolean isTrackedActivity(String activityName) {
        return trackedActivityNames.contains(activityName);
    }

    /**
     * The flag is stored here and in NotesBaseApplication, so both classes report the same state.
     */
    public static void setEditNoteActive(boolean editNoteStatus) {
        editNoteActive = editNoteStatus;
        NotesBaseApplication.setEditNoteActive(editNoteStatus);
    }

    public static void setEditWidgetActive(boolean widgetStatus) {
        editWidgetActive = widgetStatus;
        NotesBaseApplication.setEditWidgetActive(widgetStatus);
    }

    /**
     * Returns the tracked EditNote if its flag is set, otherwise the tracked EditWidget if that
     * flag is set, otherwise null; a map miss also gives null.
     */
    public Activity getEditActivity() {
        if (editNoteActive) {
            return activityMap.get(EditNote.class.getSimpleName());
        } else if (editWidgetActive) {
            return activityMap.get(EditWidget.class.getSimpleName());
        }
        return null;
    }

    public int getActivityCount() {
        return activityCount;
    }

    private void onActivityTrackingChanged(String info) {
    }

    /**
     * Clears StaticUtils.defaultTrue when internet permission is denied or the check throws; an
     * OutOfMemoryError is logged and reported but leaves the flag unchanged.
     */
    private void initAllowNetwork() {
        try {
            if (!NotesUtils.isInternetPermissionGranted(context)) {
                StaticUtils.defaultTrue = false;
                NoteLog.debug("NotesApplication", "--initAllowNetWork-- not allow net!  = " + StaticUtils.defaultTrue);
            } else {
                NoteLog.debug("NotesApplication", "--initAllowNetWork-- allow net! = " + StaticUtils.defaultTrue);
            }
        } catch (OutOfMemoryError e) {
            NoteLog.error("NotesApplication", e.getMessage());
            try {
                Map<String, String> params = new HashMap<String, String>();
                params.put("errortype", "8");
                VivoDataReporter.reportSingleImmediateEvent(NotesApplication.getInstance().getApplicationContext(), "00006|040",
                        Long.toString(System.currentTimeMillis()), "0", params);
            } catch (Exception e1) {
                NoteLog.error("NotesApplication", e1.getMessage());
            }
            VcdExceptionUtils.reportException(e.getMessage(), "OutOfMemoryError");
        } catch (Exception e) {
            NoteLog.debug("NotesApplication", "--initAllowNetWork-- FATAL return!");
            StaticUtils.defaultTrue = false;
        }
    }

    /**
     * The flag is stored here and in NotesBaseApplication.
     */
    public static void setFloatingFlag(boolean mFloatingFlag) {
        NoteLog.debug("NotesApplication", "---setFloatingFlag---" + mFloatingFlag);
        floatingFlag = mFloatingFlag;
        NotesBaseApplication.setFloatingFlag(mFloatingFlag);
    }

    public static boolean isFloatingFlag() {
        return floatingFlag;
    }

    public static void setDisplayScreen(int mDisplayScreen) {
        NoteLog.debug("NotesApplication", "---setDisplayScreen---" + mDisplayScreen);
        displayScreen = mDisplayScreen;
        NotesBaseApplication.setDisplayScreen(mDisplayScreen);
    }

    public static int getDisplayScreen() {
        return displayScreen;
    }

    public String getUseThaiCalendarValue() {
        // On failure the guard stays false, so the next call tries the read and registration
        // again. The returned value may be null.
        if (!thaiCalendarInitialized) {
            try {
                useThaiCalendarValue = Settings.System.getString(context.getContentResolver(),
                        VivoSettings.System.USE_THAI_CALENDAR);

                // register settings value observer
                context.getContentResolver().registerContentObserver(thaiCalendarUri, false, settingsObserver);
                thaiCalendarInitialized = true;
            } catch (Exception e) {
                NoteLog.error("NotesApplication", "<getUseThaiCalendarSettingsValue> exception, "
                        + e.toString());
                thaiCalendarInitialized = false;
            }
        }

        return useThaiCalendarValue;
    }

    /**
     * finish only schedules destruction, so the removals in onActivityDestroyed run after this
     * loop and after clear, and the loop is never disturbed.
     */
    public void finishAllActivities() {
        super.finishAllActivities();
        for (Activity activity : activityList) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activityList.clear();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        StaticUtils.updateNightModeFromConfig(newConfig);
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<Activity> getActivityList() {
        return activityList;
    }
}
