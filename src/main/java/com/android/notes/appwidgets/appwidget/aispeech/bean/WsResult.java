/*
 * An immutable base result holding action, code, type, desc, sid, a finished flag and vadCode, all
 * final and set once in the constructor. The six-argument constructor delegates to the
 * seven-argument one with vadCode 0. WsLasrResult extends this class to add a payload.
 */
package com.android.notes.appwidgets.appwidget.aispeech.bean;

import java.io.Serializable;

public class WsResult implements Serializable {

    private final String action;
    private final int code;
    private final String type;
    private final String desc;
    private final String sid;
    private final boolean finish;
    //vad断句标志
    private final int vadCode;


    public WsResult(String action, int code, String type, String desc, String sid,
            boolean isFinished) {
        this(action, code, type, desc, sid, isFinished, 0);
    }

    public WsResult(String action, int code, String type, String desc, String sid,
            boolean isFinished, int vadCode) {

        this.action = action;
        this.code = code;
        this.type = type;
        this.desc = desc;
        this.sid = sid;
        // Stored as finish and exposed through isfinish().
        this.finish = isFinished;
        this.vadCode = vadCode;
    }

    public String getAction() {
        return action;
    }

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public String getSid() {
        return sid;
    }

    public String getType() {
        return type;
    }

    public int getVadCode() {
        return vadCode;
    }

    public boolean isfinish() {
        return finish;
    }

    @Override
    public String toString() {
        return "WsResult {" +
                "action = '" + action +
                "', code = " + code +
                ", type = '" + type +
                "', desc = '" + desc +
                "', sid = '" + sid +
                "', finish = " + finish +
                ", vadCode = " + vadCode +
                "}";
    }
}
