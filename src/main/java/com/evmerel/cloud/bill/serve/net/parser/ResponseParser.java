/*
 * Base for response decoders: DataRequester stores the response headers through setHeaders before
 * it calls parse with the raw body bytes, so parse can read them.
 */
package com.evmerel.cloud.bill.serve.net.parser;

import okhttp3.Headers;

/**
 * ResponseParser
 *
 */
public abstract class ResponseParser {

    private Headers headers;

    public void setHeaders(Headers headers) {
        this.headers = headers;
    }

    public Headers getHeaders() {
        return headers;
    }

    public abstract Object parse(byte[] data) throws Exception;
}
