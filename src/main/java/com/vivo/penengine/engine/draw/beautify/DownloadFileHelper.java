/*
 * Fetches objects and their metadata from object storage through one static XuanYuanClient, which
 * setUpClient creates on demand with an endpoint chosen by
 * SystemPropertiesUtils.isOverSeasProject. downloadFile saves an object to a local path, and
 * requestFileInfo reads its ETag and size. Both post a 2000 ms timer on the main-thread Handler
 * that reports ERROR_CODE_REQUEST_TIMEOUT unless a response callback removes it first. The client,
 * the current download request and the cancel flag are static and shared by every call: clearState
 * and cancel null the client, and the next call builds a new one. Results reach callers only
 * through DownloadFileCallback and RequestFileInfoCallback.
 */
package com.vivo.penengine.engine.draw.beautify;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.vivo.penengine.common.util.LogUtil;
import com.vivo.penengine.common.util.SystemPropertiesUtils;
import com.vivo.xuanyuan.exception.XuanYuanError;
import com.vivo.xuanyuan.model.result.GetObjectResult;
import com.vivo.xuanyuan.model.result.HeadObjectResult;
import com.vivo.xuanyuan.services.XuanYuanClient;
import com.vivo.xuanyuan.services.XuanYuanClientConfiguration;
import com.vivo.xuanyuan.services.handler.GetObjectResponseHandler;
import com.vivo.xuanyuan.services.handler.HeadObjectResponseHandler;
import com.vivo.xuanyuan.services.request.GetObjectRequest;
import com.vivo.xuanyuan.services.request.HeadObjectRequest;

import cz.msebera.android.httpclient.Header;

import java.io.File;

/**
 * 下载beautify相关文件的辅助类
 */
public class DownloadFileHelper {

    private static final String TAG = "DownloadFileHelper";

    /**
     * These are reported through onFailed alongside the codes taken from XuanYuanError.
     * requestFileInfo also reports -1 for an empty ETag, a non-positive length or an exception.
     */
    public static final int ERROR_CODE_REQUEST_TIMEOUT = -100;
    public static final int ERROR_CODE_OBJECT_RESULT_IS_NULL = -101;

    // 请求时间多久没有响应，就算请求失败了
    private static final int REQUEST_TIMEOUT_DURATION = 2000;

    /**
     * Bound to the main looper, so the timeout runnables and the delayed failure report run on the
     * main thread.
     */
    private static final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private static final boolean IS_DEBUG_MODE = false;

    private static final String END_POINT = "storage-prd.example";
    private static final String END_POINT_FOR_TEST = "storage-test.example";
    private static final String END_POINT_OVERSEA = "storage-oversea.example";

    @SuppressLint("StaticFieldLeak")
    private static XuanYuanClient client;
    @SuppressLint("StaticFieldLeak")
    private static GetObjectRequest mDownloadRequest;
    /**
     * Set by cancel and reset at the start of each downloadFile. While it is true, download
     * progress is not forwarded to the callback.
     */
    private static boolean mHasCanceled;

    static boolean isCanceled() {
        return mHasCanceled;
    }

    /**
     * Sets the cancel flag, cancels the client, aborts the latest download request and then drops
     * both references. It is also run by the download timeout and, when no download request is
     * held, by the info timeout.
     */
    public static void cancel(Context context) {
        LogUtil.d(TAG, "cancel");
        mHasCanceled = true;
        if (client != null) {
            client.cancel(context);
        }
        if (mDownloadRequest != null) {
            mDownloadRequest.abort();
        }
        release();
    }

    static Handler getMainHandler() {
        return mMainHandler;
    }

    public static void downloadFile(Context context, String bucketName, final String objectKey,
                                    final String savePath, final DownloadFileCallback callback) {
        // Cleared first so that a cancel from an earlier download does not silence this download's
        // progress.
        mHasCanceled = false;
        if (client == null) {
            setUpClient(context);
        }
        // This replaces any previous request reference, so cancel can abort only the most recent
        // download.
        mDownloadRequest = new GetObjectRequest(bucketName, objectKey);
        // If no callback below removes this within 2000 ms, it cancels everything and reports
        // ERROR_CODE_REQUEST_TIMEOUT. onTaskStart removes it, so the limit covers only the wait
        // for the transfer to start, not the whole download.
        Runnable timeoutRunnable = () -> {
            LogUtil.d(TAG, "downloadFile: timeout");
            cancel(context);
            if (callback != null) {
                callback.onFailed(ERROR_CODE_REQUEST_TIMEOUT);
            }
        };
        mMainHandler.postDelayed(timeoutRunnable, REQUEST_TIMEOUT_DURATION);
        client.getObject(mDownloadRequest, new GetObjectResponseHandler(new File(savePath), bucketName, objectKey) {
            @Override
            public void onTaskProgress(double progress) {
                LogUtil.d(TAG, "onTaskProgress, progress=" + progress);
                // Progress is truncated to an int, for example 42.7 becomes 42, and is dropped
                // once cancel has set the flag.
                if (callback != null && !DownloadFileHelper.isCanceled()) {
                    callback.downloading((int) progress);
                }
            }

            @Override
            public void onTaskCancel() {
                LogUtil.d(TAG, "onTaskCancel");
                mMainHandler.removeCallbacks(timeoutRunnable);
                // A cancel deletes any partial file at savePath and clears the shared state, but
                // does not call the caller's callback.
                DownloadFileHelper.clearState();
                File file = new File(savePath);
                if (file.exists()) {
                    file.delete();
                }
            }

            @Override
            public void onTaskFailure(int statusCode, XuanYuanError error, Header[] headers,
                                         Throwable throwable, File file) {
                LogUtil.d(TAG, "downloadFile: onTaskFailure, paramInt=" + statusCode
                        + ", errorCode=" + error.getErrorCode() + ", errorMsg=" + error.getErrorMessage());
                mMainHandler.removeCallbacks(timeoutRunnable);
                DownloadFileHelper.clearState();
                File file1 = new File(savePath);
                if (file1.exists()) {
                    file1.delete();
                }
                // The failure is reported 100 ms later through the main Handler rather than
                // directly from this callback.
                mMainHandler.postDelayed(() -> {
                    if (callback != null) {
                        callback.onFailed(error.getErrorCode());
                    }
                }, 100);
            }

            @Override
            public void onTaskFinish() {
                LogUtil.d(TAG, "onTaskFinish");
                // Only the timer is cleared here. State cleanup and the caller's result come from
                // onTaskSuccess or onTaskFailure.
                mMainHandler.removeCallbacks(timeoutRunnable);
            }

            @Override
            public void onTaskStart() {
                LogUtil.d(TAG, "onTaskStart");
                mMainHandler.removeCallbacks(timeoutRunnable);
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onTaskSuccess(int statusCode, Header[] headers, GetObjectResult getObjectResult) {
                LogUtil.d(TAG, "downloadFile: onTaskSuccess");
                mMainHandler.removeCallbacks(timeoutRunnable);
                DownloadFileHelper.clearState();
                // A success with no result or no object counts as a failure: the file is removed
                // and ERROR_CODE_OBJECT_RESULT_IS_NULL is reported.
                if (getObjectResult == null || getObjectResult.getObject() == null) {
                    File file = new File(savePath);
                    if (file.exists()) {
                        file.delete();
                    }
                    if (callback != null) {
                        callback.onFailed(ERROR_CODE_OBJECT_RESULT_IS_NULL);
                    }
                } else if (callback != null) {
                    String eTag = getObjectResult.getObject().getContentETag();
                    // The ETag is passed exactly as getContentETag returns it, without the quote
                    // stripping that requestFileInfo applies.
                    callback.onSuccess(savePath, eTag);
                }
            }
        });
    }

    /**
     * Gives the anonymous handlers access to release. It leaves mHasCanceled unchanged.
     */
    static void clearState() {
        release();
    }

    /**
     * Drops the references without cancelling anything. The next downloadFile or requestFileInfo
     * then runs setUpClient again.
     */
    private static void release() {
        client = null;
        mDownloadRequest = null;
    }

    public interface DownloadFileCallback {

        void onStart();

        void downloading(int progress);

        void onSuccess(String filePath, String eTag);

        void onFailed(int errorCode);
    }

    public static void requestFileInfo(Context context, String bucketName, final String objectKey,
                                       final RequestFileInfoCallback callback) {
        LogUtil.d(TAG, "requestFileInfo");
        if (client == null) {
            setUpClient(context);
        }
        // The head request stays local and is not stored in mDownloadRequest, so cancel cannot
        // abort it directly.
        HeadObjectRequest headObjectRequest = new HeadObjectRequest(bucketName, objectKey);
        LogUtil.d(TAG, "real requestFileInfo");
        // A one-element array lets the lambda and the anonymous handler share a mutable flag,
        // since captured locals must be effectively final. Once the timer has fired, a late
        // onFailure or onSuccess returns without clearing state or calling the callback, so the
        // caller gets a single result.
        final boolean[] timedOut = {false};
        Runnable timeoutRunnable = () -> {
            LogUtil.d(TAG, "requestFileInfo: timeout");
            timedOut[0] = true;
            // The client is shared, so it is only cancelled when no download is using it.
            if (mDownloadRequest == null) {
                cancel(context);
            }
            if (callback != null) {
                callback.onFailed(ERROR_CODE_REQUEST_TIMEOUT);
            }
        };
        mMainHandler.postDelayed(timeoutRunnable, REQUEST_TIMEOUT_DURATION);
        client.headObject(headObjectRequest, new HeadObjectResponseHandler() {
            @Override
            public void onFailure(int statusCode, XuanYuanError error, Header[] headers, String body, Throwable throwable) {
                LogUtil.d(TAG, "requestFileInfo: onFailure, statesCode=" + statusCode
                        + ", errorCode=" + error.getErrorCode() + ", errorMsg=" + error.getErrorMessage());
                mMainHandler.removeCallbacks(timeoutRunnable);
                if (timedOut[0]) {
                    return;
                }
                DownloadFileHelper.clearState();
                if (callback != null) {
                    callback.onFailed(error.getErrorCode());
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, HeadObjectResult headObjectResult) {
                LogUtil.d(TAG, "requestFileInfo: onSuccess, statesCode=" + statusCode
                        + ", headObjectResult=" + headObjectResult);
                mMainHandler.removeCallbacks(timeoutRunnable);
                if (timedOut[0]) {
                    return;
                }
                DownloadFileHelper.clearState();
                if (callback != null) {
                    // A null result or null metadata gives ERROR_CODE_OBJECT_RESULT_IS_NULL. An
                    // empty ETag or a length of 0 or less gives -1.
                    if (headObjectResult == null || headObjectResult.getObjectMetadata() == null) {
                        callback.onFailed(ERROR_CODE_OBJECT_RESULT_IS_NULL);
                    } else {
                        String eTag = headObjectResult.getETag();
                        try {
                            long contentLength = headObjectResult.getObjectMetadata().getContentLength();
                            if (TextUtils.isEmpty(eTag) || contentLength <= 0) {
                                callback.onFailed(-1);
                            } else {
                                // Double quotes are removed from the ETag, so a value stored with
                                // surrounding quotes around abc is reported as abc.
                                callback.onSuccess(eTag.replace("\"", ""), contentLength);
                            }
                        } catch (Exception e) {
                            LogUtil.d(TAG, "requestFileInfo: onSuccess, exception=" + e.getMessage());
                            callback.onFailed(-1);
                        }
                    }
                }
            }
        });
    }

    public interface RequestFileInfoCallback {
        void onSuccess(String eTag, long fileSize);
        void onFailed(int errorCode);
    }

    /**
     * Returns early when a client exists, so the configuration below applies only when a new
     * client is created.
     */
    private static void setUpClient(Context context) {
        if (client != null) {
            return;
        }
        XuanYuanClientConfiguration clientConfiguration = XuanYuanClientConfiguration.getDefaultConfiguration();
        clientConfiguration.setConnectionTimeout(1000 * 10);
        clientConfiguration.setDomainMode(true);
        clientConfiguration.setOpenSessionTicket(false);
        clientConfiguration.setSocketTimeout(86400);
        client = new XuanYuanClient("", "", context);
        // Overseas projects get END_POINT_OVERSEA and all others get END_POINT. The configuration
        // is attached after the endpoint is set.
        if (SystemPropertiesUtils.isOverSeasProject()) {
            client.setEndpoint(END_POINT_OVERSEA);
        } else {
            client.setEndpoint(END_POINT);
        }
        client.setConfiguration(clientConfiguration);
    }
}
