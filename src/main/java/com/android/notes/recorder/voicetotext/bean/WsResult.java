/*
 * Immutable, serializable result carrying an action, numeric code, type, description, sid, a
 * finish flag and a vadCode. Every field is final and set once in the seven-argument constructor;
 * the six-argument form delegates to it with vadCode 0. toString lists every field, quoting the
 * string ones, for logging.
 */
package com.android.notes.recorder.voicetotext.bean;

import java.io.Serializable;

public class WsResult implements Serializable {
    private final String action;
    private final int code;
    private final String desc;
    private final boolean finish;
    private final String sid;
    private final String type;
    /**
     * 0 when the six-argument constructor is used, which is the path WsLasrResult takes.
     */
    private final int vadCode;

    public WsResult(String action, int code, String type, String desc, String sid, boolean finish) {
        this(action, code, type, desc, sid, finish, 0);
    }

    public String getAction() {
        return this.action;
    }

    public int getCode() {
        return this.code;
    }

    public String getDesc() {
        return this.desc;
    }

    public String getSid() {
        return this.sid;
    }

    public String getType() {
        return this.type;
    }

    public int getVadCode() {
        return this.vadCode;
    }

    /**
     * Reports the finish value fixed at construction; with no setter, a result cannot later change
     * from unfinished to finished.
     */
    public boolean isfinish() {
        return this.finish;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder("WsResult {");
        sb.append("action = '");
        sb.append(this.action);
        sb.append('\'');
        sb.append(", code = ");
        sb.append(this.code);
        sb.append(", type = '");
        sb.append(this.type);
        sb.append('\'');
        sb.append(", desc = '");
        sb.append(this.desc);
        sb.append('\'');
        sb.append(", sid = '");
        sb.append(this.sid);
        sb.append('\'');
        sb.append(", finish = ");
        sb.append(this.finish);
        sb.append(", vadCode = ");
        sb.append(this.vadCode);
        sb.append('}');
        return sb.toString();
    }

    public WsResult(String action, int code, String type, String desc, String sid, boolean finish, int vadCode) {
        this.action = action;
        this.code = code;
        this.type = type;
        this.desc = desc;
        this.sid = sid;
        this.finish = finish;
        this.vadCode = vadCode;
    }
}
