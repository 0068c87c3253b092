package com.vivo.penengine.engine.draw.smart.formula.network;

import com.vivo.penengine.common.util.LogUtil;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.security.cert.CertificateException;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

// 连接超时重试拦截
public class RetryConnectInterceptor implements Interceptor {
    private static final String TAG = "RetryConnectInterceptor";
    private static final int MAX_RETRY = 3;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = null;
        Request request = chain.request();

        // A null exception means the server answered without success. isRecoverable treats null as
        // retryable, so failed responses keep being retried.
        IOException exception;
        int retryCount = -1;
        // retryCount is 0 on the first attempt and runs 1 to 4 on the retries, so besides the first
        // attempt up to four retries are made, five requests in all. The last failed response is
        // returned.
        do {
            if (retryCount > 0) LogUtil.w(TAG, "do retry count:" + retryCount);
            retryCount++;
            try {
                // 首先要回收之前未成功的response，否则会出现leak错误
                if (response != null) response.close();
            } catch (Exception e) {
                LogUtil.e(TAG, "error", e);
            }
            try {
                response = doRequest(chain, request);
                if (response.isSuccessful()) return response;
                exception = null;
            } catch (IOException e) {
                exception = e;
            }
            // Protocol, certificate, peer-verification and non-timeout interruption errors end the
            // retries at once, and any error on the last attempt reaches the caller.
            if (!isRecoverable(exception) || (exception != null && retryCount > MAX_RETRY)) throw exception;
        } while (retryCount <= MAX_RETRY);
        return response;
    }

    private Response doRequest(Chain chain, Request request) throws IOException {
        return chain.proceed(request);
    }

    private boolean isRecoverable(IOException e) {
        if (e instanceof ProtocolException) return false;
        if (e instanceof InterruptedIOException) return e instanceof SocketTimeoutException;
        if (e instanceof SSLHandshakeException && e.getCause() instanceof CertificateException) return false;
        if (e instanceof SSLPeerUnverifiedException) return false;
        return true;
    }
}
