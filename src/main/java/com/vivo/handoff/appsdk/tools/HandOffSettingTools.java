/*
 * Reads hand-off feature switches from a settings content provider and lets callers watch them for
 * changes. Each query builds a URI from SETTING_URI or APP_SETTING_URI plus a key or id, then
 * reads the first row's enable column and a permission flag from the cursor extras. Many checks
 * also require a parent switch such as APP_SETTING_KEY or CONTENT_SYNC_KEY. The observer methods
 * register one ContentObserver on a child key and usually its parent, and return a
 * HandOffDisposable that later unregisters it. HandOffCompositeDisposable gathers several of these
 * so they can be released with one call.
 */
package com.vivo.handoff.appsdk.tools;

import android.annotation.SuppressLint;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import logging.LogHelper;

import java.util.ArrayList;
import java.util.List;

public final class HandOffSettingTools {

    public static final String LOG_TAG = "HandOffSettingTools";

    public static final String HAND_OFF_SETTING_PAGE_ACTION = "vivo.intent.action.ACTION_HANDOFF_SETTING";

    public static final String SETTINGS_AUTHORITY = "com.vivo.handoff.settings";
    // 是否开启接续功能
    public static final String APP_SETTING_KEY = "hoffsetting_app";
    // 多设备连接功能
    public static final String MULTI_DEVICE_LINK_KEY = "multi_device_link";
    // 本地连续功能总开关
    public static final String CONTENT_SYNC_KEY = "hoffsetting_content_syn";
    // 本地连续: WLAN配置
    public static final String WLAN_CONTENT_SYNC_KEY = "hoffsetting_wlan_content_syn";
    // 验证码内容同步
    public static final String VERIFICATION_CODE_SYNC_KEY = "hoffsetting_verification_code_content_syn";
    //超级跨端
    public static final String VIEW_ACROSS_DEVICES_KEY = "hoffsetting_view_across_devices";
    // 短信收件箱同步
    public static final String SMS_SHARE_KEY = "hoffsetting_sms_share";
    // 剪切板
    public static final String CLIPBOARD_KEY = "handoff_clipboard";
    // 视频
    public static final String MOVIE_KEY = "handoff_movie";

    /**
     * A row counts as on only when ENABLE_COLUMN holds exactly this int, so any other value,
     * including 2, is off.
     */
    public static final int ENABLED_VALUE = 1;
    public static final String ENABLE_COLUMN = "enable";

    /**
     * Both keys are read from the cursor's extras Bundle, not from columns.
     */
    public static final String CONNECT_BASE_PERMISSION_KEY = "key_connect_base_permission";
    public static final String PARENT_ENABLE_KEY = "key_parent_enable"; // 上一层级是否开启

    public static final String CONNBASE_PACKAGE = "com.vivo.connbase";
    public static final String SUPPORT_META_KEY = "com.vivo.handoff.support";
    // 多设备连接第二位是否支持的下标
    public static final int SUPPORTED_VALUE = 1;
    // 支持的值
    public static final char SUPPORTED_CHAR = '1';

    /**
     * Per-app switches live under this path with a hand-off id appended as the last segment.
     * SETTING_URI holds global switches addressed by key, for example SETTING_URI +
     * "/handoff_clipboard".
     */
    public static final String APP_SETTING_URI = String.format("content://%s/handoff_app_setting", SETTINGS_AUTHORITY);
    public static final String SETTING_URI = String.format("content://%s/handoff_setting", SETTINGS_AUTHORITY);


    /**
     * Groups HandOffDisposable objects so they can be released together.
     */
    public static class HandOffCompositeDisposable {

        private final List<HandOffDisposable> mContentObserverDisposables = new ArrayList<>();

        private boolean isDisposable = false;

        /**
         * Skips entries that are already disposed and entries already held, so each entry is
         * released at most once through this list.
         */
        public void addDisposable(HandOffDisposable HandOffDisposable) {
            if (HandOffDisposable.isDisposable()) {
                return;
            }
            if (mContentObserverDisposables.contains(HandOffDisposable)) {
                return;
            }
            mContentObserverDisposables.add(HandOffDisposable);
        }

        /**
         * Runs once, because the flag is set before the loop and later calls return at once. The
         * list is then cleared so released entries are not kept.
         */
        public void disposable(Context context) {
            if (isDisposable) {
                return;
            }
            isDisposable = true;
            for (HandOffDisposable HandOffDisposable : mContentObserverDisposables) {
                HandOffDisposable.dispose(context);
            }
            mContentObserverDisposables.clear();
        }

        public boolean isDisposable() {
            return isDisposable;
        }

        /**
         * Removing an entry does not unregister it; releasing it is left to whoever holds it.
         */
        public void removeDisposable(HandOffDisposable HandOffDisposable) {
            mContentObserverDisposables.remove(HandOffDisposable);
        }

    }

    /**
     * Holds the observers registered by one observer method of this class. The private constructor
     * means only this class creates them.
     */
    public static class HandOffDisposable {

        private final List<ContentObserver> mContentObserver = new ArrayList<>();

        private boolean isDisposable;

        private HandOffDisposable(ContentObserver contentObserver) {
            mContentObserver.add(contentObserver);
        }

        /**
         * Copies in the other disposable's observers, skipping ones already held. Every observer
         * method here passes one ContentObserver to all its registrations, so the merged list
         * still holds that single observer. That is enough, because unregisterContentObserver
         * removes the observer from every URI it was registered on.
         */
        private void merge(HandOffDisposable HandOffDisposable) {
            for (ContentObserver contentObserver : HandOffDisposable.mContentObserver) {
                if (!mContentObserver.contains(contentObserver)) {
                    mContentObserver.add(contentObserver);
                }
            }
        }

        public void dispose(Context context) {
            // A null context or an empty list returns without setting the flag, so a later call
            // with a context can still release the observers.
            if (context == null || mContentObserver.isEmpty() || isDisposable) {
                return;
            }
            for (ContentObserver observer : mContentObserver) {
                // Each unregister is wrapped on its own so one failure does not stop the rest. The
                // flag is set afterwards even if some calls failed.
                try {
                    context.getApplicationContext().getContentResolver().unregisterContentObserver(observer);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            isDisposable = true;
        }

        public boolean isDisposable() {
            return isDisposable;
        }
    }

    /**
     * 注册监听
     */
    public static HandOffDisposable registerObserver(Context context, String key,
                                                     ContentObserver contentObserver) {
        // With CLIPBOARD_KEY this builds SETTING_URI + "/handoff_clipboard". notifyForDescendants
        // is true, so changes on child paths also reach the observer.
        final Uri uri = Uri.parse(String.format("%s/%s", SETTING_URI, key));
        try {
            context.getApplicationContext().getContentResolver().registerContentObserver(uri, true, contentObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A failed registration is only printed, and a disposable is still returned for the same
        // observer.
        return new HandOffDisposable(contentObserver);
    }

    /**
     * Returns null for a null context, an empty package name or key, a package that cannot be
     * found (this case is logged), no meta-data bundle, or an absent key. Otherwise it returns the
     * raw value, whose type follows how the entry was declared in that package's manifest.
     */
    public static Object getAppMetaData(Context context, String packageName, String key) {
        Object metaData = null;
        if (context != null && !TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(key)) {
            try {
                PackageManager pm = context.getPackageManager();
                ApplicationInfo appInfo = pm.getApplicationInfo(packageName,
                        PackageManager.GET_META_DATA);
                if (appInfo != null && appInfo.metaData != null) {
                    metaData = appInfo.metaData.get(key);
                }
            } catch (Exception e) {
                LogHelper.log(LOG_TAG, "getAppMetaDataValue e:%s", e.getMessage());
            }
        }
        return metaData;
    }

    /**
     * Accepts null, so callers can pass the result of acquireUnstableContentProviderClient
     * directly.
     */
    public static void closeProviderClient(ContentProviderClient providerClient) {
        if (providerClient != null) {
            providerClient.close();
        }
    }

    /**
     * 查询设置
     */
    @SuppressLint("Range")
    public static boolean querySettingEnabled(Context context, String key) {
        // The context must be non-null, since it is dereferenced here before any check. An
        // unstable client is used, so a provider that dies shows up as an exception that the catch
        // below turns into false.
        Uri uri = Uri.parse(String.format("%s/%s", SETTING_URI, key));
        ContentProviderClient providerClient = context.getApplicationContext().getContentResolver()
                .acquireUnstableContentProviderClient(uri);
        boolean connectBaseHasPermission = false;
        boolean enable = false;
        if (providerClient != null) {
            try (Cursor cursor = providerClient.query(uri, null, null, null, null)) {
                // Only the first row is read. The result is true only when its enable column
                // equals ENABLED_VALUE and the extras carry CONNECT_BASE_PERMISSION_KEY as true.
                // No row, no extra, or any exception leaves false.
                if (cursor != null && cursor.moveToNext()) {
                    connectBaseHasPermission = cursor.getExtras().getBoolean(CONNECT_BASE_PERMISSION_KEY, false);
                    enable = cursor.getInt(cursor.getColumnIndex(ENABLE_COLUMN)) == ENABLED_VALUE && connectBaseHasPermission;
                }
            } catch (Exception e) {
                LogHelper.log(LOG_TAG, "queryHandOffSettingEnable settingKey:%s failed; e:%s", key, e.getMessage());
            } finally {
                // Once acquired, the client is closed on every path, including after a failed
                // query.
                closeProviderClient(providerClient);
            }
        } else {
            LogHelper.log(LOG_TAG, "queryHandOffSettingEnable settingKey:%s failed; providerClient is null", key);
        }
        return enable;
    }

    /**
     * 应用设置
     */
    @SuppressLint("Range")
    public static boolean isAppHandOffEnable(Context context, int handOffId) {
        if (context == null) {
            return false;
        }
        // A handOffId of 7 gives APP_SETTING_URI + "/7".
        Uri uri = Uri.parse(String.format("%s/%s", APP_SETTING_URI, handOffId));
        boolean enable = false;
        boolean connectBaseHasPermission = false;
        boolean parentEnable = false;
        ContentProviderClient providerClient = context.getApplicationContext().getContentResolver()
                .acquireUnstableContentProviderClient(uri);

        if (providerClient != null) {
            try (Cursor cursor = providerClient.query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToNext()) {
                    connectBaseHasPermission = cursor.getExtras().getBoolean(CONNECT_BASE_PERMISSION_KEY, false);
                    // 没有上级开关时以接续总开关为准
                    if (cursor.getExtras().containsKey(PARENT_ENABLE_KEY)) {
                        parentEnable = cursor.getExtras().getBoolean(PARENT_ENABLE_KEY, true);
                    } else {
                        // This second query acquires and closes its own provider client while this
                        // cursor is still open.
                        parentEnable = isHandOffEnable(context);
                    }
                    // All three must hold: the row's enable value is ENABLED_VALUE, the permission
                    // extra is true, and the parent switch is on. Any failure leaves the initial
                    // false.
                    enable = cursor.getInt(cursor.getColumnIndex(ENABLE_COLUMN)) == ENABLED_VALUE
                            && connectBaseHasPermission && parentEnable;
                    LogHelper.log(LOG_TAG, "isAppHandOffEnable handOffId:%s enable:%s connectBaseHasPermission:%s parentEnable:%s",
                            handOffId, enable, connectBaseHasPermission, parentEnable);
                }
            } catch (Exception e) {
                LogHelper.log(LOG_TAG, "isAppHandOffEnable handOffId:%s failed; e:%s", handOffId, e.getMessage());
            } finally {
                closeProviderClient(providerClient);
            }
        } else {
            LogHelper.log(LOG_TAG, "isAppHandOffEnable handOffId:%s failed; providerClient is null", handOffId);
        }
        return enable;
    }

    /**
     * 剪切板
     */
    public static boolean isClipboardEnable(Context context) {
        // The child switch is queried first, and && skips the APP_SETTING_KEY query when it is
        // already false. isVideoHandoffEnable follows the same pattern.
        return querySettingEnabled(context, CLIPBOARD_KEY) && isHandOffEnable(context);
    }

    /**
     * 接续设置
     */
    public static boolean isHandOffEnable(Context context) {
        return querySettingEnabled(context, APP_SETTING_KEY);
    }

    public static boolean isMultiDeviceLinkEnable(Context context) {
        // When the connbase package does not advertise support, this returns true without querying
        // any switch.
        if (isSupportMultiDeviceLink(context)) {
            return querySettingEnabled(context, MULTI_DEVICE_LINK_KEY);
        }
        return true;
    }

    /**
     * Checks the character at index SUPPORTED_VALUE (1) of a String meta-data entry in the
     * connbase package. "11" gives true, while "10" or "1" give false, as does a missing entry or
     * a non-String value.
     */
    public static boolean isSupportMultiDeviceLink(Context context) {
        final Object metaValue = getAppMetaData(context, CONNBASE_PACKAGE, SUPPORT_META_KEY);
        if (metaValue instanceof String) {
            String metaString = (String) metaValue;
            if (metaString.length() > SUPPORTED_VALUE) {
                return metaString.charAt(SUPPORTED_VALUE) == SUPPORTED_CHAR;
            }
        }
        return false;
    }

    /**
     * 同步(本地连续)
     */
    public static boolean isSyncEnable(Context context) {
        return querySettingEnabled(context, CONTENT_SYNC_KEY);
    }

    /**
     * 验证码内容同步
     */
    public static boolean isSyncSMSEnable(Context context) {
        // Needs both the verification-code switch and the CONTENT_SYNC_KEY parent switch. The
        // SMS-share and WLAN checks below use the same parent.
        return querySettingEnabled(context, VERIFICATION_CODE_SYNC_KEY) && isSyncEnable(context);
    }

    /**
     * 短信收件箱同步
     */
    public static boolean isSyncSMSShareEnable(Context context) {
        return querySettingEnabled(context, SMS_SHARE_KEY) && isSyncEnable(context);
    }

    /**
     * 本地连续: WLAN配置
     */
    public static boolean isSyncWLANEnable(Context context) {
        return querySettingEnabled(context, WLAN_CONTENT_SYNC_KEY) && isSyncEnable(context);
    }

    /**
     * 视频
     */
    public static boolean isVideoHandoffEnable(Context context) {
        return querySettingEnabled(context, MOVIE_KEY) && isHandOffEnable(context);
    }

    /**
     * 超级跨端
     */
    public static boolean isViewAcrossDeviceEnable(Context context) {
        // Only this one key is read; no parent switch is combined.
        return querySettingEnabled(context, VIEW_ACROSS_DEVICES_KEY);
    }

    /**
     * 监测应用的总开关状态
     */
    public static HandOffDisposable observerAppHandOffEnable(Context context, String value, ContentObserver contentObserver) {
        // The value becomes the per-app path segment, so "7" gives APP_SETTING_URI + "/7".
        Uri uri = Uri.parse(String.format("%s/%s", APP_SETTING_URI, value));
        try {
            context.getContentResolver().registerContentObserver(uri, true, contentObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HandOffDisposable contentHandOffDisposable = new HandOffDisposable(contentObserver);
        // observerSyncEnable registers on APP_SETTING_KEY under SETTING_URI, so the same observer
        // also fires when the global hand-off switch changes.
        HandOffDisposable syncContentHandOffDisposable = observerSyncEnable(context, contentObserver);
        contentHandOffDisposable.merge(syncContentHandOffDisposable);
        return contentHandOffDisposable;
    }

    /**
     * 监测剪切板设置状态
     */
    public static HandOffDisposable observerClipboardEnable(Context context, ContentObserver contentObserver) {
        // 监听上级开关
        HandOffDisposable appHandOffDisposable = registerObserver(context, APP_SETTING_KEY, contentObserver);
        // 监听本地的设置开关状态
        HandOffDisposable clipboardHandOffDisposable = registerObserver(context, CLIPBOARD_KEY, contentObserver);
        // The observer watches both the parent key and the clipboard key, matching the two
        // switches isClipboardEnable reads.
        clipboardHandOffDisposable.merge(appHandOffDisposable);
        return clipboardHandOffDisposable;
    }


    /**
     * 文件管理监听文件传输状态
     */
    public static HandOffDisposable observerFileManageEnable(Context context, ContentObserver contentObserver) {
        // 监听上级开关
        HandOffDisposable appHandOffDisposable = observerAppHandOffEnable(context, APP_SETTING_KEY, contentObserver);
        // 监听本地的设置开关状态
        HandOffDisposable wlanDisposable = registerObserver(context, WLAN_CONTENT_SYNC_KEY, contentObserver);
        // Passing APP_SETTING_KEY as the value makes observerAppHandOffEnable watch
        // APP_SETTING_URI + "/hoffsetting_app" and the global APP_SETTING_KEY, and the WLAN key is
        // added on top.
        wlanDisposable.merge(appHandOffDisposable);
        return wlanDisposable;
    }

    public static HandOffDisposable observerMultiDeviceLinkEnable(Context context, ContentObserver contentObserver) {
        return registerObserver(context, MULTI_DEVICE_LINK_KEY, contentObserver);
    }

    public static HandOffDisposable observerSyncEnable(Context context, ContentObserver contentObserver) {
        // Registers on APP_SETTING_KEY, not CONTENT_SYNC_KEY, so it tracks the switch
        // isHandOffEnable reads.
        return registerObserver(context, APP_SETTING_KEY, contentObserver);
    }

    public static HandOffDisposable observerSyncSMSEnable(Context context, ContentObserver contentObserver) {
        // Watches the CONTENT_SYNC_KEY parent and the child key, matching the two switches
        // isSyncSMSEnable reads. The SMS-share and WLAN variants below have the same shape.
        HandOffDisposable syncIncreaseDisposable = registerObserver(context, CONTENT_SYNC_KEY, contentObserver);
        HandOffDisposable smsDisposable = registerObserver(context, VERIFICATION_CODE_SYNC_KEY, contentObserver);
        smsDisposable.merge(syncIncreaseDisposable);
        return smsDisposable;
    }

    public static HandOffDisposable observerSyncSMSShareEnable(Context context, ContentObserver contentObserver) {
        HandOffDisposable syncIncreaseDisposable = registerObserver(context, CONTENT_SYNC_KEY, contentObserver);
        HandOffDisposable smsShareDisposable = registerObserver(context, SMS_SHARE_KEY, contentObserver);
        smsShareDisposable.merge(syncIncreaseDisposable);
        return smsShareDisposable;
    }

    public static HandOffDisposable observerSyncWLANEnable(Context context, ContentObserver contentObserver) {
        HandOffDisposable syncIncreaseDisposable = registerObserver(context, CONTENT_SYNC_KEY, contentObserver);
        HandOffDisposable wlanDisposable = registerObserver(context, WLAN_CONTENT_SYNC_KEY, contentObserver);
        wlanDisposable.merge(syncIncreaseDisposable);
        return wlanDisposable;
    }

    /**
     * 监测视频的设置状态
     */
    public static HandOffDisposable observerVideoEnable(Context context, ContentObserver contentObserver) {
        // 监听上级开关
        HandOffDisposable appHandOffDisposable = observerSyncEnable(context, contentObserver);
        // 监听本地的设置开关状态
        HandOffDisposable movieDisposable = registerObserver(context, MOVIE_KEY, contentObserver);
        // The parent comes from observerSyncEnable, which is APP_SETTING_KEY, the same parent
        // isVideoHandoffEnable checks.
        movieDisposable.merge(appHandOffDisposable);
        return movieDisposable;
    }

    /**
     * 超级跨端
     */
    public static HandOffDisposable observerViewAcrossDevicesAppEnable(String value, Context context, ContentObserver contentObserver) {
        // Here the value is the first parameter, and the second registration is
        // VIEW_ACROSS_DEVICES_KEY instead of the global hand-off switch.
        Uri uri = Uri.parse(String.format("%s/%s", APP_SETTING_URI, value));
        try {
            context.getContentResolver().registerContentObserver(uri, true, contentObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HandOffDisposable contentHandOffDisposable = new HandOffDisposable(contentObserver);
        // 监听本地的设置开关状态
        HandOffDisposable viewAcrossDevicesDisposable = registerObserver(context, VIEW_ACROSS_DEVICES_KEY, contentObserver);
        viewAcrossDevicesDisposable.merge(contentHandOffDisposable);
        return viewAcrossDevicesDisposable;
    }

    /**
     * 超级跨端监听
     */
    public static HandOffDisposable observerViewAcrossDevicesEnable(Context context, ContentObserver contentObserver) {
        // Watches only the global view-across-devices key, without any per-app path.
        return registerObserver(context, VIEW_ACROSS_DEVICES_KEY, contentObserver);
    }

}
