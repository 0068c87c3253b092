package com.vivo.dcs.sdk.model;

/**
 * Stand-in for the data service SDK's response base: a result code and its message.
 */
public class BaseResponse {
    protected int code;
    protected String errorMsg;
}
