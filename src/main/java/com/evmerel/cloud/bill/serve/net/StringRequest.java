/*
 * Builds a POST request whose String body is encrypted through
 * SecurityKeyProvider.aesEncryptByFixed and optionally gzipped. It also supplies a default parser
 * that decodes the response bytes, decrypting them first when the request is marked encrypted. The
 * constructor fixes the method to 1 (POST), turns encryption on and leaves the parser null, so
 * getParser falls back to the built-in decoder.
 */
package com.evmerel.cloud.bill.serve.net;

import android.text.TextUtils;

import com.evmerel.cloud.bill.serve.helper.BillLogger;
import com.evmerel.cloud.bill.serve.helper.GzipCompressor;
import com.evmerel.cloud.bill.serve.helper.SecurityKeyProvider;
import com.evmerel.cloud.bill.serve.helper.UrlHelpers;
import com.evmerel.cloud.bill.serve.helper.VersionReporter;
import com.evmerel.cloud.bill.serve.net.parser.ResponseParser;
import com.evmerel.cloud.bill.serve.net.request.BaseRequest;
import com.vivo.seckeysdk.utils.SecurityKeyException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 字符串POST请求，请求与响应报文均加密
 *
 */
public class StringRequest extends BaseRequest {

    public StringRequest(String url, String postMsg, boolean gzipEnabled, RequestListener requestListener) {
        super(1, url, postMsg, true, null, gzipEnabled, requestListener);
    }

    @Override
    public ResponseParser getParser() {
        // A new anonymous parser is created on each call while no parser is set; DataRequester
        // calls getParser once per request, so the headers it stores belong to that response.
        if (parser == null) {
            return new ResponseParser() {
                @Override
                public Object parse(byte[] data) throws Exception {
                    return decode(data);
                }

                public String decode(byte[] data) throws Exception {
                    String charSet = "utf-8";
                    // getHeaders here resolves to the parser's own method, which returns the
                    // response headers set by DataRequester rather than the request's header map;
                    // the charset falls back to utf-8.
                    if (getHeaders() != null) {
                        charSet = UrlHelpers.getCharset(getHeaders(), charSet);
                    }
                    // Missing or empty data skips decryption, and empty data yields an empty
                    // string.
                    if (isEncrypted() && data != null && data.length > 0) {
                        byte[] decrypt = SecurityKeyProvider.getInstance().aesDecryptByFixed(data);
                        return new String(decrypt, charSet);
                    }
                    return new String(data, charSet);
                }
            };
        } else {
            return parser;
        }
    }

    @Override
    public RequestBody buildBody() throws Exception {
        RequestBody requestBody = null;
        // 仅POST请求携带请求体
        if (1 == getMethod()) {
            String body = (String) getBody();
            if (!TextUtils.isEmpty(body)) {
                // getBytes() encodes with the platform default charset.
                byte[] postBytes = body.getBytes();
                // encryptPending stays true only while encryption is required and has not yet
                // succeeded. An encryption failure is therefore rethrown, while a gzip failure
                // after successful encryption, or with encryption off, is only logged and the
                // uncompressed bytes are sent.
                boolean encryptPending = isEncrypted();
                try {
                    if (isEncrypted()) {
                        //加密请求报文
                        postBytes = SecurityKeyProvider.getInstance().aesEncryptByFixed(postBytes);
                        encryptPending = false;
                    }
                    // Compression runs on the already encrypted bytes, so the receiver has to
                    // decompress before it decrypts.
                    if (isGzipEnabled()) {
                        postBytes = GzipCompressor.gzip(postBytes);
                    }
                } catch (Throwable e) {
                    BillLogger.error("BBKSyncStringRequest", "encrypt request failed");
                    if (e instanceof SecurityKeyException) {
                        VersionReporter.report("10065_10",
                                2, 1, "10065_10_1",
                                1, "Encrypt msg:" + e.getMessage() + " errorCode:" + ((SecurityKeyException) e).getErrorCode());
                    }
                    if (encryptPending) {
                        if (e instanceof Exception) {
                            throw (Exception) e;
                        }
                        throw new Exception(e);
                    }
                }
                MediaType mediaType = MediaType.parse("application/json");
                requestBody = RequestBody.create(mediaType, postBytes);
            }
        }
        return requestBody;
    }
}
