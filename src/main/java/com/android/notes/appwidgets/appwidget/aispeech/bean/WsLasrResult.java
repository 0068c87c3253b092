/*
 * A WsResult subtype that carries a LasrData payload next to the inherited action, code, type,
 * desc and sid. The constructor always passes isFinished as false, and the parent then sets
 * vadCode to 0. So isfinish() is false and getVadCode() is 0 for every instance.
 */
package com.android.notes.appwidgets.appwidget.aispeech.bean;

import java.io.Serializable;

public class WsLasrResult extends WsResult implements Serializable {

    private final LasrData data;

    public WsLasrResult(String action, int code, String type, String desc, String sid,
            LasrData data) {

        // The six-argument parent constructor fills vadCode with 0.
        super(action, code, type, desc, sid, false);
        this.data = data;
    }

    public LasrData getData() {
        return data;
    }

    public static class LasrData implements Serializable {

        /**
         * A fixed serialVersionUID keeps serialized LasrData readable across builds as long as the
         * fields stay compatible.
         */
        private static final long serialVersionUID = 3428165914637189793L;

        //句子开头Bg值
        private int mBg;
        //句子结尾Ed值
        private int mEd;
        //识别文本
        private String mOneBest;
        /**
         * mRecvid has no getter or setter, so it stays null and only shows up in toString.
         */
        private String mRecvid;
        private String mVar;

        public LasrData() {
        }

        public int getBg() {
            return mBg;
        }

        public int getEd() {
            return mEd;
        }

        public String getOneBest() {
            return mOneBest;
        }

        public String getVar() {
            return mVar;
        }

        public void setBg(int mBg) {
            this.mBg = mBg;
        }

        public void setEd(int mEd) {
            this.mEd = mEd;
        }

        public void setOneBest(String mOneBest) {
            this.mOneBest = mOneBest;
        }

        public void setVar(String mVar) {
            this.mVar = mVar;
        }

        @Override
        public String toString() {
            return "LasrData {" +
                    "mBg = " + mBg +
                    ", mEd = " + mEd +
                    ", mOneBest = '" + mOneBest +
                    "', mRecvid = " + mRecvid +
                    ", mVar = '" + mVar +
                    "'}";
        }
    }
}
