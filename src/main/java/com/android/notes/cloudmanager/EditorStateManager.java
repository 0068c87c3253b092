package com.android.notes.cloudmanager;

import android.os.Handler;
import android.os.Looper;

import com.android.notes.cloud.okhttputil.CloudRequestResultBean;
import com.android.notes.cloudmanager.bean.CloudSpaceSizeBean;
import com.android.notes.cloudsync.network.CloudNetworkClient;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.ThreadUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import account.AccountLoginHelper;
import cloudservice.ApiEndpoints;
import request.CloudRequestCallback;

/**
 * Sends the cloud manager pages' requests to the cloud notes server for the signed-in account, off
 * the main thread, and answers the callback on the main thread with the parsed answer.
 */
public class EditorStateManager {
    private static final String TAG = "CloudRequestHelper";
    private static volatile EditorStateManager sInstance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static EditorStateManager getInstance() {
        if (sInstance == null) {
            synchronized (EditorStateManager.class) {
                if (sInstance == null) {
                    sInstance = new EditorStateManager();
                }
            }
        }
        return sInstance;
    }

    /** The cloud space of the account: a CloudRequestResultBean holding a CloudSpaceSizeBean. */
    public void requestCloudSpaceSize(CloudRequestCallback callback) {
        ThreadUtils.execute(() -> {
            try {
                CloudNetworkClient.getInstance().request(2, ApiEndpoints.cloudSpaceUrl(),
                        AccountLoginHelper.getInstance().getOpenId(),
                        AccountLoginHelper.getInstance().getToken(), "",
                        new CloudNetworkClient.CloudNetworkCallback() {
                            @Override
                            public void onResponse(String result) {
                                CloudRequestResultBean<CloudSpaceSizeBean> bean = new Gson().fromJson(result,
                                        new TypeToken<CloudRequestResultBean<CloudSpaceSizeBean>>() {
                                        }.getType());
                                mainHandler.post(() -> callback.onSuccess(bean));
                            }

                            @Override
                            public void onFailure(Exception e) {
                                mainHandler.post(() -> callback.onFailure(null, e));
                            }
                        });
            } catch (Exception e) {
                LogUtils2.error(TAG, "requestCloudSpaceSize error", e);
                mainHandler.post(() -> callback.onFailure(null, e));
            }
        });
    }
}
