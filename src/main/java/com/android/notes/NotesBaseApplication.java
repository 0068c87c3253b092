/*
 * Sets up app-wide state when the process starts and keeps it in step with the activities, system
 * settings and files the app depends on. onCreate does the main-thread setup, then hands
 * initAfterPrivacy to a background thread. Two privacy flags, full mode and agreement to the user
 * protocol, decide which SDKs start there and in initComponentsProtocolRelated.
 * ActivityLifecycleTracker keeps a creation-ordered activity list, a per-name map and foreground
 * counters, which drive getTopActivity, getEditActivity, foreground sync and duration statistics.
 * One ContentObserver, run on the main-looper handler, handles every observed settings URI. That
 * handler also runs deferred voice commands from handleCommand, and widgets refresh when
 * FileWatcher sees a change to a name that WatchFileReceiver added to watchedFiles.
 */
package com.android.notes;

import account.AccountLoginHelper;

import agent.FtAgentLauncher;
import agent.ObserverRegistrar;

import ai.AiSessionManager;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.os.UserHandle;
import android.provider.Settings;
import android.text.TextUtils;

import appstate.AppStateUtils;
import appstate.IdentifierManager;

import barrierfree.BarrierFreeHelper;

import cache.CacheCleaner;

import camera.CameraController;

import com.android.notes.utils.CloudSyncHelper;

import com.android.notes.appwidget.Shorthand2x2AppWidgetProvider;
import com.android.notes.appwidget.ShorthandAppWidgetProvider;
import com.android.notes.appwidget.effectwidget.EffectTodoAppWidgetProvider;
import com.android.notes.appwidget.formatwidget.FormatWidgetProvider;
import com.android.notes.clouddevice.DeviceInfoHandle;
import com.android.notes.cloudsync.SyncUtils;
import com.android.notes.db.VivoNotesContract;
import com.android.notes.export.ExportSelection;
import com.android.notes.flip.FlipActivity;
import com.android.notes.handwritten.utils.NoteSettings;
import com.android.notes.notesbill.BillSummaryCache;
import com.android.notes.notestask.NoteTaskUtils;
import com.android.notes.ocrfeatures.OcrUpdateReceiver;
import com.android.notes.receiver.BootCompleteReceiver;
import com.android.notes.utils.ScopedStorageUtils;
import com.android.notes.receiver.FbeUserUnlockedReceiver;
import com.android.notes.receiver.SettingsBroadcastReceiver;
import com.android.notes.share.selector.SelectorActivity;
import com.android.notes.synergy.NoteSynergyHelper;
import com.android.notes.utils.AccessibilityUtils;
import com.android.notes.utils.AppInitHelper;
import com.android.notes.utils.AppRuntimeState;
import com.android.notes.utils.AppSettingsUtils;
import com.android.notes.utils.BlurSupportUtils;
import com.android.notes.utils.BundleUtils;
import com.android.notes.utils.BuriedPointReporter;
import com.android.notes.utils.DeviceUtils3;
import com.android.notes.utils.DeviceVersionUtils;
import com.android.notes.utils.ExportStateUtils;
import com.android.notes.utils.FbeUtils;
import com.android.notes.utils.FileUtils;
import com.android.notes.utils.FontUtils;
import com.android.notes.utils.InfoCollectionTools;
import com.android.notes.utils.LaunchTracker;
import com.android.notes.utils.DisplayHelper;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.NoteDeviceStateManager;
import com.android.notes.utils.NotesEditUtils;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.OsPermissionHelper;
import com.android.notes.utils.PreferenceHelper;
import com.android.notes.utils.PrivacyUtils;
import com.android.notes.utils.ReceiverRegistrar;
import com.android.notes.utils.ReportUtils;
import com.android.notes.utils.ResourcePreloader;
import com.android.notes.utils.ScreenOnUtils;
import com.android.notes.utils.ShareDbUtils;
import com.android.notes.utils.StartupHelper;
import com.android.notes.utils.StartupTaskHelper;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.StatusBarUtils;
import com.android.notes.utils.ThreadUtils;
import com.android.notes.utils.ViewPositionUtils;
import com.android.notes.utils.VoiceStatUtils;
import com.torviria.core.utils.VBlurUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.squareup.leakcanary.RefWatcher;
import com.vivo.ai.gpt.kit.core.GPTKit;
import com.vivo.ai.gpt.kit.core.KitConfig;
import com.vivo.aivoice.sdk.AiInterfaceModel;
import com.vivo.aivoice.sdk.CommandListener;
import com.vivo.penengine.common.manager.GlobalConfigManager;
import com.vivo.provider.VivoSettings;
import com.vivo.tipshelper.TipsHelperSdk;

import command.CameraCommandHandler;

import config.ConfigCache;

import settings.FromNotesAware;

import engine.EngineSdk;

import folder.FolderManager;

import graffiti.TuyaSettings;

import guide.GuideManager;

import injection.BaseContextHolder;
import injection.ContextInjector;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import note.NoteGuidFormatter;

import ocr.OcrReceiverRegistrar;

import org.apache.commons.compress.utils.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

import plan.ImprovePlanHelper;

import policy.TypefacePolicy;

import popup.PopupManager;

import preload.Preloader;

import prefs.PrefsProvider;

import record.RecordHelper;

import reminder.ReminderManager;

import ringtone.RingtoneUtils;

import sdk.SdkInitializer;

import session.SessionManager;

import startup.StartupTimer;

import status.StatusMonitor;

import theme.ThemeColorManager;

import transfer.TransferManager;

import widget.WidgetUpdater;

/**
 * Implements CommandListener because onCreate registers this object with AiInterfaceModel, so
 * voice assistant commands arrive as JSON text in handleCommand.
 */
public class NotesBaseApplication extends Application implements CommandListener {

    /**
     * Starts as RefWatcher.DISABLED and is handed out by getRefWatcher; nothing in this class
     * replaces it.
     */
    public RefWatcher refWatcher = RefWatcher.DISABLED;

    private static final String TAG = "NotesApplication";
    /**
     * Holds the singleton. onCreate stores the running application here, but getInstance or inject
     * may create a bare instance earlier if they are called before onCreate, and onCreate later
     * overwrites that.
     */
    private static volatile NotesApplication sInstance = null;

    /**
     * These three flags are set from outside through static setters. getEditActivity checks them
     * in the order edit note, edit widget, notes list.
     */
    private static boolean sEditNoteActive;
    private static boolean sEditWidgetActive;
    private static boolean sNotesActive;

    /**
     * Set true when the first activity starts and a foreground sync is triggered, and set false
     * when the last started activity stops. isSyncing reads it from any thread.
     */
    private static AtomicBoolean sSyncing = new AtomicBoolean();
    /**
     * Holds the raw JSON of the most recent voice command, stored before parsing, so it is kept
     * even when the JSON is malformed.
     */
    public static String sVoiceCommand = null;
    /**
     * elapsedRealtime taken when the started-activity count goes from 0 to 1. It is reset to 0
     * when the count returns to 0, after the foreground duration has been reported.
     */
    private static long sForegroundStartTime = 0;
    /**
     * Set on any activity start while it is 0 and reset only when BillDetailsActivity stops. It
     * therefore measures from the first start after the previous bill report, for example 40_000
     * at the list screen and 55_000 at the bill stop gives a duration of 15000.
     */
    private static long sBillDetailsStartTime = 0;

    /**
     * Display state set and read only through the static setters and getters below; this class
     * only logs it.
     */
    private static boolean sFloating = false;
    private static int sDisplayScreen = 0;

    /**
     * Settings URIs that settingsObserver compares each change against. Only one of the two
     * night-mode URIs is ever registered, chosen by isExportProject both here and in onChange.
     */
    private static final Uri nightModeUsedUri = Settings.System.getUriFor("vivo_nightmode_used");
    private static final Uri nightModeStateUri = Settings.System.getUriFor("vos_nightmode_state");
    private static final Uri useThaiCalendarUri = Settings.System.getUriFor(VivoSettings.System.USE_THAI_CALENDAR);
    private static final Uri secretPasswordUri = Settings.Secure.getUriFor("secret_password_type");
    private static final Uri desktopTypeUri = Settings.Global.getUriFor("current_desktop_type");
    private static final Uri accessibilityServicesUri = Settings.Secure.getUriFor("enabled_accessibility_services");
    private static final Uri userExperienceImproveUri = Settings.System.getUriFor("user_experience_improve_plan");

    /**
     * The zen, focus and learning mode URIs share a single branch through isModeSettingUri. The
     * stylus and pen URIs are observed on tablets only.
     */
    private static final Uri zenModeUri = Settings.Global.getUriFor("zen_mode");
    private static final Uri focusModeUri = Settings.Global.getUriFor("current_focus_mode");
    private static final Uri learningModeUri = Settings.Secure.getUriFor("current_learning_mode");
    private static final Uri stylusConnectUri = Settings.Global.getUriFor("stylus_connect_state");
    private static final Uri penGraffitiSwitchUri = Settings.System.getUriFor("vivo_pen_graffiti_switch");

    /**
     * Application context assigned in onCreate. It is null before onCreate, so code that uses it,
     * such as getUseThaiCalendarSetting or isSupportWidget, must run after onCreate.
     */
    private Context context;
    private FontChangeReceiver fontChangeReceiver;
    /**
     * Cached Thai calendar setting. It is filled by getUseThaiCalendarSetting and refreshed by
     * settingsObserver after the first read registers the observer.
     */
    private String thaiCalendarSetting;
    private WatchFileReceiver widgetReceiver;
    private FileWatcher fileWatcher;
    /**
     * Subscription for the pending handoff check in initLinkSdk. A new call disposes it, so only
     * the latest check can start the synergy server.
     */
    private Disposable linkDisposable;

    /**
     * Values parsed from the voice payload by handleCommand. The handler reads them when a delayed
     * message fires, and clearVoiceCommandFields empties them after each handler message.
     */
    private String voiceContent = null;
    private String voiceAlarm = null;
    private String voiceKeyword = null;
    private String voiceChannel = null;
    private String voiceShareTarget = null;
    /**
     * Message codes for the delayed voice actions: creating a note is sent after 100 ms and
     * searching after 200 ms.
     */
    private static final int MSG_CREATE_NOTES = 2001;
    private static final int MSG_SEARCH_NOTES = 2002;

    /**
     * One-time guards. systemSettingsInitialized is set at the end of initSystemSettings,
     * linkInited once the synergy server starts, and thaiCalendarInited after a successful first
     * read of the Thai calendar setting.
     */
    private boolean systemSettingsInitialized = false;
    private boolean linkInited = false;
    private boolean thaiCalendarInited = false;

    /**
     * Counts activities that are created but not yet destroyed.
     * AppRuntimeState.startedActivityCount separately counts those started but not stopped, and
     * that count decides foreground state.
     */
    private int activityCount = 0;

    /**
     * File names, relative to the watched directory, that should trigger a widget refresh. Every
     * access synchronizes on the set because FileObserver events arrive on their own thread while
     * the receiver runs on the main thread.
     */
    private HashSet watchedFiles = new HashSet();
    /**
     * Snapshot of the last configuration, taken in onCreate and replaced in
     * onConfigurationChanged, so each change can be diffed against the previous one.
     */
    private Configuration lastConfiguration;

    /**
     * Bound to the main looper. settingsObserver is created with this handler, so its onChange
     * runs on the main thread; the delayed voice messages and the startup-flag reset run here too.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CREATE_NOTES:
                    // The fixed -1L and null arguments and the source package string are passed
                    // straight through; the note text and alarm come from the fields handleCommand
                    // filled.
                    VoiceStatUtils.createNote(NotesBaseApplication.this.context, null, voiceContent, voiceAlarm, -1L,
                            null, "com.vivo.aivoice");
                    break;
                case MSG_SEARCH_NOTES:
                    VoiceStatUtils.searchNote(NotesBaseApplication.this.context, voiceKeyword);
                    break;
                default:
                    break;
            }
            // Runs for every message, including unknown codes, so a later command does not reuse
            // stale payload values.
            clearVoiceCommandFields();
        }
    };

    /**
     * One observer serves every URI registered in this class, and any other URIs registered with
     * it elsewhere, such as through registerEasyWriteObserver. A URI that matches no branch goes
     * to NotesEditUtils.onContentChange by reflection, and only in the full version.
     */
    private ContentObserver settingsObserver = new ContentObserver(handler) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // Some onChange calls may give no URI, and there is nothing to compare then.
            if (uri == null) {
                return;
            }

            // Uses the same isExportProject choice as initSystemSettings, so the comparison
            // matches the URI that was actually registered.
            Uri targetUri = AppSettingsUtils.isExportProject() ? nightModeStateUri : nightModeUsedUri;
            if (uri.compareTo(targetUri) == 0) {
                LogUtils2.d(TAG, "mSettingsContentObserver <onChange> initNightMode");
                StaticUtils.updateNightModeFromSettings();
                // Raises the shared change flag so other code can see that night mode changed
                // since it last looked.
                AppSettingsUtils.sIsNightModeChange = true;
            } else if (uri.compareTo(useThaiCalendarUri) == 0) {
                LogUtils2.d(TAG, "mSettingsContentObserver <onChange> init mUseThaiCalendarSettingsValue");
                thaiCalendarSetting = Settings.System.getString(context.getContentResolver(),
                        VivoSettings.System.USE_THAI_CALENDAR);
            } else if (uri.compareTo(secretPasswordUri) == 0) {
                LogUtils2.d(TAG, "mSettingsContentObserver <onChange> initIsSecretPasswordOpen");
                StaticUtils.initEncryptionOpen();
                // Copies the value that initEncryptionOpen just refreshed into the shared settings
                // flag.
                AppSettingsUtils.sIsSecretPasswordOpen = StaticUtils.encryptionOpen;
            } else if (uri.compareTo(desktopTypeUri) == 0) {
                LogUtils2.d(TAG, "mSettingsContentObserver <onChange> initDesktopType");
                StaticUtils.initDesktopType();

                // Let the screens re-layout for the new desktop type
                Intent intent = new Intent();
                intent.setAction("desktop_type_changed_action");
                getInstance().sendBroadcast(intent);
            } else if (uri.compareTo(accessibilityServicesUri) == 0) {
                LogUtils2.d(TAG, "mSettingsContentObserver <onChange> updateTalkBackStatus");
                AccessibilityUtils.updateTalkBackStatus(NotesBaseApplication.this);
            } else if (isModeSettingUri(uri)) {
                DeviceVersionUtils.onModeSettingChanged(NotesBaseApplication.this);
            } else if (uri.compareTo(userExperienceImproveUri) == 0) {
                LogUtils2.d(TAG, "mSettingsContentObserver <onChange> initUserExperienceImprovePlan");
                // Statistics are started here if they were not started at launch, for example when
                // the protocol flags were not both true then. Otherwise only the user-experience
                // plan state is reported. Both run off the main thread.
                if (!com.android.notes.vcd.NotesStatistics.isInitialized()) {
                    LogUtils2.d(TAG, "mSettingsContentObserver <onChange> UEIP, need init vcd.");
                    ThreadUtils.runAsync(() -> {
                        com.android.notes.vcd.NotesStatistics.init(context);
                    });
                } else {
                    ThreadUtils.runAsync(BuriedPointReporter::reportUeip);
                }
            } else if (uri.compareTo(stylusConnectUri) == 0) {
                // The stylus and pen URIs are registered only on tablets, and the same check here
                // keeps the branch from acting elsewhere.
                if (DeviceUtils3.isPad()) {
                    LogUtils2.d(TAG, "mSettingsContentObserver <onChange> STYLUS_CONNECT_URI");
                    TuyaSettings.getInstance().setStylusConnected(AppSettingsUtils.getStylusConnectState(context));
                }
            } else if (uri.compareTo(penGraffitiSwitchUri) == 0) {
                if (DeviceUtils3.isPad()) {
                    LogUtils2.d(TAG, "mSettingsContentObserver <onChange> PEN_GRAFFITI_SWITCH_URI");
                    TuyaSettings.getInstance().setOnlyPenGraffitiEnabled(AppSettingsUtils.isOnlyPenGraffitiEnable(context));
                }
            } else if (ExportStateUtils.isFullVersion()) {
                try {
                    notifyContentChange(uri);
                } catch (Exception e) {
                    // ignored
                }
            }
        }
    };

    /**
     * Maps a simple class name to the single live instance kept for that name. onActivityCreated
     * only adds entries for names in supportedActivityNames.
     */
    private Map activityByName = new HashMap();
    /**
     * Three names: the notes list, the edit widget, and "EditNote", which is given as a string
     * literal rather than a class reference.
     */
    private static Set supportedActivityNames = new HashSet();
    static {
        supportedActivityNames.add(Notes.class.getSimpleName());
        supportedActivityNames.add("EditNote");
        supportedActivityNames.add(EditWidget.class.getSimpleName());
    }

    /**
     * Activities in creation order; the last entry is treated as the top activity by
     * getTopActivity and when the camera controller's activity is reset.
     */
    private List activities = new ArrayList();

    /**
     * Registered in onCreate before sInstance and context are assigned, so its callbacks see only
     * activities created after that point.
     */
    private class ActivityLifecycleTracker implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            activities.add(activity);
            activityCount++;
            CameraController.getInstance().setActivity(activity);
            // Initializes the system settings observers on the first created activity
            initSystemSettings(activity);
            SettingsBroadcastReceiver.registerFontSizeReceiver(activity);

            DisplayHelper.getInstance().setActivity(activity);

            String name = activity.getClass().getSimpleName();
            // For example, if Notes instance A is mapped and Notes instance B is created, the map
            // switches to B and A is finished. This keeps at most one tracked instance per
            // registered name.
            if (isRegisteredActivity(name)) {
                Activity origin = (Activity) activityByName.get(name);
                if (origin != activity) {
                    // Only one instance per registered activity is kept
                    activityByName.put(name, activity);
                    if (origin != null) {
                        origin.finish();
                    }
                    onActivityChanged("onActivityCreated");
                }
            }

            // When the lock state is not normal, the lock-screen flag is updated on the top
            // activity, which is the one just added.
            if (!NotesUtils.isLockStateNormal(getApplicationContext())) {
                NotesUtils.setLockScreenDisabled(getTopActivity(), false);
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            activities.remove(activity);
            activityCount--;

            // The controller moves to the new top activity, or to null when none remain.
            CameraController.getInstance().setActivity(activities.isEmpty() ? null : (Activity) activities.get(activities.size() - 1));

            String name = activity.getClass().getSimpleName();
            if (isRegisteredActivity(name)) {
                // The mapping is removed only if it still points to this activity. Without this
                // check, destroying an older instance that onActivityCreated had finished would
                // drop the newer instance's mapping.
                if (activity == (Activity) activityByName.get(name)) {
                    activityByName.remove(name);
                }
                onActivityChanged("onActivityDestroyed");
            }
            // The formatter cache is cleared when the last created activity is destroyed.
            if (activityCount == 0) {
                NoteGuidFormatter.getInstance().clear();
            }
            // Both cleanups run on every destroy, not only the last one.
            ExportSelection.cleanup();

            CacheCleaner.release();
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // A start while the count is 0 marks the app coming to the foreground.
            if (AppRuntimeState.startedActivityCount == 0) {
                sForegroundStartTime = SystemClock.elapsedRealtime();
            }
            // skipForegroundSync lets a caller suppress the foreground sync for one start;
            // onActivityResumed clears it again.
            if (!AppRuntimeState.skipForegroundSync && AppRuntimeState.startedActivityCount == 0) {
                sSyncing.set(true);
                SyncUtils.syncDeviceStatus();

                DeviceInfoHandle.loadDeviceInfo();
                StaticUtils.triggerSync(activity);
                SyncUtils.triggerTodoSyncAndNotify(true);
            }
            if (sBillDetailsStartTime == 0) {
                sBillDetailsStartTime = SystemClock.elapsedRealtime();
            }
            // Incremented after the checks above, so they still see 0 for the first started
            // activity.
            AppRuntimeState.startedActivityCount++;
            if (SyncUtils.checkAccountChanged()) {
                NotesUtils.setSubscribeStateFetched(false);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // The skip flag applies to a single start only and is reset at the first resume after
            // it.
            if (AppRuntimeState.skipForegroundSync) {
                AppRuntimeState.skipForegroundSync = false;
            }
            if (activity != null) {
                String curActivityName = activity.getClass().getSimpleName();
                // When any other activity resumes, a selector activity that is still mapped is
                // finished, so it does not stay behind.
                if (!TextUtils.equals(curActivityName, SelectorActivity.TAG)) {
                    Activity selectorActivity = (Activity) activityByName.get(SelectorActivity.TAG);
                    if (selectorActivity != null) {
                        LogUtils2.w(TAG, "onActivityResumed: cur = " + activity + ",selectorActivity still exist,force finish...");
                        selectorActivity.finish();
                    }
                }
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // do nothing
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // getLocalClassName drops the app package prefix, so this equality only matches a
            // BillDetailsActivity declared directly in the app package.
            String name = activity.getLocalClassName();
            Intent intent = activity.getIntent();
            if ("BillDetailsActivity".equals(name)) {
                String channel = BundleUtils.getStringExtra(intent, "come_from", "");
                Map<String, String> params = new HashMap();
                // The two listed source values report channel "1"; any other value, including the
                // default empty string, reports "2".
                if ("hiboard".equals(channel) || "com.vivo.hiboard".equals(channel)) {
                    params.put("channel", "1");
                } else {
                    params.put("channel", "2");
                }
                // For example, a start at 10_000 ms and this stop at 25_000 ms report a duration
                // of "15000".
                long duration = SystemClock.elapsedRealtime() - sBillDetailsStartTime;
                params.put("duration", Long.toString(duration));
                com.android.notes.vcd.NotesStatistics.reportSingleEvent(context, "017|002|28|040", com.android.notes.vcd.NotesStatistics.DEFAULT_EVENT_TYPE, params, null, false);
                sBillDetailsStartTime = 0;
            }
            // The pre-decrement reaching 0 means the last started activity has stopped and the app
            // has gone to the background.
            if (--AppRuntimeState.startedActivityCount == 0) {
                sSyncing.set(false);
                if (AccountLoginHelper.getInstance().isLogin()) {
                    NotesUtils.setLastLoginId(AccountLoginHelper.getInstance().getAccountId());
                }
                SyncUtils.syncDeviceStatus();
                // time spent in the foreground
                long duration = SystemClock.elapsedRealtime() - sForegroundStartTime;
                Map<String, String> params = new HashMap<>();
                params.put("duration", Long.toString(duration));
                com.android.notes.vcd.NotesStatistics.reportTraceEvent(context, "00002|040", Long.toString(System.currentTimeMillis()),
                        "0", params);
                sForegroundStartTime = 0;
            }
            // Recording and playback stop whenever any activity stops, not only when the app
            // leaves the foreground.
            if (RecordHelper.isRecording()) {
                RecordHelper.stopRecording(true);
            }
            if (RecordHelper.isPlaying()) {
                RecordHelper.stopPlaying(true);
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            // do nothing
        }
    }

    private boolean isRegisteredActivity(String name) {
        return supportedActivityNames.contains(name);
    }

    private void onActivityChanged(String reason) {
    }

    /**
     * True only when the launcher version code reported by getAppVersionCode is at or above the
     * fixed threshold.
     */
    private boolean isSupportExportWidget() {
        int code = AppSettingsUtils.getAppVersionCode(context, "com.android.launcher3");
        LogUtils2.d(TAG, "isSupportExportWidget: code = " + code);
        boolean retBoolean = code >= 60001130;
        LogUtils2.d(TAG, "isSupportExportWidget : ret = " + retBoolean);
        return retBoolean;
    }

    /**
     * Foldables and flip phones always qualify. A tablet qualifies if the launcher lists this
     * package or its version code is at least 10002003. A phone qualifies for codes 110000084 to
     * 110000099 inclusive or at least 110000113, so 110000100 gives false. Any other device type
     * gives false.
     */
    private boolean isSupportWidget() {
        if (DeviceUtils3.isFoldable() || DeviceUtils3.isFlip()) {
            LogUtils2.d(TAG, "isSupportWidget: is fold");
            return true;
        }
        boolean retBoolean = false;
        int code = AppSettingsUtils.getAppVersionCode(context, "com.evmerel.launcher2");
        LogUtils2.d(TAG, "isSupportWidget: code = " + code);
        if (DeviceUtils3.isPad()) {
            LogUtils2.d(TAG, "isSupportWidget: is pad");
            retBoolean = getLauncherSupportApps().contains(getPackageName()) || code >= 10002003;
        } else if (DeviceUtils3.isPhone()) {
            LogUtils2.d(TAG, "isSupportWidget: is mobile");
            retBoolean = (code >= 110000084 && code <= 110000099) || code >= 110000113;
        }

        LogUtils2.d(TAG, "isSupportWidget: ret = " + retBoolean);
        return retBoolean;
    }

    // Reads the packages the launcher declares as widget-capable
    private HashSet getLauncherSupportApps() {
        // The launcher's manifest meta-data gives a resource id, which is resolved through a
        // package context of the launcher. A missing package, a missing key giving 0 or an
        // unreadable array throws, and the catch returns an empty set, so callers never see null.
        HashSet set = new HashSet<>();
        long start = System.currentTimeMillis();
        try {
            Bundle metaData = getPackageManager().getApplicationInfo("com.evmerel.launcher2", PackageManager.GET_META_DATA).metaData;
            int resId = BundleUtils.getInt(metaData, "vivo.app_widget_support", 0);
            TypedArray array = createPackageContext("com.evmerel.launcher2", Context.CONTEXT_IGNORE_SECURITY).getResources().obtainTypedArray(resId);
            if (array != null) {
                int length = array.length();
                for (int i = 0; i < length; i++) {
                    set.add(array.getString(i));
                }
                array.recycle();
            }
        } catch (Exception e) {
            LogUtils2.d(TAG, "getLauncherSupportApp : e = " + e);
        }
        LogUtils2.d(TAG, "getLauncherSupportApp: time = " + (System.currentTimeMillis() - start) + ", size = "
                + set.size());
        return set;
    }

    /**
     * Reapplies default display settings to each tracked activity. Flip activities, matched by
     * local class name, and FromNotesAware activities that do not follow the default display are
     * skipped.
     */
    public void setDefaultDisplayActivities() {
        for (Object activity : activities) {
            if (activity == null) {
                continue;
            }
            if (((Activity) activity).getLocalClassName().contains(FlipActivity.class.getSimpleName())) {
                continue;
            }
            if (activity instanceof FromNotesAware && !((FromNotesAware) activity).followsDefaultDisplay()) {
                continue;
            }
            LogUtils2.d(TAG, "<setDefaultDisplayActivities>" + activity);
            StaticUtils.setDefaultDisplay((Activity) activity);
        }
    }

    /**
     * The list is cleared at once, so getTopActivity returns null straight away. activityCount
     * still falls only as the destroy callbacks arrive.
     */
    public void finishAllActivities() {
        for (Object activity : activities) {
            Activity a = (Activity) activity;
            if (!a.isFinishing()) {
                a.finish();
            }
        }
        activities.clear();
    }

    public static void setDisplayScreen(int displayScreen) {
        LogUtils2.d(TAG, "---setDisplayScreen---" + displayScreen);
        sDisplayScreen = displayScreen;
    }

    public static int getDisplayScreen() {
        return sDisplayScreen;
    }

    public static void setFloatingFlag(boolean floating) {
        LogUtils2.d(TAG, "---setFloatingFlag---" + floating);
        sFloating = floating;
    }

    public static boolean isFloating() {
        return sFloating;
    }

    public static void setEditNoteActive(boolean active) {
        sEditNoteActive = active;
    }

    public static void setEditWidgetActive(boolean active) {
        sEditWidgetActive = active;
    }

    public static void setNotesActive(boolean active) {
        sNotesActive = active;
    }

    public static boolean isSyncing() {
        return sSyncing.get();
    }

    /**
     * True while either editor is marked active; the notes-list flag does not count.
     */
    public static boolean isEditActive() {
        return sEditNoteActive || sEditWidgetActive;
    }

    public Activity getTopActivity() {
        return activities.isEmpty() ? null : (Activity) activities.get(activities.size() - 1);
    }

    /**
     * Returns the mapped instance for the first active flag in the order edit note, edit widget,
     * notes list, or null when none is set or the name has no mapping.
     */
    public Activity getEditActivity() {
        if (sEditNoteActive) {
            return (Activity) activityByName.get("EditNote");
        } else if (sEditWidgetActive) {
            return (Activity) activityByName.get(EditWidget.class.getSimpleName());
        } else if (sNotesActive) {
            return (Activity) activityByName.get(Notes.class.getSimpleName());
        }
        return null;
    }

    public int getActivityCount() {
        return activityCount;
    }

    /**
     * Returns the live list, not a copy, so it changes as activities are created, destroyed or
     * finished through finishAllActivities.
     */
    public List getActivities() {
        return activities;
    }

    /**
     * Before onCreate has run, this builds a bare NotesApplication with no base context. Its
     * getApplicationContext then falls back to the injected context, and onCreate later replaces
     * it with the running instance.
     */
    public static NotesApplication getInstance() {
        if (sInstance == null) {
            sInstance = new NotesApplication();
            LogUtils2.w("NotesApplication", "getInstance: create fake application");
        }
        return sInstance;
    }

    /**
     * The context is always injected first. The bare instance is created and passed to
     * AppInitHelper.initInjected only when no instance exists yet.
     */
    public static void inject(Context context) {
        LogUtils2.v(TAG, "inject context");
        ContextInjector.inject(context);
        if (sInstance == null) {
            sInstance = new NotesApplication();
            LogUtils2.w(TAG, "inject: create fake application");
            AppInitHelper.initInjected(sInstance, true);
        }
    }

    public boolean isContextInjected() {
        return ContextInjector.isInjected();
    }

    /**
     * Casts the given context's application context to NotesApplication, so it expects to be
     * called with a context of this app.
     */
    public static RefWatcher getRefWatcher(Context context) {
        NotesBaseApplication application = (NotesApplication) context.getApplicationContext();
        return application.refWatcher;
    }

    /**
     * super is called first so the base context exists, then the startup time is recorded and the
     * holder and device utils are prepared, all before onCreate.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        LogUtils2.i(TAG, "attachBaseContext...");
        StartupTimer.setStartTime(SystemClock.uptimeMillis());
        BaseContextHolder.attach(this);
        DeviceUtils3.init();
    }

    /**
     * Reads the Thai calendar setting once and observes its changes afterwards.
     */
    public String getUseThaiCalendarSetting() {
        // A failed read leaves thaiCalendarInited false, so the next call tries the read and the
        // observer registration again. This uses context, so it needs onCreate to have run.
        if (!thaiCalendarInited) {
            try {
                thaiCalendarSetting = Settings.System.getString(context.getContentResolver(), VivoSettings.System.USE_THAI_CALENDAR);
                context.getContentResolver().registerContentObserver(useThaiCalendarUri, false, settingsObserver);
                thaiCalendarInited = true;
            } catch (Exception e) {
                LogUtils2.e(TAG, "<getUseThaiCalendarSettingsValue> exception, " + e.toString());
                thaiCalendarInited = false;
            }
        }
        return thaiCalendarSetting;
    }

    /**
     * Foreground state is based on started activities, not created ones, so an app whose
     * activities are all stopped counts as background.
     */
    public boolean isInBackground() {
        return AppRuntimeState.startedActivityCount == 0;
    }

    public boolean isInForeground() {
        return !isInBackground();
    }

    /**
     * Returns false when no instance exists at all.
     */
    public static boolean isAppForeground() {
        return sInstance != null && sInstance.isInForeground();
    }

    public Activity getCurrentActivity() {
        return getTopActivity();
    }

    public boolean isPadMode() {
        return DeviceUtils3.isPad();
    }

    public boolean isPrivacyAgreed() {
        return PrivacyUtils.isAuthorized(getApplicationContext());
    }

    /**
     * The services the user protocol gates, once the user has agreed (AgreementActivity).
     */
    public void startServices() {
        // Reads the current full-mode and agreement flags and passes them to
        // initComponentsProtocolRelated.
        initProtocolSdk();
    }

    /**
     * The modules that need the privacy state, once the user has agreed.
     */
    public void initModules() {
        // Only starts anything in full mode, where initPrivacyDependentSdk hands
        // TransferManager.init to a background thread.
        initPrivacyDependentSdk();
    }

    /**
     * The network-gated components, once internet permission is granted (full mode).
     */
    public void onInternetPermissionGranted() {
        // Passes true for the internet flag and reads the agreement flag again now.
        initComponentsProtocolRelated(true, PrivacyUtils.isAuthorized(getApplicationContext()));
    }

    /**
     * For code that may run before the application object exists (widget views in the launcher).
     */
    public static void injectContext(Context context) {
        // Only injects when no instance exists yet and a context was given; once onCreate has run
        // this does nothing.
        if (sInstance == null && context != null) {
            inject(context);
        }
    }

    /**
     * Does the same thing as injectContext.
     */
    public static void ensureInitialized(Context context) {
        injectContext(context);
    }

    /**
     * Hook for subclasses. initAfterPrivacy calls it first, on a background thread.
     */
    protected void onPrivacyReady() {
    }

    /**
     * Hook for subclasses. initAfterPrivacy calls it after most background setup, just before
     * StartupTaskHelper.onInitFinished.
     */
    protected void onPostInit() {
    }

    public void initPrivacyDependentSdk() {
        // Called from initSystemSettings and from initModules, so it can run more than once in a
        // process.
        if (PrivacyUtils.isFullMode(context)) {
            ThreadUtils.runAsync(new Runnable() {
                @Override
                public void run() {
                    TransferManager.init();
                }
            });
        }
    }

    public void initProtocolSdk() {
        // Both flags are read at call time, not taken from the values onCreate computed.
        initComponentsProtocolRelated(PrivacyUtils.isFullMode(context), PrivacyUtils.isAuthorized(context));
    }

    /**
     * Three tiers: the internet flag alone starts crash reporting, agreement alone starts the link
     * SDK, and both together start statistics, startup, improvement plan, reminders and cloud
     * sync. For example, (true, false) starts only crash reporting.
     */
    public void initComponentsProtocolRelated(boolean internetPermission, boolean userProtocolStatus) {
        LogUtils2.d(TAG, "<initComponentsProtocolRelated> ");
        if (internetPermission) {
            LogUtils2.d(TAG, "<init internet related SDK> ");
            initCrashSdk();
        }

        if (userProtocolStatus) {
            LogUtils2.d(TAG, "<init protocol related SDK> ");
            initLinkSdk(true);
        }
        if (userProtocolStatus && internetPermission) {
            LogUtils2.d(TAG, "<init internet & protocol related SDK> ");
            com.android.notes.vcd.NotesStatistics.init(context);
            StartupHelper.init();
            if (NotesUtils.isImprovePlanEnabled(context)) {
                ImprovePlanHelper.init(context);
            }
            ReminderManager.getInstance().init(this);
            CloudSyncHelper.init(context);
        }
    }

    public void initCrashSdk() {
        // With file-based encryption and the user still locked, credential-protected storage
        // cannot be read, so initialization waits for the unlock broadcast instead.
        if (FbeUtils.isFbeEnabled() && !FbeUtils.isUserUnlocked()) {
            LogUtils2.d(TAG, "<initCrashSDK> cancel isFbeUserLocked");
            registerFbeUserUnlockedReceiver();
        } else {
            LogUtils2.d(TAG, "<initCrashSDK> isFbeUserUnLocked, init at once");
            // Any Throwable from attaching or starting is logged and dropped, so crash-reporting
            // setup cannot end the caller's flow.
            try {
                PreferenceHelper.attach(NotesBaseApplication.getInstance());
                PreferenceHelper.initCrash();
            } catch (Throwable throwable) {
                LogUtils2.e(TAG, "<initCrashSDK> cancel, read sp error !!!");
            }
        }
    }

    @Override
    public String getAppStatus(String status) {
        return status;
    }

    /**
     * Instances made by getInstance or inject have no base context. They fall back to the context
     * stored by ContextInjector, while an attached application returns the normal result.
     */
    @Override
    public Context getApplicationContext() {
        Context context = null;
        if (getBaseContext() != null) {
            context = super.getApplicationContext();
            if (context != null) {
                return context;
            }
        }
        // Falls back to the injected context when no base context is attached
        return null == context ? ContextInjector.getContext() : context;
    }

    /**
     * Parses {"intent": ..., "payload": {...}}, fills the voice fields, then dispatches on the
     * intent. For example, intent "notes.create_note" with content "milk" sets voiceContent to
     * "milk" and, after 100 ms, the handler creates the note and clears the fields.
     */
    @Override
    public void handleCommand(final String command) {
        LogUtils2.d(TAG, "---voice command=");
        sVoiceCommand = command;
        String intent = null;

        try {
            JSONObject json = new JSONObject(command);
            if (json.has("intent")) {
                intent = json.optString("intent");
                LogUtils2.d(TAG, "---voice intent");
            }
            if (json.has("payload")) {
                JSONObject payload = json.getJSONObject("payload");
                if (payload.has("alarm")) {
                    voiceAlarm = payload.getString("alarm");
                    LogUtils2.d(TAG, "---voice alarm");
                }
                if (payload.has("content")) {
                    voiceContent = payload.getString("content");
                    LogUtils2.d(TAG, "---voice content");
                }
                if (payload.has("keyword")) {
                    voiceKeyword = payload.getString("keyword");
                    LogUtils2.d(TAG, "---voice keyword");
                }
                // The channel key also needs share_to; if share_to is missing, getString throws,
                // the catch reports it, and because the intent was already read the switch below
                // still runs.
                if (payload.has("channel")) {
                    voiceChannel = payload.getString("channel");
                    voiceShareTarget = payload.getString("share_to");
                    LogUtils2.d(TAG, "---voice share target");
                }
            }

        } catch (JSONException e) {
            // After a parse error the intent may still be null, and the empty-intent check below
            // then reports a second time and returns.
            LogUtils2.d(TAG, "---handleCommand FAILED!!---" + e);
            ReportUtils.reportException("10065_7", 2, 1, "com.vivo.aivoice", 1, "Voice Json Exception.");
        }

        if (TextUtils.isEmpty(intent)) {
            ReportUtils.reportException("10065_7", 2, 1, "com.vivo.aivoice", 1, "Voice intent is Empty.");
            return;
        }

        switch (intent) {
            case "notes.create_note":
                handler.sendEmptyMessageDelayed(MSG_CREATE_NOTES, 100);
                break;
            // A close-edit broadcast is sent before the search message, which is delayed 200 ms.
            case "notes.search_note":
                StaticUtils.sendCloseEditBroadcast(context);
                handler.sendEmptyMessageDelayed(MSG_SEARCH_NOTES, 200);
                break;

            // These actions run at once with whatever the fields hold now; only handler messages
            // clear them afterwards.
            case "notes.add_alarm":
                VoiceStatUtils.addAlarm(context, voiceAlarm);
                break;
            case "notes.save_note":
                VoiceStatUtils.saveNote(context);
                break;
            case "notes.cancel_save_note":
                VoiceStatUtils.cancelSaveNote(context);
                break;
            case "notes.share_note":
                VoiceStatUtils.shareNote(context, voiceChannel, voiceShareTarget);
                break;
            default:
                break;
        }
    }

    private void clearVoiceCommandFields() {
        voiceContent = null;
        voiceAlarm = null;
        voiceKeyword = null;
        voiceChannel = null;
        voiceShareTarget = null;
    }

    // Copies the default alarm ringtone into device protected storage once
    private void copyDefaultRingtone() {
        // The copy goes to device-protected storage, which is readable before the user first
        // unlocks. An existing file is never replaced, a null alarm URI skips the copy, and any
        // exception is only logged.
        try {
            File file = getApplicationContext()
                    .createDeviceProtectedStorageContext().getFileStreamPath("defaultRingtone");
            LogUtils2.i(TAG, "defaultRingtone file:" + file.getAbsolutePath());
            if (file.exists()) {
                return;
            }
            LogUtils2.i(TAG, "defaultRingtone is not exist");
            Uri uri = RingtoneUtils.getAlarmRingtoneUri(this);
            if (uri == null) {
                LogUtils2.e(TAG, "copyRingTone getRingtoneAlarm uri == null");
                return;
            }

            // try-with-resources closes the descriptor and both streams even if the copy fails.
            try (ParcelFileDescriptor parcelFileDescriptor =
                         getApplicationContext().getContentResolver().openFileDescriptor(uri, "r");
                 FileInputStream fileInputStream =
                         new FileInputStream(parcelFileDescriptor.getFileDescriptor());
                 OutputStream outputStream = Files.newOutputStream(file.toPath())) {
                IOUtils.copy(fileInputStream, outputStream);
            }
        } catch (Exception e) {
            LogUtils2.e(TAG, "copyRingTone:" + e);
        }
    }

    /**
     * FbeUserUnlockedReceiver is registered for ACTION_USER_UNLOCKED, so crash-reporting setup can
     * continue once the user unlocks.
     */
    private void registerFbeUserUnlockedReceiver() {
        LogUtils2.i(TAG, "******registerFbeUserUnlockedReceiver******");
        BroadcastReceiver fbeUserUnlockedReceiver = new FbeUserUnlockedReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_USER_UNLOCKED);
        ReceiverRegistrar.register(context, fbeUserUnlockedReceiver, intentFilter, true);
        LogUtils2.i(TAG, "******registerFbeUserUnlockedReceiver end******");
    }

    /**
     * FtAgentLauncher runs even before super.onCreate. The background initAfterPrivacy gets the
     * privacy flags computed here once, so later changes reach it only through startServices or
     * onInternetPermissionGranted.
     */
    @Override
    public void onCreate() {
        long start = System.currentTimeMillis();
        FtAgentLauncher.launch(this);
        super.onCreate();
        LogUtils2.d(TAG, "---onCreate---");
        initPrivacyIdentifierManager();

        final boolean systemSupportBlur = VBlurUtils.isSystemSupportBlur();
        AppInitHelper.init(this);
        BlurSupportUtils.setSystemSupportBlur(systemSupportBlur);
        if (systemSupportBlur) {
            VBlurUtils.setGlobalBlurEnabled(true);
            VBlurUtils.setGlobalViewBlurEnabled(true);
            VBlurUtils.setGlobalWindowBlurEnabled(true);
        }

        StaticUtils.setDefaultDisplay(this);
        StaticUtils.setDefaultColorForVivo(this);
        // isStarting stays true for 3000 ms after launch, then the posted resetStartupFlag clears
        // it.
        AppRuntimeState.isStarting = true;
        handler.postDelayed(() -> resetStartupFlag(), 3000L);

        StaticUtils.resetDebugTimer();

        // track all activities' lifecycle change to manage the notes activity
        registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());

        // Assigned after registering lifecycle callbacks but before any activity can be created,
        // since activity creation comes after onCreate returns.
        context = getApplicationContext();
        sInstance = (NotesApplication) this;
        LogUtils2.d(TAG, "---onCreate---,align sInstance");

        // Copying the current configuration gives onConfigurationChanged a baseline for its first
        // diff.
        lastConfiguration = new Configuration();
        lastConfiguration.setTo(getResources().getConfiguration());

        // Preferences storage is set up here, before NotesUtils.initCache and before the
        // background initialization reads settings.
        initCrashMonitor();

        NotesUtils.initCache(context);

        // The internet flag is true only for the FULL_MODE auth state.
        boolean internetPermission = PrivacyUtils.getAuthState(context) == PrivacyUtils.AuthState.FULL_MODE;
        boolean userProtocolStatus = PrivacyUtils.isAuthorized(context);
        initComponentsAsync(internetPermission, userProtocolStatus);

        LogUtils2.i(TAG, "onCreate: internetPermission = " + internetPermission + ",userProtocolStatus = " + userProtocolStatus);
        // Basic mode always starts statistics. Other modes start them only when both flags are
        // true, and initComponentsProtocolRelated may call init again for that same case.
        if (AppStateUtils.isBasicMode()) {
            com.android.notes.vcd.NotesStatistics.init(context);
        }

        if (userProtocolStatus && internetPermission) {
            LogUtils2.d(TAG, "<init internet & protocol related SDK> ");
            if (!AppStateUtils.isBasicMode()) {
                com.android.notes.vcd.NotesStatistics.init(context);
            }
        }

        AiInterfaceModel.setmCommandListener(this);
        LaunchTracker.onAppStart(context);

        ReportUtils.init();

        initResponsiveCore();

        if (ExportStateUtils.isFullVersion()) {
            // The OCR receiver is only for the full version, and initOcrReceiver further limits it
            // to tablets.
            initOcrReceiver();
        }
        // Despite its name, this only runs updateWidgetComponents on a background thread.
        initLinkSdkAsync();
        // A stored selected folder id of -2 is replaced with -1 at every start.
        if (NotesUtils.getSelectedFolderId(context) == -2L) {
            NotesUtils.setSelectedFolderId(-1L);
        }

        // The merged ROM version is set only when no theme is applied: 7.0 in basic mode, 16.0
        // otherwise.
        if (AppStateUtils.isBasicMode()) {
            if (!ThemeColorManager.getInstance().isThemeApplied()) {
                VRomVersionUtils.setMergedRomVersion(7.0F);
            }
        } else {
            if (!ThemeColorManager.getInstance().isThemeApplied()) {
                VRomVersionUtils.setMergedRomVersion(16.0F);
            }
        }

        NoteDeviceStateManager.getInstance().start();

        dumpFlavor();

        PopupManager.getInstance().register(this);

        // Posted so the expired-count cleanup runs on the main thread after onCreate has returned.
        handler.post(InfoCollectionTools::clearExpiredCounts);

        StaticUtils.logTimingSince("NotesApplication", "onCreate");
        LogUtils2.d(TAG, "---NPF--- Time  onCreate costTime = " + (System.currentTimeMillis() - start));
    }

    private static void resetStartupFlag() {
        AppRuntimeState.isStarting = false;
    }

    private void initComponentsAsync(boolean internetPermission, boolean userProtocolStatus) {
        // Runs the whole post-privacy setup on a background thread, so none of it blocks onCreate.
        ThreadUtils.runAsync(() -> {
            initAfterPrivacy(internetPermission, userProtocolStatus);
        });
    }

    /**
     * Runs on a background thread in a fixed order. Settings and synergy come first, account and
     * device info only when both flags are true, then the shared-database reset, receivers,
     * protocol components, storage transfer and preloads. setAppInitialized is marked near the end
     * and StartupTaskHelper.onInitFinished comes last.
     */
    private void initAfterPrivacy(boolean internetPermission, boolean userProtocolStatus) {
        onPrivacyReady();
        CameraController.getInstance();

        initSettingsAndSynergy();

        StatusMonitor.start();

        if (internetPermission && userProtocolStatus) {
            initAccountManager();
            if (DeviceUtils3.isPad() && AiSessionManager.getInstance().isEnabled()) {
                CameraCommandHandler.handle();
            }
            DeviceUtils3.preloadDeviceInfo();
            DeviceUtils3.getDeviceId();

            // After an account change, observers of the outside note URI are told to reload,
            // without sync.
            if (SyncUtils.checkAccountChanged()) {
                getContentResolver().notifyChange(VivoNotesContract.Note.CONTENT_URI_OUTSIDE, null, false);
            }
            CloudSyncHelper.init(context);
        }

        // Any shared database version other than 1 resets the defaults.
        if (NotesUtils.getShareDbVersion(this) != 1) {
            ShareDbUtils.resetDefault();
        }

        NotesUtils.setFirstLaunchFlag(false);
        NotesUtils.clearTempState();

        // RxJava 2 reads this property for the purge period of its scheduler pools; here it is
        // 3600 seconds.
        System.setProperty("rx2.purge-period-seconds", String.valueOf(3600));

        initWidgetReceiver();

        // Called with the flags captured in onCreate, so crash, link and protocol SDKs start here
        // on the background thread.
        initComponentsProtocolRelated(internetPermission, userProtocolStatus);

        initFontChangeReceiver();

        // The scoped-storage transfer starts at most once, because the flag is cleared right after
        // starting it.
        if (NotesUtils.needCopyFiles(context)) {
            ScopedStorageUtils.judgeAndStartTransfer(context);
            NotesUtils.setNeedCopyFiles(context, false);
        }

        SessionManager.getInstance().init(context);

        ResourcePreloader.INSTANCE.preload(context);
        // The saved bill summary range is loaded into a static field that other code reads.
        BillSummaryCache.sRange = BillSummaryCache.getInstance().loadRange();

        copyDefaultRingtone();

        if (!AppStateUtils.isBasicMode()) {
            // The engine SDK starts only outside basic mode.
            initQeSdk();
        }

        NotesUtils.setAppInitialized(true);
        OsPermissionHelper.INSTANCE.init(this);

        BarrierFreeHelper.init();
        onPostInit();

        StartupTaskHelper.onInitFinished(this);
    }

    private void initQeSdk() {
        // init runs before register.
        EngineSdk.getInstance().init();
        EngineSdk.getInstance().register();
    }

    private void dumpFlavor() {
        // The flavor indicator is read as a dimension resource and only logged.
        int packageFlag = getResources().getDimensionPixelSize(R.dimen.package_flag);
        LogUtils2.d(TAG, "<dumpFlavor> flavor indicator: " + packageFlag);
    }

    /**
     * Registers login callbacks, then sets the engine's global config from the current login state
     * and settings and starts the AI kit. onLogin later refreshes tasks, widgets and the account
     * info with the new token and starts the kit again; onLogout only disables the engine.
     */
    public void initAccountManager() {
        LogUtils2.d(TAG, "<initNotesAccountManager> ");
        AccountLoginHelper.getInstance().init(DeviceUtils3.getAccountContext(this), DeviceUtils3.getDeviceId(), new AccountLoginHelper.LoginCallback() {
            @Override
            public void onLogin(String token) {
                NoteTaskUtils.refresh();
                BootCompleteReceiver.AlarmStateChecker.getInstance().scheduleCheck();
                // Stored account values are cleared only when the stored token equals the token
                // passed in.
                clearStoredAccountIfMatch(token);
                WidgetUpdater.onAccountChanged(NotesBaseApplication.this);

                GlobalConfigManager.getInstance().setGlobalEnable(true);
                GlobalConfigManager.getInstance().setAccountInfo(AccountLoginHelper.getInstance().getUuid(), AccountLoginHelper.getInstance().getToken());
                initGptKit();
            }

            @Override
            public void onLogout(String s) {
                GlobalConfigManager.getInstance().setGlobalEnable(false);
            }
        });

        // A pending task id means a task refresh was requested before the account manager was
        // ready.
        if (!TextUtils.isEmpty(NoteTaskUtils.sPendingTaskId)) {
            NoteTaskUtils.refresh();
        }
        GlobalConfigManager.getInstance().setGlobalEnable(AccountLoginHelper.getInstance().isLogin());
        GlobalConfigManager.getInstance().setFormulaResultInsertMode(AppSettingsUtils.getAiCalculationInsertMode(this));
        GlobalConfigManager.getInstance().setChineseCorrectEnable(AppSettingsUtils.getCharacterForgettingState());
        GlobalConfigManager.getInstance().setChineseSuggestEnable(AppSettingsUtils.getCharacterAssociationState());
        GlobalConfigManager.getInstance().setEnglishAssistantEnable(AppSettingsUtils.getEnglishAssistantState());
        GlobalConfigManager.getInstance().setSupportDebug(NoteSettings.isDebugEnabled());
        String uuid = AccountLoginHelper.getInstance().getUuid();
        String token = AccountLoginHelper.getInstance().getToken();
        GlobalConfigManager.getInstance().setAccountInfo(uuid, token);
        initGptKit();
    }

    /**
     * Starts the AI writing kit with the app's copilot id and key (manifest meta-data
     * vivo-gptkit-appid and vivo-gptkit-appkey) and the signed-in account, so the kit's requests
     * carry the account's open id and token.
     */
    private void initGptKit() {
        // If the manifest cannot be read, or the meta-data lacks the keys, empty strings are used.
        // Empty or null open ids and tokens also become empty strings, so the map never holds
        // null.
        Bundle metaData = null;
        try {
            metaData = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils2.e(TAG, "<initGptKit> " + e.getMessage());
        }
        HashMap<String, String> params = new HashMap<>();
        params.put(KitConfig.APP_ID, metaData == null ? "" : metaData.getString("vivo-gptkit-appid", ""));
        params.put(KitConfig.APP_KEY, metaData == null ? "" : metaData.getString("vivo-gptkit-appkey", ""));
        params.put(KitConfig.OPEN_ID, TextUtils.isEmpty(AccountLoginHelper.getInstance().getOpenId()) ? "" : AccountLoginHelper.getInstance().getOpenId());
        params.put(KitConfig.VIVO_TOKEN, TextUtils.isEmpty(AccountLoginHelper.getInstance().getToken()) ? "" : AccountLoginHelper.getInstance().getToken());
        GPTKit.init(this, params);
    }

    /**
     * Secondary users skip this entirely. An earlier pending check is disposed before the
     * linkInited check, so only the newest call can start the server. The handoff check runs on an
     * io thread and its result is handled on the main thread.
     */
    public void initLinkSdk(boolean userProtocolStatus) {
        if (TypefacePolicy.getInstance().isSecondaryUser()) {
            return;
        }
        if (linkDisposable != null && !linkDisposable.isDisposed()) {
            linkDisposable.dispose();
        }
        if (linkInited) {
            LogUtils2.d(TAG, "Synergy_Notes <initLinkSDK> mIsLinkInited : true");
            return;
        }

        // The filter passes only a non-null true, so a disabled handoff never reaches
        // initLinkSdkWithHandoff.
        linkDisposable = Observable.create((ObservableEmitter<Boolean> e) -> emitNotesHandoffEnable(e))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .filter(aBoolean -> nonNullTrue(aBoolean))
            .subscribe(aBoolean -> this.initLinkSdkWithHandoff(userProtocolStatus, aBoolean));

    }

    private static void emitNotesHandoffEnable(ObservableEmitter<Boolean> e) {
        LogUtils2.d(TAG, "Synergy_Notes <initLinkSDK> isNotesHandoffEnable start: " + System.currentTimeMillis());
        // Emits a single value and never calls onComplete.
        e.onNext(NoteSynergyHelper.getInstance().isNotesHandoffEnable());
        LogUtils2.d(TAG, "Synergy_Notes <initLinkSDK> isNotesHandoffEnable end: " + System.currentTimeMillis());
    }

    private static Boolean nonNullTrue(Boolean aBoolean) {
        // Treats null the same as false.
        return aBoolean != null && aBoolean;
    }

    /**
     * Runs on the main thread because of observeOn, so linkInited is read and written there.
     */
    private void initLinkSdkWithHandoff(boolean userProtocolStatus, Boolean notesHandoffEnable) {
        LogUtils2.d(TAG, "Synergy_Notes <initLinkSDK> notesHandoffEnable: " + notesHandoffEnable + ", userProtocolStatus: " + userProtocolStatus);
        // To avoid repeat init exception, control only once.
        if (notesHandoffEnable && !linkInited && userProtocolStatus) {
            NoteSynergyHelper.getInstance().initServer(NotesBaseApplication.this);
            linkInited = true;
        } else {
            LogUtils2.d(TAG, "Synergy_Notes <initLinkSDK> CANCEL: notesHandoffEnable: " + notesHandoffEnable + ", userProtocolStatus: " + userProtocolStatus + ", mIsLinkInited: " + linkInited);
        }
        LogUtils2.d(TAG, "Synergy_Notes <initLinkSDK> END, mIsLinkInit " + linkInited);
    }

    /**
     * Refreshes fonts, status bar, display and blur state. setDefaultDisplayActivities is posted
     * so it runs after this callback, and ConfigCache is cleared so cached values are recomputed
     * for the new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtils2.d(TAG, "onConfigurationChanged newConfig=" + newConfig);

        FontUtils.onConfigurationChanged();
        StatusBarUtils.refresh();

        // The display helper is pointed at the top activity only when the default display density
        // differs from the stored default DPI.
        if (AppSettingsUtils.DISPLAY_DEFAULT_DPI != StaticUtils.getDefaultDisplayDensity()) {
            DisplayHelper.getInstance().setActivity(getTopActivity());
        }

        StaticUtils.setDefaultDisplay(this);
        handler.post(this::setDefaultDisplayActivities);
        // Only the top bit of the diff against the previous snapshot requests a theme refresh. The
        // snapshot is updated right after, so the next change is compared with this one.
        if ((newConfig.diff(lastConfiguration) & 0x80000000) != 0) {
            ThemeColorManager.getInstance().setNeedRefresh(true);
        }
        lastConfiguration.setTo(newConfig);
        BlurSupportUtils.onConfigurationChanged(newConfig);
        BlurSupportUtils.refresh();
        ConfigCache.clear();
        // For export builds, night mode is taken from the configuration's uiMode night bits and
        // compared with the cached flag, since the export night-mode URI is not observed on newer
        // systems.
        if (AppSettingsUtils.isExportProject()) {
            boolean isNightModeCurr = (newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
            if (isNightModeCurr != AppSettingsUtils.sIsNightMode) {
                StaticUtils.updateNightModeFromSettings();
                AppSettingsUtils.sIsNightModeChange = true;
                ThemeColorManager.getInstance().setNeedRefresh(true);
            }
        }
    }

    /**
     * Runs once, on the first activity created. The night-mode URI is observed only before Android
     * R and the desktop type only on OS 11. Tablets add the stylus and pen URIs with
     * notifyForDescendants true. The flag is set only at the end, after the modules have started.
     */
    public void initSystemSettings(Activity activity) {
        if (!systemSettingsInitialized) {
            LogUtils2.d(TAG, "<initSystemSettings>");
            ContentResolver contentResolver = getContentResolver();
            if (!StaticUtils.isROrLater()) {
                ObserverRegistrar.getInstance().register(contentResolver,
                        AppSettingsUtils.isExportProject() ? nightModeStateUri : nightModeUsedUri, false, settingsObserver);
            }
            ObserverRegistrar.getInstance().register(contentResolver, secretPasswordUri, false, settingsObserver);
            ObserverRegistrar.getInstance().register(contentResolver, accessibilityServicesUri, false, settingsObserver);
            ObserverRegistrar.getInstance().register(contentResolver, userExperienceImproveUri, false, settingsObserver);
            AccessibilityUtils.updateTalkBackStatus(this);
            if (StaticUtils.isOS11()) {
                contentResolver.registerContentObserver(desktopTypeUri, false, settingsObserver);
            }
            contentResolver.registerContentObserver(zenModeUri, false, settingsObserver);
            contentResolver.registerContentObserver(focusModeUri, false, settingsObserver);
            contentResolver.registerContentObserver(learningModeUri, false, settingsObserver);
            if (DeviceUtils3.isPad()) {
                ObserverRegistrar.getInstance().register(contentResolver, stylusConnectUri, true, settingsObserver);
                ObserverRegistrar.getInstance().register(contentResolver, penGraffitiSwitchUri, true, settingsObserver);
            }
            Preloader.INSTANCE.start();
            GuideManager.getInstance().init(context);
            if (DeviceUtils3.isPad()) {
                TipsHelperSdk.getInstance().init(context);
            }
            initPrivacyDependentSdk();
            ViewPositionUtils.init();
            FolderManager.getInstance().init();
            // The alarm state check is scheduled unless the first activity is the notes list.
            if (!(activity instanceof Notes)) {
                BootCompleteReceiver.AlarmStateChecker.getInstance().scheduleCheck();
            }
            systemSettingsInitialized = true;
        }
    }

    private void clearStoredAccountIfMatch(String token) {
        String storedToken = NotesUtils.getStoredAccount(context);
        // Empty stored values are left alone; a match clears both the stored account and its
        // token.
        if (!TextUtils.isEmpty(storedToken) && storedToken.equals(token)) {
            NotesUtils.setStoredAccount(context, "");
            NotesUtils.setStoredAccountToken(context, "");
        }
    }

    /**
     * Reads the night mode, font scale and encryption state first, then picks the handoff
     * callback: lite builds use onHandoffEnabledChanged, others use onHandoffSettingChanged plus
     * the easy-write observer, whose failures are ignored.
     */
    private void initSettingsAndSynergy() {
        StaticUtils.initNightMode();
        StaticUtils.initFontScaleBig();
        StaticUtils.initEncryptionOpen();

        if (ExportStateUtils.isLiteVersion()) {
            NoteSynergyHelper.getInstance().observeNotesHandoff(NotesBaseApplication.this, handler, () -> onHandoffEnabledChanged());
        } else {
            NoteSynergyHelper.getInstance().observeNotesHandoff(NotesBaseApplication.this, handler, () -> onHandoffSettingChanged());
            try {
                registerEasyWriteObserver();
            } catch (Exception e) {
                // ignored
            }
        }

        WidgetUpdater.update(getApplicationContext());
        SdkInitializer.INSTANCE.init();

        ScreenOnUtils.init(this);
    }

    private void onHandoffEnabledChanged() {
        // Calls initLinkSdk again; once linkInited is true, that call returns without starting
        // anything.
        initLinkSdk(PrivacyUtils.isAuthorized(context));
    }

    private void onHandoffSettingChanged() {
        LogUtils2.d(TAG, "Synergy_Notes <initSystemSettings> observeNotesHandoff");
        // Resetting linkInited lets the next check start the synergy server again, but only while
        // handoff is enabled.
        if (NoteSynergyHelper.getInstance().isNotesHandoffEnable()) {
            linkInited = false;
            initLinkSdk(PrivacyUtils.isAuthorized(context));
        }
    }

    // The editor's easy-write methods are looked up by name
    private void registerEasyWriteObserver() throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // Looks up NotesEditUtils.listenEasyWriteSwitch by reflection and calls it statically with
        // the singleton and the shared observer. Lookup and call errors propagate to
        // initSettingsAndSynergy, which ignores them.
        Class[] parameterTypes = {Context.class, ContentObserver.class};
        NotesEditUtils.class.getDeclaredMethod("listenEasyWriteSwitch", parameterTypes).invoke(null, sInstance, settingsObserver);
    }

    private static void notifyContentChange(Uri uri) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // Finds NotesEditUtils.onContentChange(Uri, Context) by reflection and calls it statically
        // with the singleton. Errors go to settingsObserver, which swallows them.
        Class[] parameterTypes = {Uri.class, Context.class};
        NotesEditUtils.class.getDeclaredMethod("onContentChange", parameterTypes).invoke(null, uri, sInstance);
    }

    private void initWidgetReceiver() {
        LogUtils2.d(TAG, "initWidgetReceiver");
        // The watcher starts on the notes directory at once, but events do nothing until
        // WatchFileReceiver adds names to watchedFiles.
        fileWatcher = new FileWatcher(FileUtils.getInstance(context).getNotesPath(".vivoNotes") + "/");
        fileWatcher.startWatching();

        widgetReceiver = new WatchFileReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("start_watch_file");
        filter.addAction("stop_watch_file");
        ReceiverRegistrar.register(context, widgetReceiver, filter, true);
    }

    private void initOcrReceiver() {
        // The OCR update receiver is registered on tablets only.
        if (DeviceUtils3.isPad()) {
            OcrUpdateReceiver receiver = new OcrUpdateReceiver();
            OcrReceiverRegistrar.register(context, receiver);
        }
    }

    private void initFontChangeReceiver() {
        LogUtils2.d(TAG, "initFontChangeReceiver");
        // The receiver is kept in a field but is only registered here.
        fontChangeReceiver = new FontChangeReceiver();
        IntentFilter fontChangeFilter = new IntentFilter();
        fontChangeFilter.addAction("android.intent.action.FONT_CONFIG_CHANGED");
        ReceiverRegistrar.register(context, fontChangeReceiver, fontChangeFilter, true);
    }

    private void initResponsiveCore() {
        // StartupTaskHelper.init runs before the responsive core call.
        StartupTaskHelper.init(this);
        com.vivo.responsivecore.b_2.l().q();
    }

    private void initPrivacyIdentifierManager() {
        try {
            // Only a secondary user on Android R or later gets an identifier context, created by
            // reflection for user 0. Any failure, including reflection errors, is logged, and
            // IdentifierManager then stays uninitialized here.
            if (TypefacePolicy.getInstance().isSecondaryUser() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                Method method = Context.class.getMethod("createContextAsUser", UserHandle.class, int.class);
                Context privacyContext = (Context) method.invoke(getApplicationContext(), UserHandle.getUserHandleForUid(0), 1);
                IdentifierManager.init(privacyContext);
            }
        } catch (Throwable t) {
            LogUtils2.e(TAG, "initPrivacyIdentifierManager: " + t);
        }
    }

    private void initCrashMonitor() {
        // The error listener is set before init, so a failure during init is already reported.
        PrefsProvider.setErrorListener(e -> reportMmkvInitError(e));
        PrefsProvider.init(context);
    }

    private static void reportMmkvInitError(Exception e) {
        // The failure is reported with error code 1301 and the exception's stack trace.
        BuriedPointReporter.reportError(1301, "MMKV init failed: " + BuriedPointReporter.getStackTrace(e));
    }

    private void initLinkSdkAsync() {
        ThreadUtils.runAsync(() -> updateWidgetComponents());
    }

    // Enables or disables the widget providers depending on launcher support
    private void updateWidgetComponents() {
        // Non-export builds enable or disable all four providers together based on
        // isSupportWidget. Export builds only disable the two shorthand providers when the
        // launcher is below the threshold, and never re-enable them here.
        if (!AppSettingsUtils.isExportProject()) {
            if (!isSupportWidget()) {
                PackageManager packageManager = getPackageManager();
                setWidgetComponentState(packageManager, Shorthand2x2AppWidgetProvider.class, PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
                setWidgetComponentState(packageManager, ShorthandAppWidgetProvider.class, PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
                setWidgetComponentState(packageManager, EffectTodoAppWidgetProvider.class, PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
                setWidgetComponentState(packageManager, FormatWidgetProvider.class, PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
            } else {
                PackageManager packageManager = getPackageManager();
                setWidgetComponentState(packageManager, Shorthand2x2AppWidgetProvider.class, PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
                setWidgetComponentState(packageManager, ShorthandAppWidgetProvider.class, PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
                setWidgetComponentState(packageManager, EffectTodoAppWidgetProvider.class, PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
                setWidgetComponentState(packageManager, FormatWidgetProvider.class, PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
            }
        } else {
            PackageManager packageManager = getPackageManager();
            if (!isSupportExportWidget()) {
                setWidgetComponentState(packageManager, Shorthand2x2AppWidgetProvider.class, PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
                setWidgetComponentState(packageManager, ShorthandAppWidgetProvider.class, PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
            }
        }
    }

    private boolean isModeSettingUri(Uri uri) {
        // focus, zen and learning mode
        return (uri.compareTo(focusModeUri) == 0 || uri.compareTo(zenModeUri) == 0 || uri.compareTo(learningModeUri) == 0);
    }

    private void setWidgetComponentState(PackageManager packageManager, Class providerClass, int state) {
        // DONT_KILL_APP keeps the running process alive while a provider is enabled or disabled.
        packageManager.setComponentEnabledSetting(
                new ComponentName(context, providerClass), state, PackageManager.DONT_KILL_APP);
    }

    /**
     * Listens only for the font configuration broadcast and passes it to FontUtils.onFontChanged;
     * a missing action is ignored.
     */
    class FontChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtils2.d(TAG, "<FontChangeReceiver> action: " + action);
            if (TextUtils.isEmpty(action)) {
                return;
            }
            if ("android.intent.action.FONT_CONFIG_CHANGED".equals(intent.getAction())) {
                FontUtils.onFontChanged();
            }
        }
    }

    class FileWatcher extends FileObserver {
        public FileWatcher(String path) {
            // The mask covers modifications, finished writes, moves in or out, and deletions in
            // the watched directory.
            super(path, MODIFY | CLOSE_WRITE | MOVED_FROM | MOVED_TO | DELETE);
            LogUtils2.d(TAG, "start watching files: " + path);
        }

        @Override
        public void onEvent(int event, String path) {
            synchronized (watchedFiles) {
                if (!watchedFiles.contains(path)) {
                    return;
                }
            }
            WidgetUpdater.update(NotesBaseApplication.this);
        }
    }

    /**
     * "start_watch_file" adds the names from the "file_name" extra and "stop_watch_file" clears
     * them all. Names from several start broadcasts accumulate.
     */
    class WatchFileReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "start_watch_file":
                    ArrayList<String> files = BundleUtils.getStringArrayListExtra(intent, "file_name", new ArrayList<String>());
                    // at most three files are watched
                    if (files.size() > 3) {
                        break;
                    }
                    files.stream().forEach(file -> addWatchedFile(file));
                    break;
                case "stop_watch_file":
                    synchronized (watchedFiles) {
                        watchedFiles.clear();
                    }
                    LogUtils2.d(TAG, "stop watching files");
                    break;
                default:
                    break;
            }
        }

        /**
         * Adds under the set's lock, since FileWatcher reads the set from its own thread.
         */
        private void addWatchedFile(String file) {
            synchronized (watchedFiles) {
                watchedFiles.add(file);
            }
        }
    }

}
