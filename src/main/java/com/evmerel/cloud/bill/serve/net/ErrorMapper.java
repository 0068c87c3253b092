/*
 * Maps an exception from the networking code to an integer error code by testing exception types
 * in a fixed order, with 121 for anything that matches none of them.
 */
package com.evmerel.cloud.bill.serve.net;

import com.evmerel.cloud.bill.serve.net.exception.CoHttpClientIOException;
import com.evmerel.cloud.bill.serve.net.exception.CoHttpServerIOException;

import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * 将网络异常映射为错误码
 */
public class ErrorMapper {

    /**
     * ConnectException is a subclass of SocketException, so it must be tested before the
     * SocketException branch or it would map to 120 instead of 118; an UnknownHostException
     * matches no branch and gives 121.
     */
    public static int toErrorCode(Exception exception) {
        int errorCode;
        if (exception instanceof CoHttpClientIOException) {
            errorCode = 116;
        } else if (exception instanceof CoHttpServerIOException) {
            errorCode = 117;
        } else if (exception instanceof ConnectException) {
            errorCode = 118;
        } else if (exception instanceof SocketTimeoutException ||
                   exception instanceof ConnectTimeoutException) {
            errorCode = 119;
        } else if (exception instanceof MalformedURLException) {
            errorCode = 116;
        } else if (exception instanceof SocketException) {
            errorCode = 120;
        } else{
            errorCode = 121;
        }
        return errorCode;
    }
}
