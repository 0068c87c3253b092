/*
 * Thrown by DataRequester.checkResponse for status 400–499; ErrorMapper maps it to 116.
 */
package com.evmerel.cloud.bill.serve.net.exception;

import java.io.IOException;

//http请求400系列异常
public class CoHttpClientIOException extends IOException {

    public CoHttpClientIOException(String detailMessage) {
        super(detailMessage);
    }
}
