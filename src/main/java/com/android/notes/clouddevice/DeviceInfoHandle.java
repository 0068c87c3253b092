/*
 * Static helpers around the cloud device list that sync and delete dialogs show. reportDeviceInfo
 * and loadDeviceInfo call the cloud service on background threads after checking the export build
 * flag, privacy mode, network and login. loadDeviceInfo writes its outcome into
 * CloudDeviceInfoCache under the account's openId, and showDeleteGuide later reads it from there.
 * A static bitmap map holds icons that DeviceIconView loads, and onDialogDismissed recycles them
 * all. getDeviceDescription and getDeleteHintTexts pick texts by data type, cloud state, export
 * build and device count, and buildSpannable and buildStringSpannable insert the device name.
 */
package com.android.notes.clouddevice;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.android.notes.NotesBaseApplication;
import com.android.notes.R;
import com.android.notes.cloudsync.SyncUtils;
import com.android.notes.cloudsync.data.CloudDeviceInfoBean;
import com.android.notes.cloudsync.network.CloudNetworkClient;
import com.android.notes.utils.DeviceUtils3;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.NetworkUtils;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.PrivacyUtils;
import com.android.notes.utils.ThreadUtils;
import com.google.gson.Gson;
import com.torviria.widget.dialog.r_2;
import com.vivo.penengine.common.util.LogUtil;

import com.android.notes.noteseditor.SpeechUtils;

import cloudservice.ApiEndpoints;

import account.AccountLoginHelper;

import docsync.CardProviderFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public abstract class DeviceInfoHandle {

    private static final String TAG = "DeviceInfoHandle";
    /**
     * Shared by every DeviceIconView. A bitmap in it is recycled when its key is replaced or when
     * the map is cleared, so callers must not keep drawing a bitmap after either.
     */
    private static HashMap<Object, Bitmap> bitmapCache = new HashMap<>();

    /**
     * Selects which set of texts the description and delete-hint methods build.
     */
    public enum DataType {
        TYPE_NOTE,
        TYPE_TODO,
        TYPE_DOC,
        TYPE_HISTORY_NOTE
    }

    /**
     * Handed to the guide dialog builder in showDeleteGuide; drops every cached icon when called.
     */
    private static void onDialogDismissed(DialogInterface dialog) {
        clearBitmapCache();
    }

    public static void clearBitmapCache() {
        try {
            // Bitmaps are recycled before the map is cleared, so any view still holding a key must
            // load its icon again. If an exception interrupts the loop, it is logged and the map
            // is not cleared.
            for (Bitmap bitmap : bitmapCache.values()) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            bitmapCache.clear();
        } catch (Exception e) {
            LogUtil.e(TAG, "clearBitmapToMap e: " + e.getMessage());
        }
    }

    public static void putBitmap(String key, Bitmap bitmap) {
        try {
            // A live bitmap already stored under the same key is recycled first, so only the
            // newest bitmap for a key stays usable. A stored null simply reads as missing.
            if (bitmapCache.containsKey(key)
                    && bitmapCache.get(key) != null && !bitmapCache.get(key).isRecycled()) {
                bitmapCache.get(key).recycle();
            }
            bitmapCache.put(key, bitmap);
        } catch (Exception e) {
            LogUtils2.error(TAG, "putBitmapToMap error", e);
        }
    }

    public static Bitmap getBitmap(String key) {
        // Empty or null keys return null without touching the map; this is how a DeviceIconView
        // without a key falls back to drawables.
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        return bitmapCache.get(key);
    }

    /**
     * 上报设备信息
     */
    public static void reportDeviceInfo() {
        // Export builds never report. The remaining checks run on the executor thread, and each
        // failing check logs and returns before any request is sent.
        if (DisplayUtils.isExportProject()) {
            LogUtils2.info(TAG, "reportDeviceInfo device is export");
            return;
        }
        ThreadUtils.getExecutor().execute(() -> {
            try {
                Context context = NotesBaseApplication.getInstance().getApplicationContext();
                if (!PrivacyUtils.isFullMode(context)) {
                    LogUtils2.info(TAG, "not allow level 1 safety tip");
                    return;
                }
                if (NetworkUtils.getNetworkType() == -1) {
                    LogUtils2.info(TAG, "network connection failure");
                    return;
                }

                if (!AccountLoginHelper.getInstance().isLogin()) {
                    LogUtils2.info(TAG, "account logout ");
                    return;
                }

                String vaid = DeviceUtils3.getVaid();
                String imei = DeviceUtils3.getImei();
                // The request goes out if at least one identifier exists. imei only takes part in
                // this check and is not put in the body, while vaid is sent even when empty.
                if (TextUtils.isEmpty(vaid) && TextUtils.isEmpty(imei)) {
                    LogUtils2.info(TAG, "vaid and imei is null");
                    return;
                }

                String openId = AccountLoginHelper.getInstance().getOpenId();
                String aToken = AccountLoginHelper.getInstance().getToken();

                JSONObject object = new JSONObject();
                // status is 1 when cloud sync is enabled in this app, else 0.
                object.put("status", NotesUtils.isCloudSyncOpen(context) ? 1 : 0);
                object.put("openid", openId);
                object.put("appVersion", String.valueOf(540107));
                object.put("deviceType", getDeviceType());
                object.put("vaid", vaid);
                object.put("model", SpeechUtils.getDeviceModel());

                // The response is only logged and nothing is stored from it.
                CloudNetworkClient.getInstance().request(0, ApiEndpoints.reportDeviceInfo(), openId, aToken,
                        object.toString(), new CloudNetworkClient.CloudNetworkCallback() {
                            @Override
                            public void onResponse(String responseString) {
                                LogUtils2.info(TAG, "responseString:" + responseString);
                            }

                            @Override
                            public void onFailure(Exception e) {
                                LogUtils2.error(TAG, "reportDeviceInfo IOException", e);
                            }
                        });
            } catch (Exception e) {
                LogUtils2.error(TAG, "reportDeviceInfo Exception", e);
            }
        });
    }

    /**
     * 获取设备信息
     */
    public static void loadDeviceInfo() {
        // Unlike reportDeviceInfo, this reads openId and token before the network and login
        // checks, so the failure paths can still write an entry for that openId.
        if (DisplayUtils.isExportProject()) {
            LogUtils2.info(TAG, "getDeviceInfo device is export");
            return;
        }
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    // A failed privacy check is the only early exit that leaves the cache
                    // untouched.
                    if (!PrivacyUtils.isFullMode(NotesBaseApplication
                            .getInstance().getApplicationContext())) {
                        LogUtils2.info(TAG, "not allow level 1 safety tip");
                        return;
                    }
                    String openId = AccountLoginHelper.getInstance().getOpenId();
                    String aToken = AccountLoginHelper.getInstance().getToken();

                    if (NetworkUtils.getNetworkType() == -1) {
                        // The empty list replaces any list stored for this openId.
                        List<CloudDeviceInfoBean.DataBean> cloudDeviceList = new ArrayList<>();
                        CloudDeviceInfoCache.getInstance().put(openId, cloudDeviceList);
                        LogUtils2.info(TAG, "network connection failure");
                        return;
                    }
                    if (!AccountLoginHelper.getInstance().isLogin()) {
                        LogUtils2.info(TAG, "account logout ");
                        List<CloudDeviceInfoBean.DataBean> cloudDeviceList = new ArrayList<>();
                        CloudDeviceInfoCache.getInstance().put(openId, cloudDeviceList);
                        return;
                    }

                    JSONObject object = new JSONObject();
                    object.put("openid", openId);
                    object.put("vaid", DeviceUtils3.getVaid());
                    object.put("newVersionDevice", true);

                    CloudNetworkClient.getInstance().request(0, ApiEndpoints.getDeviceInfo(), openId, aToken,
                            object.toString(), new CloudNetworkClient.CloudNetworkCallback() {
                                @Override
                                public void onResponse(String responseString) {
                                    LogUtils2.info(TAG, "responseString:" + responseString);
                                    // The first element of the returned array is parsed as the
                                    // result code; only 0 counts as success.
                                    String[] split = SyncUtils.getSyncCode(responseString);
                                    int code = Integer.parseInt(split[0]);
                                    if (code == 0) {
                                        CloudDeviceInfoBean deviceInfoBean =
                                                new Gson().fromJson(responseString, CloudDeviceInfoBean.class);
                                        List<CloudDeviceInfoBean.DataBean> cloudDeviceList = deviceInfoBean.getData();
                                        // A success with a null or empty list keeps whatever was
                                        // cached before; the error paths instead overwrite it with
                                        // an empty list.
                                        if (cloudDeviceList != null && !cloudDeviceList.isEmpty()) {
                                            CloudDeviceInfoCache.getInstance().put(openId, cloudDeviceList);
                                            for (CloudDeviceInfoBean.DataBean item : cloudDeviceList) {
                                                LogUtils2.info(TAG, "model: " + item.getModel()
                                                        + " deviceType: " + item.getDeviceType()
                                                        + " currentDevice: " + item.isCurrentDevice());
                                            }
                                        }
                                    } else {
                                        // Any non-zero code replaces the cached list for this
                                        // openId with an empty one.
                                        LogUtils2.info(TAG, "getCloudSpace responseString " + responseString);
                                        List<CloudDeviceInfoBean.DataBean> cloudDeviceList = new ArrayList<>();
                                        CloudDeviceInfoCache.getInstance().put(openId, cloudDeviceList);
                                    }
                                }

                                @Override
                                public void onFailure(Exception e) {
                                    // Transport failures only log, so the cache keeps its previous
                                    // value for this openId.
                                    LogUtils2.error(TAG, "getDeviceInfo IOException", e);
                                }
                            });
                } catch (Exception e) {
                    // Exceptions while building or sending the request also store an empty list
                    // for the current openId.
                    LogUtils2.error(TAG, "getDeviceInfo Exception", e);
                    String openId = AccountLoginHelper.getInstance().getOpenId();
                    List<CloudDeviceInfoBean.DataBean> cloudDeviceList = new ArrayList<>();
                    CloudDeviceInfoCache.getInstance().put(openId, cloudDeviceList);
                }
            }
        });
    }

    /**
     * Pad is checked first, so a device that is both a pad and a foldable yields 1. Foldables and
     * flips yield 2, and everything else yields 0. reportDeviceInfo sends this value as
     * deviceType.
     */
    public static int getDeviceType() {
        if (DeviceUtils3.isPad()) {
            return 1;
        }
        if (DeviceUtils3.isFoldable()
                || DeviceUtils3.isFlip()) {
            return 2;
        }
        return 0;
    }

    public static SpannableString[] getDeviceDescription(Context context, int deviceCount, boolean isAllDevices, DataType dataType,
                                                         boolean isCloudEnabled) {

        // Only index 0 is ever filled and index 1 stays null. TYPE_TODO has no case, so it gets
        // two nulls.
        SpannableString[] result = new SpannableString[2];
        // The device name inserted into cloud texts depends only on whether this device is a pad.
        String deviceName = DeviceUtils3.isPad() ? context.getResources().getString(R.string.soul_title_body) : context.getResources().getString(2131755825);
        switch (dataType) {
            case TYPE_NOTE: {
                if (isCloudEnabled) {
                    // Export builds use plain strings without the device name; the other builds
                    // make spannables that contain it.
                    if (DisplayUtils.isExportProject()) {
                        String tips;
                        // isAllDevices takes priority over the count. Exactly one device gets the
                        // singular string, and any other count, including 0, uses the plural
                        // resource with the count as both quantity and argument.
                        if (isAllDevices) {
                            tips = context.getString(R.string.for_all_devices_cloud_tips);
                        } else if (deviceCount == 1) {
                            tips = context.getString(R.string.for_single_device_cloud_tips);
                        } else {
                            tips = context.getResources().getQuantityString(R.plurals.for_outdated_devices_cloud, deviceCount, deviceCount);
                        }
                        result[0] = new SpannableString(tips);
                    } else {
                        SpannableString tips;
                        if (isAllDevices) {
                            tips = buildStringSpannable(context, R.string.for_all_devices_cloud, deviceName);
                        } else if (deviceCount == 1) {
                            tips = buildStringSpannable(context, R.string.for_single_device_cloud, deviceName);
                        } else {
                            // The count is passed twice: first as the quantity that picks the
                            // plural form, then after deviceName as a format argument, e.g. 3
                            // selects the form for 3 and is also printed.
                            tips = buildSpannable(context, R.plurals.for_outdated_devices_cloud_new, deviceCount, deviceName, deviceCount);
                        }
                        result[0] = tips;
                    }
                } else {
                    String tips;
                    if (isAllDevices) {
                        tips = context.getString(R.string.for_all_devices);
                    } else if (deviceCount == 1) {
                        tips = context.getString(R.string.for_single_device);
                    } else {
                        tips = context.getResources().getQuantityString(R.plurals.for_outdated_devices, deviceCount, deviceCount);
                    }
                    result[0] = new SpannableString(tips);
                }
            }
            break;
            case TYPE_DOC: {
                if (isCloudEnabled) {
                    SpannableString tips;
                    if (isAllDevices) {
                        tips = buildStringSpannable(context, 2131755848, deviceName);
                    } else if (deviceCount == 1) {
                        tips = buildStringSpannable(context, 2131755854, deviceName);
                    } else {
                        tips = buildSpannable(context, 2131623965, deviceCount, deviceName, deviceCount);
                    }
                    result[0] = tips;
                } else {
                    // Without cloud sync, the doc text comes wholly from CardProviderFactory.
                    result[0] = CardProviderFactory.getDocDeviceDescription(context, deviceCount, isAllDevices);
                }
            }
            break;
            // History notes ignore the device count and the all-devices flag.
            case TYPE_HISTORY_NOTE: {
                SpannableString noteContent;
                if (isCloudEnabled) {
                    noteContent = buildStringSpannable(context, R.string.sync_question_desc_cloud_history, deviceName);
                } else {
                    noteContent = new SpannableString(context.getString(R.string.sync_question_desc_history));
                }
                result[0] = noteContent;
            }
            break;
        }

        return result;
    }

    public static SpannableString[] getDeleteHintTexts(Context context, int deviceCount, boolean isAllDevices, DataType dataType,
                                                       boolean isCloudEnabled) {

        // Returned in the order content then description. TYPE_HISTORY_NOTE has no case and gets
        // two nulls.
        SpannableString noteDesc = null;
        SpannableString noteContent = null;
        String deviceName = DeviceUtils3.isPad() ? context.getResources().getString(R.string.soul_title_body) : context.getResources().getString(2131755825);
        switch (dataType) {
            case TYPE_NOTE: {

                // The description only tells one device from several; isAllDevices does not affect
                // it.
                if (deviceCount == 1) {
                    noteDesc = new SpannableString(context.getResources().getString(R.string.choose_delete_notes));
                } else {
                    noteDesc = new SpannableString(context.getResources().getString(R.string.choose_delete_notes1));
                }

                if (isCloudEnabled) {
                    if (DisplayUtils.isExportProject()) {
                        SpannableString deleteHint;
                        if (isAllDevices) {
                            deleteHint = new SpannableString(context.getResources().getString(R.string.for_all_devices_cloud_fold_delete_tip));
                        } else if (deviceCount == 1) {
                            deleteHint = new SpannableString(context.getResources().getString(R.string.for_single_device_cloud_fold_delete_tip));
                        } else {
                            deleteHint = new SpannableString(context.getResources().getQuantityString(R.plurals.for_outdated_devices_cloud_fold_delete_tip, deviceCount, deviceCount));
                        }
                        noteContent = deleteHint;
                    } else {
                        SpannableString deleteHint;
                        if (isAllDevices) {
                            deleteHint = buildStringSpannable(context, R.string.for_all_devices_cloud_fold_delete_tip_new, deviceName);
                        } else if (deviceCount == 1) {
                            deleteHint = buildStringSpannable(context, R.string.for_single_device_cloud_fold_delete_tip_new, deviceName);
                        } else {
                            deleteHint = buildSpannable(context, R.plurals.for_outdated_devices_cloud_fold_delete_tip_new, deviceCount, deviceName, deviceCount);
                        }
                        noteContent = deleteHint;
                    }
                } else {
                    SpannableString deleteHint;
                    if (isAllDevices) {
                        deleteHint = new SpannableString(context.getResources().getString(R.string.for_all_devices_fold_delete_tip));
                    } else if (deviceCount == 1) {
                        deleteHint = new SpannableString(context.getResources().getString(R.string.for_single_device_fold_delete_tip));
                    } else {
                        deleteHint = new SpannableString(context.getResources().getQuantityString(R.plurals.for_outdated_devices_fold_delete_tip, deviceCount, deviceCount));
                    }
                    noteContent = deleteHint;
                }
            }
            break;
            case TYPE_TODO: {
                SpannableString deleteHint;
                if (isCloudEnabled) {
                    if (DisplayUtils.isExportProject()) {
                        if (isAllDevices) {
                            deleteHint = new SpannableString(context.getString(R.string.todo_sync_delete_tip_cloud));
                        } else if (deviceCount == 1) {
                            deleteHint = new SpannableString(context.getString(R.string.todo_single_device_sync_delete_tip_cloud));
                        } else {
                            deleteHint = new SpannableString(context.getResources().getQuantityString(R.plurals.todo_devices_sync_delete_tip_cloud, deviceCount, deviceCount));
                        }
                        noteContent = deleteHint;
                    } else {
                        if (isAllDevices) {
                            deleteHint = buildStringSpannable(context, R.string.todo_sync_delete_tip_cloud_new, deviceName);
                        } else if (deviceCount == 1) {
                            deleteHint = buildStringSpannable(context, R.string.todo_single_device_sync_delete_tip_cloud_new, deviceName);
                        } else {
                            deleteHint = buildSpannable(context, R.plurals.todo_devices_sync_delete_tip_cloud_new, deviceCount, deviceName, deviceCount);
                        }
                        noteContent = deleteHint;
                    }
                } else {
                    if (isAllDevices) {
                        deleteHint = new SpannableString(context.getString(R.string.todo_sync_delete_tip));
                    } else if (deviceCount == 1) {
                        deleteHint = new SpannableString(context.getString(R.string.todo_single_device_sync_delete_tip));
                    } else {
                        deleteHint = new SpannableString(context.getResources().getQuantityString(R.plurals.todo_devices_sync_delete_tip, deviceCount, deviceCount));
                    }
                    noteContent = deleteHint;
                }
            }
            break;
            case TYPE_DOC: {
                // The factory returns the description at index 0 and the content at index 1. They
                // go into the matching locals, so the final array still puts content first.
                SpannableString[] docDesc = CardProviderFactory.getDocDeleteHintTexts(context, deviceCount, isAllDevices, deviceName, isCloudEnabled);
                noteDesc = new SpannableString(docDesc[0]);
                noteContent = new SpannableString(docDesc[1]);
            }
            break;
        }
        return new SpannableString[]{noteContent, noteDesc};
    }

    public static void showDeleteGuide(Context context, r_2 builder) {
        // The guide only appears with cloud sync on and outside export builds; otherwise the
        // builder is left unchanged.
        if (NotesUtils.isCloudSyncOpen(context)
                && !DisplayUtils.isExportProject()) {
            View guideView = LayoutInflater.from(context)
                    .inflate(R.layout.cloud_device_delete_guide, null);
            // If the inflated root is not a DeviceDeleteGuideView, both builder calls are skipped.
            if (guideView instanceof DeviceDeleteGuideView) {
                DeviceDeleteGuideView deleteGuideView = (DeviceDeleteGuideView) guideView;
                List<CloudDeviceInfoBean.DataBean> cloudDeviceList = CloudDeviceInfoCache.getInstance()
                        .get(AccountLoginHelper.getInstance().getOpenId());
                // The list is the last loadDeviceInfo result for the current openId. With no list
                // or an empty one, the guide view is not given to the builder, but
                // onDialogDismissed is still passed on.
                if (cloudDeviceList != null && !cloudDeviceList.isEmpty()) {
                    deleteGuideView.setDeviceList(CloudDeviceInfoCache.getInstance()
                            .get(AccountLoginHelper.getInstance().getOpenId()));
                    builder.M(deleteGuideView);
                }
                builder.A(DeviceInfoHandle::onDialogDismissed);
            }
        }
    }

    /**
     * mainStringRes is the plural resource and id is the quantity that picks its form. A null
     * context yields an empty spannable without reaching AnimViewBean.
     */
    public static SpannableString buildSpannable(Context context, int mainStringRes, int id, Object... args) {
        if (context == null) {
            return new SpannableString("");
        }
        return AnimViewBean.getQuantitySpannable(context, mainStringRes, id, args);
    }

    /**
     * Same null-context rule as buildSpannable, for plain string resources.
     */
    public static SpannableString buildStringSpannable(Context context, int mainStringRes, Object... args) {
        if (context == null) {
            return new SpannableString("");
        }
        return AnimViewBean.getStringSpannable(context, mainStringRes, args);
    }

}
