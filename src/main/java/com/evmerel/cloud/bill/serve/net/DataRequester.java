/*
 * Runs blocking HTTP GET and POST calls with OkHttp for BaseRequest objects and turns each
 * response into an object. execute2 chooses get2 or post2 from the request's method code. Both
 * build an OkHttp Request and pass it to doRequest. doRequest adds the headers and cookie, picks a
 * client, executes the call, checks the status with checkResponse, and then decodes the body with
 * the request's parser or as plain text. The lazily created singleton owns one shared client,
 * which serves every request that keeps the default timeouts and retry setting.
 */
package com.evmerel.cloud.bill.serve.net;

import android.text.TextUtils;

import com.evmerel.cloud.bill.serve.helper.BillLogger;
import com.evmerel.cloud.bill.serve.helper.UrlHelpers;
import com.evmerel.cloud.bill.serve.helper.VersionReporter;
import com.evmerel.cloud.bill.serve.net.exception.CoHttpClientIOException;
import com.evmerel.cloud.bill.serve.net.exception.CoHttpServerIOException;
import com.evmerel.cloud.bill.serve.net.parser.ResponseParser;
import com.evmerel.cloud.bill.serve.net.request.BaseRequest;
import com.vivo.seckeysdk.utils.SecurityKeyException;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * okhttp wrapper
 *
 */
public final class DataRequester {

    /**
     * Shared client for requests whose two timeouts equal BaseRequest.TIMEOUT_DEFAULT and that
     * keep retry enabled; doRequest builds a separate client for any other request.
     */
    private OkHttpClient client;
    private static volatile DataRequester instance;

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see only a fully
     * built instance, and the second check inside the lock stops two threads that both saw null
     * from creating two instances.
     */
    public static DataRequester getInstance() {
        if (instance == null) {
            synchronized (DataRequester.class) {
                if (instance == null) {
                    instance = new DataRequester();
                }
            }
        }
        return instance;
    }

    private DataRequester() {
        client = new OkHttpClient.Builder()
                .connectTimeout(BaseRequest.TIMEOUT_DEFAULT, TimeUnit.MILLISECONDS)
                .readTimeout(BaseRequest.TIMEOUT_DEFAULT, TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(true)
                .build();
    }

    /**
     * Returns null for a null request and for any method code other than 0 (GET) or 1 (POST);
     * exceptions from body building, the network or the status check propagate to the caller.
     */
    public Object execute2(BaseRequest baseRequest) throws Exception {
        Object result = null;
        if (baseRequest == null) {
            return result;
        }
        switch (baseRequest.getMethod()) {
            case 0: // GET
                result = get2(baseRequest);
                break;
            case 1: // POST
                result = post2(baseRequest);
                break;
            default:
                break;
        }
        return result;
    }

    private Object post2(BaseRequest request)throws Exception {
        Request.Builder builder = new Request.Builder()
                .url(request.getUrl())
                .post(request.buildBody());
        return doRequest(builder, request);
    }

    /**
     * Only a non-empty Map body becomes query parameters through UrlHelpers.appendParams; any
     * other body type is ignored, so a GET with a String body sends the bare URL.
     */
    private Object get2(BaseRequest request) throws IOException {
        String urlFinal = request.getUrl();
        Object param = request.getBody();
        if (param instanceof Map) {
            Map params = (Map) param;
            if (params != null && params.size() > 0) {
                urlFinal = UrlHelpers.appendParams(urlFinal, params);
            }
        }
        Request.Builder builder = new Request.Builder().url(urlFinal).get();
        return doRequest(builder, request);
    }

    private Object doRequest(Request.Builder requestBuilder, BaseRequest request) throws IOException {
        Object res = null;
        Response response = null;
        ResponseBody responseBody = null;
        try {
            // User-Agent is set first so that an entry with the same name in the request's header
            // map, applied next with header(), replaces it.
            requestBuilder.header("User-Agent", System.getProperty("http.agent"));
            Map<String, String> headers = request.getHeaders();
            if (request.getHeaders() != null && request.getHeaders().size() > 0) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    requestBuilder.header(entry.getKey(), entry.getValue());
                }
            }
            // The cookie is applied after the map, so it overrides any Cookie entry in the
            // headers.
            if (!TextUtils.isEmpty(request.getCookie())) {
                requestBuilder.header("Cookie", request.getCookie());
            }
            OkHttpClient okHttpClient = client;
            // A non-default timeout or disabled retry leads to a client built from scratch that
            // does not share the singleton's connection pool; for example, a read timeout of 30000
            // ms gives a client with a 30000 ms read timeout and the request's own connect
            // timeout.
            if (request.getReadTimeout() != BaseRequest.TIMEOUT_DEFAULT
                    || request.getConnectTimeout() != BaseRequest.TIMEOUT_DEFAULT
                    || !request.isRetryOnFailure()) {
                okHttpClient = new OkHttpClient.Builder()
                        .connectTimeout(request.getConnectTimeout(), TimeUnit.MILLISECONDS)
                        .readTimeout(request.getReadTimeout(), TimeUnit.MILLISECONDS)
                        .retryOnConnectionFailure(request.isRetryOnFailure())
                        .build();
            }

            // Blocking call: network failures reach the caller as IOException, such as
            // ConnectException or SocketTimeoutException, and the status check runs before any
            // body is read.
            response = okHttpClient.newCall(requestBuilder.build()).execute();
            checkResponse(request.getUrl(), response);
            responseBody = response.body();
            if (response != null && responseBody != null) {
                ResponseParser parser = request.getParser();
                if (parser != null) {
                    // A parser failure is logged and swallowed, so the method returns null instead
                    // of throwing; a SecurityKeyException is also reported with its message and
                    // error code.
                    try {
                        parser.setHeaders(response.headers());
                        res = parser.parse(responseBody.bytes());
                    } catch (Exception e) {
                        BillLogger.errorWithThrowable("CoDataRequester", "parse reponse exception", e);
                        if (e instanceof SecurityKeyException) {
                            VersionReporter.report("10065_10",
                                    2, 1, "10065_10_1",
                                    1, "Decrypt msg:" + e.getMessage() + " errorCode:" + ((SecurityKeyException) e).getErrorCode());
                        }
                    }
                } else {
                    // Without a parser, OkHttp's string() decodes the body with the charset from
                    // Content-Type, falling back to UTF-8.
                    res = responseBody.string();
                }
            }
            return res;
        } finally {
            // Closing in finally releases the connection even when checkResponse throws or parsing
            // fails.
            if (response != null) {
                response.close();
            }
            if (responseBody != null) {
                responseBody.close();
            }
        }
    }

    /**
     * check response
     *
     * @param url      请求url
     * @param response Http返回的Response对象
     * @throws CoHttpClientIOException
     * @throws CoHttpServerIOException
     */
    private void checkResponse(String url, Response response) throws CoHttpClientIOException, CoHttpServerIOException {
        // Only 4xx and 5xx throw: 404 gives CoHttpClientIOException and 503 gives
        // CoHttpServerIOException; 2xx passes, and any other code, such as 304, is only logged,
        // after which the caller still reads the body.
        if (response != null) {
            int code = response.code();
            if (code >= 200 && code < 300) {
            } else if (code >= 400 && code < 500) {
                throw new CoHttpClientIOException("response httpcode:" + code);
            } else if (code >= 500 && code < 600) {
                throw new CoHttpServerIOException("response httpcode:" + code);
            } else {
                BillLogger.warn("CoDataRequester", "response httpcode:" + code);
            }
        }
    }
}
