package com.android.notes.cloud.okhttputil;

/**
 * An answer of the cloud notes server: code (0 is success), msg, the request type and its data.
 */
public class CloudRequestResultBean<T> {
    private int code;
    private String msg;
    private int type;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public int getType() {
        return type;
    }

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        return "CloudRequestResultBean{code=" + code + ", msg='" + msg + "', type=" + type + ", data=" + data + '}';
    }
}
