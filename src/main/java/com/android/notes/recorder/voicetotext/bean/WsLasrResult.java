/*
 * Extends WsResult with a LasrData payload holding recognized text and its fields. The constructor
 * always passes finish as false to WsResult, and WsResult's six-argument constructor then sets
 * vadCode to 0, so isfinish is never true for this type. The payload is fixed at construction, but
 * its own fields stay mutable through LasrData's setters.
 */
package com.android.notes.recorder.voicetotext.bean;

import java.io.Serializable;

public class WsLasrResult extends WsResult implements Serializable {
    /**
     * Stored exactly as given, so it is null if the caller passes null.
     */
    private final LasrData data;

    public WsLasrResult(String action, int code, String type, String desc, String sid, LasrData lasrData) {
        super(action, code, type, desc, sid, false);
        this.data = lasrData;
    }

    public LasrData getData() {
        return this.data;
    }

    /**
     * The fixed serialVersionUID keeps serialized instances readable as long as the field layout
     * stays compatible.
     */
    public static class LasrData implements Serializable {
        private static final long serialVersionUID = 3428165914637189793L;
        private int mBg;
        private int mEd;
        private String mOneBest;
        private String mRecvid;
        private String mVar;

        public int getBg() {
            return this.mBg;
        }

        public int getEd() {
            return this.mEd;
        }

        public String getOneBest() {
            return this.mOneBest;
        }

        public String getVar() {
            return this.mVar;
        }

        public void setBg(int bg) {
            this.mBg = bg;
        }

        public void setEd(int ed) {
            this.mEd = ed;
        }

        public void setOneBest(String oneBest) {
            this.mOneBest = oneBest;
        }

        public void setVar(String var) {
            this.mVar = var;
        }

        public String toString() {
            StringBuilder sb = new StringBuilder("LasrData {");
            sb.append("mBg = ");
            sb.append(this.mBg);
            sb.append(", mEd = ");
            sb.append(this.mEd);
            sb.append(", mOneBest = '");
            sb.append(this.mOneBest);
            sb.append("', mRecvid = ");
            sb.append(this.mRecvid);
            sb.append(", mVar = '");
            sb.append(this.mVar);
            sb.append("'}");
            return sb.toString();
        }
    }
}
