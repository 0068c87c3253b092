/*
 * Runs app upgrade checks through the upgrade SDK's singleton helper. initUpgradeSdk hands the SDK
 * the application context and an identifier provider, then sets the shared sInitialized flag. Each
 * check stores a weak reference to the caller's context, which the exit callback uses to finish
 * that Activity. Style 2 runs a query that starts a download, and style 3 runs an update only on
 * the first check of a calendar day. The check, query and stop methods are synchronized on the
 * class, so calls to them do not overlap.
 */
package com.android.notes;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.android.notes.utils.Logger;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.PermissionUtils;
import com.android.notes.utils.StaticUtils;
import com.vivo.upgradelibrary.UpgradeConfigure;
import com.vivo.upgradelibrary.UpgrageModleHelper;
import com.vivo.upgradelibrary.common.bean.Identifier;
import com.vivo.upgradelibrary.common.interfaces.OnExitApplicationCallback;
import com.vivo.upgradelibrary.common.interfaces.OnUpgradeButtonOnClickListener;
import com.vivo.upgradelibrary.common.interfaces.OnUpgradeQueryListener;
import com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo;

import java.lang.ref.WeakReference;
import java.util.Map;

public class VersionUpgradeManager {
    private static final String TAG = "notes.VersionUpgradeManager";
    private static final String KEY_UPGRADE_LAST_CHECK_TIME = "upgrade_last_check_time";
    private static final String KEY_PREFERENCES = "upgrade_preferences";

    /**
     * Set only by initUpgradeSdk and never cleared; checkVersionForNote does nothing until it is
     * true.
     */
    private static boolean sInitialized = false;

    /**
     * Held weakly so a stored Activity can still be collected; each check replaces it.
     */
    private static WeakReference<Context> weakReference;

    /**
     * Finishes the last checked context only if it is still reachable and is an Activity; any
     * exception is ignored.
     */
    private static OnExitApplicationCallback sExitCallback = new OnExitApplicationCallback() {
        @Override
        public void onExitApplication() {
            try {
                Logger.debug(TAG, "OnExitApplication, callback from upgrade sdk");
                if (weakReference != null) {
                    Context context = weakReference.get();
                    if (context instanceof Activity) {
                        ((Activity) context).finish(); //关闭activity
                    }
                }
            } catch (Exception ignore) {
            }
        }
    };


    /**
     * Only logs the click and returns true.
     */
    private static OnUpgradeButtonOnClickListener sButtonClickListener = new OnUpgradeButtonOnClickListener() {
        @Override
        public boolean onUpgradeButtonOnClick(int type, int progress, final View v, View.OnClickListener listener, Map<Integer, View.OnClickListener> listenerMap) {
            Logger.debug(TAG, "onUpgradeButtonOnClick, download click!");
            return true;
        }
    };

    public static boolean isSupported() {
        return true;
    }

    //初始化
    public static void initUpgradeSdk(final Context context) {
        // The SDK is always given the application context of the supplied context.
        UpgrageModleHelper.getInstance().initialize(context == null ? null : (Application) context.getApplicationContext(),
                new Identifier() {
                    // Each id is looked up when the SDK asks for it, from the application instance
                    // rather than from the passed context.
                    @Override
                    public String getOaid() {
                        return NotesUtils.getOaid(NotesApplication.getInstance());
                    }

                    @Override
                    public String getAaid() {
                        return NotesUtils.getAaid(NotesApplication.getInstance());
                    }

                    @Override
                    public String getVaid() {
                        return NotesUtils.getVaid(NotesApplication.getInstance());
                    }

                    @Override
                    public String getGuid() {
                        return NotesUtils.getGuid(NotesApplication.getInstance());
                    }

                    // The device id is withheld as null unless the context given to initUpgradeSdk
                    // holds READ_PHONE_STATE.
                    @Override
                    public String getImei() {
                        if (!PermissionUtils.hasPermission(context, "android.permission.READ_PHONE_STATE")) {
                            return null;
                        }
                        return NotesUtils.getImei2();
                    }
                });
        // Set even when the context was null, as the flag does not depend on the result of
        // initialize.
        sInitialized = true;
    }

    public static boolean isInitialized() {
        return sInitialized;
    }

    /**
     * Unlike checkVersion, it does nothing when the SDK is not initialized or the context is null;
     * styles other than 2 and 3 only store the context.
     */
    public synchronized static void checkVersionForNote(final Context context, int checkStyle) {
        Logger.debug(TAG, "versionUpgradeCheckForNote,checkType:"+checkStyle);
        if (!sInitialized || context == null) {
            return;
        }
        weakReference = new WeakReference<>(context);
        switch (checkStyle) {
            case 2:
                queryAndDownload(67108864, sExitCallback);
                break;
            case 3:
                updateIfDue(sExitCallback);
                break;
        }
    }

    /**
     * Initializes the SDK on demand, even with a null context, before the null check returns;
     * after that it dispatches like checkVersionForNote.
     */
    public synchronized static void checkVersion(final Context context, int checkStyle) {
        Logger.debug(TAG, "versionUpgradeCheck,checkType:"+checkStyle);
        if (!sInitialized) {
            initUpgradeSdk(context);
        }
        if (context == null) {
            return;
        }

        weakReference = new WeakReference<>(context);

        switch (checkStyle) {
            case 2:
                queryAndDownload(67108864, sExitCallback);
                break;
            case 3:
                updateIfDue(sExitCallback);
                break;
        }
    }


    /**
     * Uses the same configuration as style 2, but reports results to the caller's listener and
     * passes no exit callback.
     */
    public synchronized static void queryProgress(final Context context, OnUpgradeQueryListener listener) {

        if (!sInitialized) {
            initUpgradeSdk(context);
        }
        if (context == null) {
            return;
        }
        UpgrageModleHelper.getInstance().doQueryProgress(UpgradeConfigure.getConfigure(67108864), listener, null);
    }

    public synchronized static void stopQuery() {
        UpgrageModleHelper.getInstance().doStopQuery();
    }

    /**
     * Each query result goes straight to the download step, with the logging click listener.
     */
    private static void queryAndDownload(int upgradeConfigure, OnExitApplicationCallback callback) {
        UpgrageModleHelper.getInstance().doQueryProgress(UpgradeConfigure.getConfigure(upgradeConfigure),
                new OnUpgradeQueryListener() {
                    @Override
                    public void onUpgradeQueryResult(AppUpdateInfo appUpdateInfo) {
                        UpgrageModleHelper.getInstance().doDownloadProgress(appUpdateInfo, sButtonClickListener);
                    }
                }, callback);
    }

    /**
     * The update runs only when the last recorded check fell on another day.
     */
    private static void updateIfDue(OnExitApplicationCallback callback) {

        if (!isCheckedRecently()) {
            UpgrageModleHelper.getInstance().doUpdateProgress(null, callback);
        }
    }

    /**
     * Writes the current time before comparing, so the stored time moves forward on every call
     * whether or not an update follows; with nothing stored, 0 is compared. Example: checks at
     * 09:00 and 18:00 on one day: the first sees yesterday's time and returns false, the second
     * sees 09:00 and returns true.
     */
    private static boolean isCheckedRecently() {
        SharedPreferences settings = NotesUtils.getPreferences(NotesApplication.getInstance(), KEY_PREFERENCES);
        long lastTime = settings.getLong(KEY_UPGRADE_LAST_CHECK_TIME, 0);
        long currentTime = System.currentTimeMillis();

        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(KEY_UPGRADE_LAST_CHECK_TIME, currentTime);
        editor.commit();
        return StaticUtils.isSameDay(currentTime, lastTime);
    }
}
