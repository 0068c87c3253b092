/*
 * Runs the cloud pages' HTTP calls on background threads from ThreadUtils and hands each parsed
 * answer back through mainHandler. requestUsn, requestList and operate build a request and pass
 * it, directly or through post, to send, which adds the operateType, openid and token headers;
 * requestCloudSpaceSize goes through CloudNetworkClient instead. Each path captures the generation
 * counter when the request starts and delivers only if the counter has not moved. A release call,
 * such as the one ActivityCleaner.clear makes, therefore silences every answer not yet handed to
 * the callback.
 */
package com.android.notes.cloudmanager;

import android.os.Handler;
import android.os.Looper;

import com.android.notes.cloud.okhttputil.CloudRequestResultBean;
import com.android.notes.cloudmanager.bean.CloudDeleteResultBean;
import com.android.notes.cloudmanager.bean.CloudRequestOperateBean;
import com.android.notes.cloudmanager.bean.CloudSpaceSizeBean;
import com.android.notes.cloudmanager.bean.CloudUpdateUsnHelper;
import com.android.notes.cloudmanager.bean.CloudUsnInfo;
import com.android.notes.cloudsync.network.CloudNetworkClient;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.ThreadUtils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import account.AccountLoginHelper;
import cloudservice.ApiEndpoints;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import request.CloudRequestCallback;

/**
 * Sends the cloud manager pages' requests to the cloud notes server for the signed-in account, off
 * the main thread, and answers the callback on the main thread with the parsed answer.
 */
public class EditorStateManager {
    private static final String TAG = "CloudRequestHelper";
    /**
     * volatile so a thread that sees a non-null value in the unlocked check of getInstance also
     * sees a fully built instance.
     */
    private static volatile EditorStateManager sInstance;

    /**
     * Bound to the main looper, so each callback method runs on the main thread after the
     * background work ends.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One client shared by every call that goes through send; requestCloudSpaceSize does not use
     * it.
     */
    private final OkHttpClient client = new OkHttpClient();
    /** Raised by release: answers of requests sent before it are dropped. */
    private final AtomicInteger generation = new AtomicInteger();

    /**
     * Double-checked locking: the second null test inside the lock stops two threads that both saw
     * null from building two instances.
     */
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
        // Captured before the work is queued and compared again on the main thread. Example: sent
        // is 3, release raises generation to 4, the answer arrives, 3 != 4, and the callback is
        // never called.
        int sent = generation.get();
        ThreadUtils.execute(() -> {
            try {
                // The openid and token are read here on the worker thread, while send reads them
                // on the calling thread.
                CloudNetworkClient.getInstance().request(2, ApiEndpoints.cloudSpaceUrl(),
                        AccountLoginHelper.getInstance().getOpenId(),
                        AccountLoginHelper.getInstance().getToken(), "",
                        new CloudNetworkClient.CloudNetworkCallback() {
                            @Override
                            public void onResponse(String result) {
                                // The TypeToken keeps the generic type, so Gson fills data with a
                                // CloudSpaceSizeBean rather than a map.
                                CloudRequestResultBean<CloudSpaceSizeBean> bean = new Gson().fromJson(result,
                                        new TypeToken<CloudRequestResultBean<CloudSpaceSizeBean>>() {
                                        }.getType());
                                mainHandler.post(() -> {
                                    if (sent == generation.get()) {
                                        callback.onSuccess(bean);
                                    }
                                });
                            }

                            @Override
                            public void onFailure(Exception e) {
                                mainHandler.post(() -> {
                                    if (sent == generation.get()) {
                                        callback.onFailure(null, e);
                                    }
                                });
                            }
                        });
            } catch (Exception e) {
                // Anything thrown while starting the request is logged and reported through
                // onFailure under the same generation check; no Call exists here, so null is
                // passed.
                LogUtils2.error(TAG, "requestCloudSpaceSize error", e);
                mainHandler.post(() -> {
                    if (sent == generation.get()) {
                        callback.onFailure(null, e);
                    }
                });
            }
        });
    }

    /**
     * The update count of a cloud list ("note", "todo", "doc", their "_recycle" bins,
     * "ex_note_recycle"); the answer also moves the page's saved count (CloudUpdateUsnHelper).
     */
    public void requestUsn(String type, CloudRequestCallback callback) {
        // The type goes into the query string and also into usnKey, which picks the operateType
        // header.
        send(new Request.Builder().url(ApiEndpoints.cloudUsnUrl() + "?type=" + type).get(), type,
                new TypeToken<CloudRequestResultBean<CloudUsnInfo>>() {
                }, callback);
    }

    /** The items of a cloud list, as the server's JSON data. */
    public void requestList(String type, CloudRequestCallback callback) {
        send(new Request.Builder().url(ApiEndpoints.cloudListUrl() + "?type=" + type).get(), type,
                new TypeToken<CloudRequestResultBean<JsonElement>>() {
                }, callback);
    }

    /** Restores or deletes ("restore", "delete") the items of a cloud list by their guids. */
    public void operate(String type, String action, List<String> guids, CloudRequestCallback callback) {
        CloudRequestOperateBean body = new CloudRequestOperateBean();
        // Types beginning with "doc" ("doc", "doc_recycle") send the guids as documents; every
        // other type sends them as notes.
        if (type.startsWith("doc")) {
            body.setDocuments(guids);
        } else {
            body.setNotes(guids);
        }
        // The action becomes part of the path through cloudOperateUrl, and the type is added as a
        // query parameter.
        post(ApiEndpoints.cloudOperateUrl(action) + "?type=" + type, body, type,
                new TypeToken<CloudRequestResultBean<List<CloudDeleteResultBean>>>() {
                }, callback);
    }

    /** Any JSON request body to the url; the answer's data is read as the token says. */
    public <T> void post(String url, Object body, String type, TypeToken<CloudRequestResultBean<T>> typeToken,
            CloudRequestCallback callback) {
        // The body object is serialised by Gson and sent with a JSON content type.
        send(new Request.Builder().url(url).post(RequestBody.create(new Gson().toJson(body),
                MediaType.parse("application/json; charset=utf-8"))), type, typeToken, callback);
    }

    /** Drops the answers of the requests on their way; the pages that asked are gone. */
    public void release() {
        // Only the counter moves. Requests already sent keep running, and their answers are
        // discarded when the posted runnable sees the new value.
        generation.incrementAndGet();
    }

    private static String usnKey(String type) {
        if (type.startsWith("doc")) {
            return CloudUpdateUsnHelper.HEADER_KEY_DOC;
        }
        return type.startsWith("todo") ? CloudUpdateUsnHelper.HEADER_KEY_TODO : CloudUpdateUsnHelper.HEADER_KEY_NOTE;
    }

    private <T> void send(Request.Builder builder, String type, TypeToken<CloudRequestResultBean<T>> typeToken,
            CloudRequestCallback callback) {
        // Read on the calling thread before onStart, so a release made at any point after this
        // call drops the answer.
        int sent = generation.get();
        String openId = AccountLoginHelper.getInstance().getOpenId();
        String token = AccountLoginHelper.getInstance().getToken();
        builder.header("operateType", usnKey(type));
        // Each header is added only when the account has a value for it.
        if (openId != null) {
            builder.header("openid", openId);
        }
        if (token != null) {
            builder.header("token", token);
        }
        Request request = builder.build();
        // onStart runs synchronously on the calling thread before the call is queued, and it does
        // not pass through the generation check.
        callback.onStart(request);
        ThreadUtils.execute(() -> {
            // try-with-resources closes the response on both success and failure.
            try (Response response = client.newCall(request).execute()) {
                // The body is read before the status check. A non-2xx status becomes an
                // IOException, so it reaches onFailure the same way as a network error.
                String body = response.body() == null ? "" : response.body().string();
                if (!response.isSuccessful()) {
                    throw new java.io.IOException("HTTP " + response.code());
                }
                // A body that does not parse into the token's type throws here, so onFailure is
                // called and the usn handling below is skipped.
                CloudRequestResultBean<T> bean = new Gson().fromJson(body, typeToken.getType());
                CloudUpdateUsnHelper.get().handleNetUpdateUsn(response, body, typeToken);
                mainHandler.post(() -> {
                    if (sent == generation.get()) {
                        callback.onSuccess(bean);
                    }
                });
            } catch (Exception e) {
                LogUtils2.error(TAG, "request " + request.url() + " failed", e);
                mainHandler.post(() -> {
                    if (sent == generation.get()) {
                        callback.onFailure(null, e);
                    }
                });
            }
        });
    }
}
