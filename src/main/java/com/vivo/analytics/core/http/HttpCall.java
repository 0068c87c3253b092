/*
 * Performs one blocking GET or POST over HttpURLConnection and turns the outcome into an
 * HttpResponse or a thrown HttpException. execute checks connectivity and network type, encodes a
 * POST body with encodeBody, appends the query string, and builds the connection through
 * buildConnection and openConnection. It then copies the headers, sends through sendRequest,
 * flattens the response headers and reads the body through a DisconnectingInputStream into
 * readFully, which uses a pooled buffer. Failures are reported through RequestTracker before being
 * wrapped. The connection is disconnected either in execute's finally block or when the response
 * stream closes, depending on streamOpened.
 */
package com.vivo.analytics.core.http;

import android.os.SystemClock;
import android.text.TextUtils;

import com.vivo.analytics.core.exception.HttpException;
import com.vivo.analytics.core.log.AnalyticsLog;
import com.vivo.analytics.core.monitor.request.RequestTracker;
import com.vivo.analytics.core.traffic.TrafficStats;
import com.vivo.security.JVQException;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * Holds one request configuration with its network state, TLS settings and tracking flag, all
 * given at construction; execute reads them and never reassigns them.
 */
final class HttpCall {

    private static final String TAG = "HttpCallImpl";
    /**
     * Used by shouldReadBody, where any code below 100 is treated as carrying a body.
     */
    private static final int MIN_STATUS_CODE = 100;
    /**
     * Fallback charset when the Content-Type header has no charset parameter.
     */
    private static final String DEFAULT_CHARSET = "ISO-8859-1";
    /**
     * 2 * 1024 * 1024 = 2,097,152 bytes; a larger octet-stream body is only reported through
     * onBodyTooLarge and is still encoded and sent.
     */
    private static final long MAX_BODY_SIZE = 2 * 1024 * 1024L;
    /**
     * Static, so every HttpCall shares this pool for read buffers and response accumulation.
     */
    private static final PooledByteArrayStream.ByteArrayPool BUFFER_POOL =
            new PooledByteArrayStream.ByteArrayPool(8 * 1024);
    /**
     * Both TLS settings are optional and are applied only to https URLs; null leaves the
     * connection's platform default.
     */
    private final SSLSocketFactory sslSocketFactory;
    private final HostnameVerifier hostnameVerifier;
    private RequestConfig request;
    private NetworkState networkState;
    /**
     * Passed to every RequestTracker.create call so reports can be switched off.
     */
    private boolean trackEnabled;

    HttpCall(RequestConfig request, NetworkState networkState, SSLSocketFactory sslSocketFactory,
             HostnameVerifier hostnameVerifier, boolean trackEnabled) {
        this.request = request;
        this.networkState = networkState;
        this.sslSocketFactory = sslSocketFactory;
        this.hostnameVerifier = hostnameVerifier;
        this.trackEnabled = trackEnabled;
    }

    /**
     * Requires a non-null request; a null networkState skips both network checks and the encoding
     * steps, and yields network id -1.
     */
    public HttpResponse execute() throws HttpException {

        // 判断网络
        if (networkState != null && !networkState.isConnected()) {
            throw HttpException.noNetwork(request.getUrl());
        }

        int networkId = networkState != null ? networkState.getNetworkType() : -1;

        // Requests flagged to ignore the network type skip the type match entirely.
        if (!request.isIgnoreNetType() && networkState != null &&
                !networkState.matchNetType(request.getNetType(), networkId)) {
            throw HttpException.noMatchNetType(request.getUrl());
        }

        // Wall-clock start is passed to the tracker, while the monotonic elapsedRealtime start is
        // used for every reported duration.
        long startTime = System.currentTimeMillis();
        long startRealtime = SystemClock.elapsedRealtime();

        // Created before the try block so each catch branch can report through it.
        RequestTracker.Report tracker = RequestTracker.create(request, trackEnabled);

        byte[] bytes = null;
        HttpURLConnection connection = null;
        // 响应流接管连接后，由流在关闭时断开连接
        boolean streamOpened = false;
        // Stays -1 until the server answers; the IOException handler uses this to tell an HTTP
        // status failure from a transport failure.
        int responseCode = -1;
        try {
            // 对请求的内容进行加密和压缩
            if (request.getMethod() == 1) {
                byte[] body = request.getBody();
                bytes = encodeBody(request, body);
                // A non-null body that encodes to null is rejected with an encoded length of 0.
                if (body != null && bytes == null) {
                    throw HttpException.encryptBodyLengthFailed(request.getUrl(), body.length, 0);
                }

                if (bytes != null) {
                    // Carries the encoded size, e.g. a 500-byte body compressed to 120 and
                    // encrypted to 136 gives "len" = "136"; set before the header loop so it is
                    // copied onto the connection.
                    request.addHeader("len", String.valueOf(bytes.length));
                }
            }

            // 拼接请求参数
            String str = request.getUrl();
            {
                String queries = request.getQueries();
                if (!TextUtils.isEmpty(queries)) {
                    char concatSymbol = str.contains("?") ? '&' : '?';
                    str = str + concatSymbol + queries;
                }
            }

            URL url = new URL(str);
            connection = buildConnection(url, request);

            String ip = "";
            // The host is resolved separately only in verbose mode, for the debug line; a failed
            // lookup leaves ip empty.
            if (AnalyticsLog.isVerbose()) {
                InetAddress inetAddress = null;
                try {
                    inetAddress = InetAddress.getByName(url.getHost());
                } catch (Exception e) {
                    // ignore
                }
                if (inetAddress != null) {
                    ip = inetAddress.getHostAddress();
                }
            }

            if (AnalyticsLog.DEBUG) {
                AnalyticsLog.debug(TAG, "request url: " + str + ", ip: " + ip + ", sequence: " + request.getSequence());
            }

            // 请求头
            Map<String, String> requestHeaders = request.getHeaders();
            // Headers must be set before sendRequest, because request properties can no longer be
            // changed once the connection is connected.
            for (Map.Entry<String, String> entry : requestHeaders.entrySet()) {
                String key = entry.getKey();
                String val = entry.getValue();
                connection.setRequestProperty(key, val);
                if (AnalyticsLog.DEBUG) {
                    AnalyticsLog.debug(TAG, "request header: " + key + "->" + val);
                }
            }

            sendRequest(connection, request, bytes);
            responseCode = connection.getResponseCode();
            //请求异常
            if (responseCode == -1) {
                // This IOException reaches the catch with responseCode -1, so it becomes
                // requestHttpFailed.
                throw new IOException("Could not retrieve response code from HttpUrlConnection.");
            }

            Map<String, String> responseHeaders = flattenHeaders(connection.getHeaderFields());
            boolean hasResponseBody = shouldReadBody(request.getMethod(), responseCode);
            // Bodiless responses return an empty body and response length 0; streamOpened stays
            // false, so finally disconnects.
            if (!hasResponseBody) {
                return HttpResponse.create(responseCode, "", responseHeaders,
                        networkId, bytes != null ? bytes.length : 0, 0);
            }
            // Set before readFully so finally leaves the connection alone; readFully closes the
            // stream, whose close disconnects.
            streamOpened = true;
            // getContentLength may be -1 when the server sends no length; it is passed as the
            // limit to the pooled stream.
            byte[] responseBodyBytes = readFully(new DisconnectingInputStream(connection),
                    connection.getContentLength());

            String responseBody;
            if (responseBodyBytes != null) {
                try {
                    responseBody = new String(responseBodyBytes, getCharset(responseHeaders));
                } catch (UnsupportedEncodingException e) {
                    // An unknown charset name from the header falls back to the platform default
                    // instead of failing the call.
                    responseBody = new String(responseBodyBytes, Charset.defaultCharset());
                }
            } else {
                responseBody = "";
            }

            if (AnalyticsLog.DEBUG) {
                AnalyticsLog.debug(TAG, "http response: " + responseBody);
            }

            int bodyLength = 0;
            int contentLength;
            if (bytes != null) {
                bodyLength = bytes.length; // 请求的body长度
            }
            contentLength = responseBodyBytes.length; // 响应的body长度

            HttpResponse response = HttpResponse.create(responseCode, responseBody,
                    responseHeaders, networkId, bodyLength, contentLength);

            // A non-success response is only reported, and only when the request has a track id;
            // it is still returned, not thrown.
            if (!TextUtils.isEmpty(request.getTrackId())) {
                if (response == null || !response.isSuccess()) {
                    tracker.onResponseFailed(networkId, responseCode, responseBody).report();
                }
            }

            // 处理性能统计，如果之前步骤异常的话，就不可能执行到这里
            if (TextUtils.isEmpty(responseBody)) {
                return response;
            }

            // 统计流量
            TrafficStats stats = request.getTrafficStats();
            if (stats == null) {
                return response;
            }

            // 忽略网络类型限制的请求不统计流量
            if (request.isIgnoreNetType()) {
                return response;
            }

            // 如果是wifi，不用统计流量
            if (networkState != null && networkState.getNetworkType() == 1) {
                return response;
            }

            // Counts the encoded request body length, not the response size; a GET counts 0, and
            // the result is only logged.
            boolean mapCountResult = stats.count(request.getTrafficKey(), request.getTrafficType(),
                    bytes != null ? bytes.length : 0, request.getTrafficTag());
            if (AnalyticsLog.DEBUG) {
                AnalyticsLog.debug(TAG, "traffic stats count of result: " + mapCountResult);
            }
            return response;
        } catch (HttpException e) {
            throw e;
        } catch (IOException e) {
            long duration = SystemClock.elapsedRealtime() - startRealtime;
            // E.g. a 500 status with a failing read gives errorHttpCode; no status (-1), or a 2xx
            // followed by a read failure, gives requestHttpFailed.
            if (!isSuccessCode(responseCode) && responseCode != -1) {
                // Http状态异常
                tracker.onHttpError(networkId, responseCode, e, startTime, duration).report();
                throw HttpException.errorHttpCode(request.getUrl(), responseCode, duration, e);
            } else {
                // 请求异常
                tracker.onRequestError(networkId, e, startTime, duration).report();
                throw HttpException.requestHttpFailed(request.getUrl(), duration, e);
            }
        } catch (AssertionError | InternalError error) {
            long duration = SystemClock.elapsedRealtime() - startRealtime;
            tracker.onRequestError(networkId, error, startTime, duration).report();
            throw HttpException.requestHttpThrowError(request.getUrl(), duration, error);
        } catch (Throwable throwable) {
            long duration = SystemClock.elapsedRealtime() - startRealtime;
            tracker.onRequestError(networkId, throwable, startTime, duration).report();
            throw HttpException.requestHttpThrowError(request.getUrl(), duration, throwable);
        } finally {
            // 响应流未接管连接时在这里断开连接，其余情况在流关闭时就断开了
            if (!streamOpened && connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * 加密请求body. 目前是二进制格式时才需要压缩和加密, 并且需要加密和需要压缩才压缩加密，其他情况不变
     */
    private byte[] encodeBody(RequestConfig request, byte[] body) throws HttpException {
        String contentType = request.getContentType();
        if (body != null) {
            if (AnalyticsLog.DEBUG) {
                AnalyticsLog.debug(TAG, "origin size: " + body.length);
            }

            RequestTracker.Report tracker = RequestTracker.create(request, trackEnabled);
            if ("application/octet-stream".equals(contentType)) {
                // 只有为二进制的时候才需要做加密和压缩
                long start = 0L;
                // length holds the size before encryption, so the check after encrypting compares
                // against the compressed size.
                int length = -1;
                final long bodyLength = body.length;
                if (bodyLength > MAX_BODY_SIZE) {
                    tracker.onBodyTooLarge(bodyLength).report();
                }
                if (request.isCompress() && networkState != null) {
                    if (AnalyticsLog.DEBUG) {
                        start = SystemClock.elapsedRealtime();
                    }
                    try {
                        // 压缩
                        body = networkState.compress(body);
                    } catch (IOException e) {
                        tracker.onBodyError(e).report();
                        throw HttpException.compressBodyFailed(request.getUrl(), e);
                    }
                    if (AnalyticsLog.DEBUG) {
                        length = body != null ? body.length : -1;
                        AnalyticsLog.debug(TAG, "compress size: " + length + ", use: "
                                + (SystemClock.elapsedRealtime() - start) + " ms");
                    }
                }
                // 接口加密
                if (request.isEncrypt() && networkState != null) {
                    length = body != null ? body.length : 0;
                    if (AnalyticsLog.DEBUG) {
                        start = SystemClock.elapsedRealtime();
                    }
                    try {
                        body = networkState.encrypt(body);
                    } catch (JVQException e) {
                        tracker.onBodyError(e).report();
                        throw HttpException.encryptBodyFailed(request.getUrl(), e);
                    }

                    final int encryptLength = body == null ? 0 : body.length;
                    // && binds tighter than ||, e.g. 120 bytes in and 100 out fails, and 120 in
                    // with null out (0) fails, but 0 in with 0 out passes.
                    if (length > 0 && encryptLength <= 0 || encryptLength < length) {
                        tracker.onEncryptLengthError(length, encryptLength).report();
                        throw HttpException.encryptBodyLengthFailed(request.getUrl(), length, encryptLength);
                    }
                    if (AnalyticsLog.DEBUG) {
                        length = body != null ? body.length : -1;
                        AnalyticsLog.debug(TAG, "encrypt size: " + length + ", use: "
                                + (SystemClock.elapsedRealtime() - start) + " ms");
                    }
                }
            }
        }
        return body;
    }

    /**
     * 返回真实的IO流，或者错误流
     */
    private static InputStream getResponseStream(HttpURLConnection connection) {
        // getInputStream throws for error statuses such as 404, so the error stream is read
        // instead; if that is also null an empty stream gives an empty body.
        InputStream in;
        try {
            in = connection.getInputStream();
        } catch (IOException e) {
            in = connection.getErrorStream();
        }
        if (in == null) {
            in = new ByteArrayInputStream(new byte[0]);
        }
        return in;
    }

    /**
     * 读取输入流的全部内容, 读完后关闭输入流
     */
    private byte[] readFully(InputStream in, int limit) throws IOException {
        // Collects into a pooled stream sized by limit; the returned array is taken before close
        // releases the pooled storage in finally.
        PooledByteArrayStream bytes = new PooledByteArrayStream(BUFFER_POOL, limit);
        byte[] buffer = null;
        try {
            buffer = BUFFER_POOL.acquire(1024);

            int count;
            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }

            return bytes.toByteArray();
        } finally {
            try {
                if (in != null) {
                    // Closing a DisconnectingInputStream here also disconnects the connection,
                    // which execute relies on once streamOpened is true.
                    in.close();
                }
            } catch (IOException e) {
                AnalyticsLog.error(TAG, "Error occurred when closing InputStream");
            }
            // The read buffer goes back to the shared pool even when reading fails.
            BUFFER_POOL.release(buffer);
            bytes.close();
        }
    }


    /**
     * Timeouts are read as longs and narrowed to int for HttpURLConnection; caching is off so
     * every call reaches the server.
     */
    private HttpURLConnection buildConnection(URL url, RequestConfig request)
            throws IOException {
        HttpURLConnection connection = openConnection(url);

        // 连接超时
        connection.setConnectTimeout((int) request.getConnectTimeout());

        // 读数据超时
        connection.setReadTimeout((int) request.getReadTimeout());

        connection.setUseCaches(false);
        connection.setDoInput(true); // use caller-provided custom SslSocketFactory, if any, for HTTPS
        // An https URL opens an HttpsURLConnection, which makes the casts below valid.
        if ("https".equals(url.getProtocol())) {
            if (sslSocketFactory != null) {
                ((HttpsURLConnection) connection).setSSLSocketFactory(sslSocketFactory);
            }
            if (hostnameVerifier != null) {
                ((HttpsURLConnection) connection).setHostnameVerifier(hostnameVerifier);
            }
        }

        return connection;
    }


    /**
     * 打开一个链接
     */
    protected HttpURLConnection openConnection(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();

        connection.setInstanceFollowRedirects(HttpURLConnection.getFollowRedirects());

        return connection;
    }

    /**
     * 发送请求
     */
    void sendRequest(HttpURLConnection connection,
                     RequestConfig request, byte[] body) throws IOException {
        // Code 0 is GET and 1 is POST; a POST whose encoded body is null sends no body and no
        // Content-Type.
        switch (request.getMethod()) {
            case 0:
                connection.setRequestMethod("GET");
                break;
            case 1: {
                connection.setRequestMethod("POST");
                writeBodyIfPresent(connection, request, body);
                break;
            }
            default: {
                throw new IllegalStateException("Unknown method type.");
            }
        }
    }


    private void writeBodyIfPresent(HttpURLConnection connection,
                                    RequestConfig request, byte[] body) throws IOException {
        if (body != null) {
            writeBody(connection, request, body);
        }
    }

    private void writeBody(HttpURLConnection connection, RequestConfig request,
                           byte[] body) throws IOException {
        // Output must be enabled before getOutputStream; the request's content type is used only
        // when the header loop did not already set Content-Type.
        connection.setDoOutput(true);
        if (!connection.getRequestProperties().containsKey("Content-Type")) {
            String contentType = request.getContentType();
            connection.setRequestProperty("Content-Type", contentType);
        }
        DataOutputStream out = new DataOutputStream(connection.getOutputStream());
        out.write(body);
        // Closing the stream flushes the body to the connection before execute asks for the
        // response code.
        out.close();
    }

    // 每个响应头只保留最后一个值，跳过没有名字的状态行
    static Map<String, String> flattenHeaders(Map<String, List<String>> headers) {
        // The map is a case-sensitive HashMap, so getCharsetOrDefault finds the charset only when
        // the server's header name is exactly "Content-Type".
        Map<String, String> flattenedHeaders = new HashMap<>(headers.size());
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            if (entry.getKey() == null) {
                continue;
            }
            for (String value : entry.getValue()) {
                flattenedHeaders.put(entry.getKey(), value);
            }
        }
        return flattenedHeaders;
    }

    /**
     * Uses ISO-8859-1 when no charset is given.
     */
    public static String getCharset(Map<String, String> headers) {
        return getCharsetOrDefault(headers, DEFAULT_CHARSET);
    }

    /**
     * E.g. "text/html; charset=UTF-8" splits into "text/html" and " charset=UTF-8", which is
     * trimmed and split into charset and UTF-8, returning "UTF-8"; index 1 starts after the media
     * type, and the match on "charset" is case-sensitive.
     */
    public static String getCharsetOrDefault(Map<String, String> headers, String defaultCharset) {
        String headerValue = (String) headers.get("Content-Type");
        if (headerValue != null) {
            String[] parts = headerValue.split(";", 0);
            int count = parts.length;

            for (int i = 1; i < count; ++i) {
                String entry = parts[i];
                String[] pair = entry.trim().split("=", 0);
                if (pair.length == 2 && pair[0].equals("charset")) {
                    return pair[1];
                }
            }
        }
        return defaultCharset;
    }

    private static boolean isSuccessCode(int statusCode) {
        // Only 2xx counts; execute uses this to pick the HTTP-error branch.
        return statusCode >= 200 && statusCode < 300;
    }

    private static boolean shouldReadBody(int method, int responseCode) {
        /*
         * 1xx、204、304 响应没有body，不能读取
         */
        return MIN_STATUS_CODE > responseCode || responseCode >= 200
                && responseCode != 204 && responseCode != 304;
    }

    /**
     * Ties the connection's lifetime to the response stream, so whoever closes the stream also
     * releases the connection.
     */
    static class DisconnectingInputStream extends FilterInputStream {
        private final HttpURLConnection connection;

        DisconnectingInputStream(HttpURLConnection connection) {
            // getResponseStream is static because it runs inside the super call, before this
            // instance exists.
            super(getResponseStream(connection));
            this.connection = connection;
        }

        @Override
        public void close() throws IOException {
            // The finally block disconnects even when closing the wrapped stream throws.
            try {
                super.close();
            } finally {
                this.connection.disconnect();
            }
        }
    }

}
