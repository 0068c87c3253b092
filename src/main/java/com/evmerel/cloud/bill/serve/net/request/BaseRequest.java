/*
 * Holds the settings that DataRequester reads for one HTTP call: method code, URL, body, headers,
 * cookie, timeouts, the retry flag and the encryption and gzip flags. Subclasses supply the
 * response parser and the OkHttp request body. The constructor seeds the header map, so each
 * request starts with the crypto header, and gzip-enabled requests also carry Content-Encoding:
 * gzip.
 */
package com.evmerel.cloud.bill.serve.net.request;

import com.evmerel.cloud.bill.serve.net.RequestListener;
import com.evmerel.cloud.bill.serve.net.parser.ResponseParser;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

/**
 * 基础化请求
 *
 */
public abstract class BaseRequest {

    protected ResponseParser parser;

    /**
     * 读超时，默认10分钟
     */
    private long readTimeout = TIMEOUT_DEFAULT;
    /**
     * 600,000 ms; DataRequester compares both timeouts with this value to choose between its
     * shared client and a per-request client.
     */
    public static final long TIMEOUT_DEFAULT = 10 * 60 * 1000;
    /**
     * 连接超时，默认10分钟
     */
    private long connectTimeout = TIMEOUT_DEFAULT;
    /**
     * 请求参数
     */
    private Object body;
    private boolean gzipFlag = false;
    /**
     * Request Url
     */
    private String url;
    /**
     * 请求方式
     */
    private int method;
    /**
     * listener.
     */
    private RequestListener listener;
    /**
     * 是否取消
     */
    private volatile boolean cancelled = false;

    /**
     * 是否开启加密
     */
    private boolean encrypted;

    /**
     * Null only until the constructor runs addCryptoHeader; after that it is a map created inside
     * this class, and later headers are merged into it.
     */
    private Map<String, String> headers;
    private String cookie;

    private boolean gzipEnabled = false;

    private boolean retryOnFailure = true;

    public BaseRequest(int method, String url, Object body, boolean encrypted,
                       ResponseParser parser, boolean gzipEnabled, RequestListener listener) {
        this.method = method;
        this.encrypted = encrypted;
        this.listener = listener;
        this.url = url;
        this.body = body;
        this.parser = parser;
        this.gzipEnabled = gzipEnabled;
        // The gzip header map is created first and the crypto header is merged into it, so both
        // end up in the single map the request keeps.
        if (gzipEnabled) {
            addGzipHeader();
        }
        addCryptoHeader();
    }

    public abstract ResponseParser getParser();

    public abstract RequestBody buildBody() throws Exception;

    public Object getBody() {
        return body;
    }

    public String getUrl() {
        return url;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public String getCookie() {
        return cookie;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * The first call adopts the caller's map as storage; later calls copy entries in with putAll,
     * so a later value for the same key replaces the earlier one.
     */
    public void addHeaders(Map<String, String> headers) {
        if (this.headers != null) {
            this.headers.putAll(headers);
        } else {
            this.headers = headers;
        }
    }

    public int getMethod() {
        return method;
    }

    public long getReadTimeout() {
        return readTimeout;
    }

    public long getConnectTimeout() {
        return connectTimeout;
    }

    public boolean isGzipEnabled() {
        return gzipEnabled;
    }

    private void addGzipHeader() {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Encoding", "gzip");
        addHeaders(headers);
    }

    public boolean isRetryOnFailure() {
        return retryOnFailure;
    }

    public void setRetryOnFailure(boolean retryOnFailure) {
        this.retryOnFailure = retryOnFailure;
    }

    private void addCryptoHeader() {
        Map<String, String> headers = new HashMap<String, String>();
        // Added whatever the encrypted flag is.
        headers.put("Crypoto-Type", "1");
        addHeaders(headers);
    }
}
