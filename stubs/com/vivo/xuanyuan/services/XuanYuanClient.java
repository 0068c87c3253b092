package com.vivo.xuanyuan.services;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.vivo.xuanyuan.exception.XuanYuanError;
import com.vivo.xuanyuan.services.handler.GetObjectResponseHandler;
import com.vivo.xuanyuan.services.handler.HeadObjectResponseHandler;
import com.vivo.xuanyuan.services.request.GetObjectRequest;
import com.vivo.xuanyuan.services.request.HeadObjectRequest;

/**
 * Stand-in for the vendor object-storage SDK's client (the store the pen engine downloads its
 * beautify fonts from). An ordinary phone reaches no such store, so every request fails on the main
 * thread with a "no service" error, as an unreachable endpoint would; nothing is downloaded.
 */
public class XuanYuanClient {
    public static final int ERROR_NO_SERVICE = -10000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String endpoint;
    private XuanYuanClientConfiguration configuration;

    public XuanYuanClient(String accessKey, String secretKey, Context context) {
        com.vivo.xuanyuan.services.ssl.HttpsUtil.init(context);
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public void setConfiguration(XuanYuanClientConfiguration configuration) {
        this.configuration = configuration;
    }

    public void cancel(Context context) {
        mainHandler.removeCallbacksAndMessages(null);
    }

    public void getObject(GetObjectRequest request, final GetObjectResponseHandler handler) {
        mainHandler.post(() -> {
            if (request.isAborted()) {
                handler.onTaskCancel();
                return;
            }
            handler.onTaskFailure(0, new XuanYuanError(ERROR_NO_SERVICE, "no object storage service"), null,
                    null, handler.getFile());
            handler.onTaskFinish();
        });
    }

    public void headObject(HeadObjectRequest request, final HeadObjectResponseHandler handler) {
        mainHandler.post(() -> handler.onFailure(0, new XuanYuanError(ERROR_NO_SERVICE, "no object storage service"),
                null, null, null));
    }
}
