/*
 * Holds an int code, a msg string and a list of strings; setCode unboxes its Integer argument, so
 * null throws NullPointerException, and getData returns the stored list itself.
 */
package com.android.notes.cloudsync.data;

import java.util.List;

public class DeviceStatusBean {
    private int code;

    private String msg;

    private List<String> data;

    public int getCode() {
        return code;
    }

    public List<String> getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public void setData(List<String> data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
