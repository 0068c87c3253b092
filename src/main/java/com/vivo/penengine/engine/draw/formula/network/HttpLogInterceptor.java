/*
 * An OkHttp interceptor that copies the request body into a string, forwards the request while
 * timing the call, and copies the response body into a second string when the response is small.
 * Both copies use the charset from the body's content type, and UTF-8 when there is none.
 */
package com.vivo.penengine.engine.draw.formula.network;

import com.vivo.penengine.common.util.LogUtil;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.charset.UnsupportedCharsetException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

public class HttpLogInterceptor implements Interceptor {
    private static final String TAG = "HttpLogInterceptor";
    private final Charset UTF8 = StandardCharsets.UTF_8;
    public static final boolean DEBUG = false;
    private String body;
    private String rBody;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        RequestBody requestBody = request.body();
        if (requestBody != null) {
            // writeTo drains the whole request body into this buffer so it can be decoded. The
            // request itself is then passed on unchanged.
            try (Buffer buffer = new Buffer()) {
                requestBody.writeTo(buffer);
                Charset charset = UTF8;
                MediaType contentType = requestBody.contentType();
                if (contentType != null) {
                    // charset(UTF8) returns the type's own charset parameter, or UTF-8 when the
                    // header names none.
                    charset = contentType.charset(UTF8);
                }
                body = buffer.readString(charset);
            }
        }
        long startTime = System.nanoTime();
        Response response = chain.proceed(request);
        long ms = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startTime);
        ResponseBody responseBody = response.body();
        // contentLength is -1 when the length is unknown, so such bodies pass this check as well
        // as bodies up to 3 * 1024 = 3072 bytes.
        if (responseBody != null && responseBody.contentLength() < 3 * 1024) {
            BufferedSource source = responseBody.source();
            try {
                // Asking for Long.MAX_VALUE bytes buffers the whole body, or as much as exists
                // before the end of the stream.
                source.request(Long.MAX_VALUE);
            } catch (Exception e) {
                LogUtil.e(TAG, "Error reading response body");
                return response;
            }
            try (Buffer buffer = source.buffer()) {
                Charset charset = UTF8;
                MediaType contentType = responseBody.contentType();
                if (contentType != null) {
                    try {
                        charset = contentType.charset(UTF8);
                    } catch (UnsupportedCharsetException e) {
                        // On an unknown charset name, charset keeps its UTF-8 default.
                        LogUtil.e(TAG, "error :", e);
                    }
                }
                // Reading from a clone leaves the bytes in the source's buffer, so whoever
                // receives the response can still read the full body.
                try (Buffer clone = buffer.clone()) {
                    rBody = clone.readString(charset);
                }
            }
        }
        return response;
    }

}
