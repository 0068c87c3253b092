package com.vivo.penengine.engine.draw.formula.network;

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

public class RetryConnectInterceptor implements Interceptor{
    private static final String TAG = "RetryConnectInterceptor";

    private static final int MAX_RETRY = 3;

    private Response doRequest(Chain chain, Request request) throws IOException {
        return chain.proceed(request);
    }

    /**
     * Protocol errors, interruptions other than timeouts, certificate failures and unverified
     * peers are treated as permanent and are not retried.
     */
    private boolean isRecoverable(IOException e) {
        if (e instanceof ProtocolException) {
            return false;
        }
        if (e instanceof InterruptedIOException && !(e instanceof SocketTimeoutException)) {
            return false;
        }
        if (e instanceof SSLHandshakeException) {
            if (e.getCause() instanceof CertificateException) {
                return false;
            }
        }
        return !(e instanceof SSLPeerUnverifiedException);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        int retryCount = -1;
        boolean success = false;
        Request request = chain.request();
        Response response = null;
        // retryCount is incremented before each attempt, so it is 0 on the first one and 1 to 4 on
        // the retries, and the loop runs while it is at most 3. That gives up to 4 retries, or 5
        // requests in total. A successful response ends the loop without any further request.
        do{
            if (retryCount > 0){
                LogUtil.w(TAG, "do retry count:" + retryCount);
            }
            retryCount++;
            try {
                try {
                    // The previous response is closed before the next attempt so its body and
                    // connection are released.
                    if (response != null) {
                        response.close();
                    }
                } catch (Exception e) {
                    LogUtil.e(TAG, "error", e);
                }
                response = doRequest(chain, request);
             if(response.isSuccessful()){
                    success = true;
                }
            }catch(IOException e){
                if (!isRecoverable(e) || retryCount > MAX_RETRY) {
                    // A non-recoverable error, or one on the last attempt, reaches the caller and
                    // ends the retries.
                    throw e;
                }
            }
        }while (!success && retryCount<=MAX_RETRY);

        return response;
    }
}
