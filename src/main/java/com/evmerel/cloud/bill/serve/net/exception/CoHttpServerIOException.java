/*
 * Thrown by DataRequester.checkResponse for status 500–599; ErrorMapper maps it to 117.
 */
package com.evmerel.cloud.bill.serve.net.exception;

import java.io.IOException;

//http请求500系列异常
public class CoHttpServerIOException extends IOException {

    public CoHttpServerIOException(String detailMessage) {
        super(detailMessage);
    }
}
