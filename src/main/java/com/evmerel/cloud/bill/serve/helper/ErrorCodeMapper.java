/*
 * Translates return codes into local error codes through one fixed switch.
 */
package com.evmerel.cloud.bill.serve.helper;

public class ErrorCodeMapper {

    // 将返回码映射为本地错误码，未列出的返回码原样返回
    public static int mapErrorCode(int errorCode) {
        // For example 7000 becomes 108 and 200 becomes -1, while 404 is not listed and comes back
        // as 404.
        switch (errorCode) {
            case 200:
                return -1;

            case 510:
                return 112;

            case 400:
                return 111;

            case 517:
                return 114;

            case 518:
                return 113;

            case 7005:
                return 110;

            case 7002:
                return 109;

            case 7000:
                return 108;

            case 515:
                return 115;

            default:
                return errorCode;
        }
    }
}
