/*
 * Works out whether the notes handoff switch is on, keeps the answer in a static three-state
 * cache, and watches the setting so the cache is refreshed when the switch changes.
 * isNotesHandoffEnable checks, in order, the cache, a system property, whether a companion package
 * is installed, and last the handoff SDK's per-app setting. Failing either the property check or
 * the package check caches false without asking the SDK. observeNotesHandoff returns a disposable
 * registration, or null when the settings provider cannot be resolved, and disposeNotesHandoff
 * releases such a registration.
 */
package com.android.notes.synergy;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.SystemProperties;

import com.android.notes.NotesApplication;
import com.android.notes.NotesBaseApplication;
import com.android.notes.utils.ActivityPermissionUtils;
import com.android.notes.utils.LogUtils2;
import com.vivo.handoff.appsdk.tools.HandOffSettingTools;

public class NotesHandOffSettingTools {
    private static final String APP_NAME_CONNECT_BASE = "com.vivo.connbase";
    /**
     * The same id is used for the SDK query and, as a string, for the observer registration, so
     * the observer watches the very setting that is read.
     */
    private static final int NOTE_HAND_OFF_APP_ID = 30001;
    private static final String HANDOFF_AUTHORITIES = "com.vivo.handoff.settings";
    private static final String TAG = "NotesHandOffSettingTools";
    private static final int DEFAULT = -1;
    private static final int FALSE = 0;
    private static final int TRUE = 1;
    /**
     * Shared by every caller in the process. DEFAULT means "not computed yet"; it is reset to
     * DEFAULT only by the observer's onChange.
     */
    private static int sIsNoteHandOffEnable = DEFAULT;

    public static void disposeNotesHandoff(Context context, HandOffSettingTools.HandOffDisposable disposable) {
        // Skips null and already-disposed handles, so passing the null from observeNotesHandoff,
        // or disposing twice, does nothing.
        if (disposable != null && !disposable.isDisposable()) {
            disposable.dispose(context);
        }
    }

    public static boolean isMDCEnable() {
        boolean mdcEnable = false;
        // The property is re-read on every call and not cached here; an unset property yields
        // "unknown".
        String mdcStr = SystemProperties.get("ro.vivo.support.mdc", "unknown");
        LogUtils2.log(TAG, "<isMDCEnable> " + mdcStr);
        // Only the exact string "1" enables the feature: "unknown", "0" or "true" all give false.
        if ("1".equals(mdcStr)) {
            mdcEnable = true;
        }
        return mdcEnable;
    }

    /**
     * 判断手动开关是否已经打开
     */
    public static boolean isNotesHandoffEnable() {
        // Once a value is cached, the package and SDK checks are skipped, so a changed switch is
        // seen only after the observer resets the cache.
        if (sIsNoteHandOffEnable != DEFAULT) {
            LogUtils2.log(TAG, "<isNotesHandoffEnable> " + (sIsNoteHandOffEnable == TRUE));
            return sIsNoteHandOffEnable == TRUE;
        }
        if (!isMDCEnable()) {
            LogUtils2.log(TAG, "<isNotesHandoffEnable> multi-device connection is unsupported, return false");
            sIsNoteHandOffEnable = FALSE;
            return false;
        }
        // Uses the application instance, so callers need no Context of their own.
        NotesApplication context = NotesBaseApplication.getInstance();
        boolean connBaseInstalled = ActivityPermissionUtils.isPackageInstalled(context, APP_NAME_CONNECT_BASE);
        if (!connBaseInstalled) {
            LogUtils2.log(TAG, "<isNotesHandoffEnable> com.vivo.connbase is uninstalled, return false");
            sIsNoteHandOffEnable = FALSE;
            return false;
        }

        boolean isNoteHandoffOpen = HandOffSettingTools.isAppHandOffEnable(context, NOTE_HAND_OFF_APP_ID);
        LogUtils2.log(TAG, "<isNotesHandoffEnable> " + isNoteHandoffOpen);
        // The SDK answer is stored as TRUE or FALSE, so later calls return at the first check.
        sIsNoteHandOffEnable = isNoteHandoffOpen ? TRUE : FALSE;
        return isNoteHandoffOpen;
    }

    public static HandOffSettingTools.HandOffDisposable observeNotesHandoff(Context context, Handler handler,
                                                                            NoteSynergyHelper.HandOffSettingListener listener) {
        // only observe when the handoff settings provider exists
        if (context.getPackageManager().resolveContentProvider(HANDOFF_AUTHORITIES, 0) == null) {
            LogUtils2.log(TAG, "<observeNotesHandoff> provider doesn't exist");
            // A null return means no observer was registered; disposeNotesHandoff accepts that
            // null.
            return null;
        }
        return HandOffSettingTools.observerAppHandOffEnable(context, Integer.toString(NOTE_HAND_OFF_APP_ID),
                new ContentObserver(handler) {
                    @Override
                    public void onChange(boolean selfChange) {
                        super.onChange(selfChange);
                        LogUtils2.log(TAG, SynergyConstants.MARK + " <onChange> handoff switch : " + selfChange);
                        // The reset must come first: without it the next call would return the
                        // stale cached value. The cache is then refreshed before the listener
                        // runs, so the listener reads the new state.
                        sIsNoteHandOffEnable = DEFAULT;
                        // update state of switch
                        isNotesHandoffEnable();
                        // The listener is optional; without one, only the cache is updated.
                        if (listener != null) {
                            listener.onChange();
                        }
                    }
                });
    }
}
