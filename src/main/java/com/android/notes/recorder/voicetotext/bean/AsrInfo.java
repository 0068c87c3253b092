/*
 * Holds one speech-recognition result as a mutable, serializable value: recognized text, optional
 * timing in a nested TextInfo, pinyin, trailing punctuation, a last-result flag and a sid. The
 * shorter constructors chain down to the four-argument one, which fills missing pinyin and
 * lastPunct with empty strings. No constructor sets sid, so it stays null until setSid is called.
 * toString flattens every field, including the nested TextInfo, into one line for logging.
 */
package com.android.notes.recorder.voicetotext.bean;

import androidx.annotation.NonNull;

import java.io.Serializable;

public class AsrInfo implements Serializable {
    private String text;
    /**
     * Only the five-argument constructor or setTextInfo sets this; the other constructors leave it
     * null, and toString then prints null for it.
     */
    private TextInfo textInfo;
    private String pinyin;
    private String lastPunct;
    private boolean isLast;
    private String sid;

    /**
     * Three int fields that stay 0 until set; toString prints them in declaration order for
     * logging.
     */
    public static class TextInfo implements Serializable{
        private int mStartTime;
        private int mEndTime;
        private int mTextType;

        public int getEndTime() {
            return this.mEndTime;
        }

        public int getStartTime() {
            return this.mStartTime;
        }

        public int getTextType() {
            return this.mTextType;
        }

        public void setEndTime(int endTime) {
            this.mEndTime = endTime;
        }

        public void setStartTime(int startTime) {
            this.mStartTime = startTime;
        }

        public void setTextType(int textType) {
            this.mTextType = textType;
        }

        @NonNull
        public String toString() {
            StringBuilder sb = new StringBuilder("TextInfo {");
            sb.append("mStartTime = ");
            sb.append(this.mStartTime);
            sb.append(", mEndTime = ");
            sb.append(this.mEndTime);
            sb.append(", mTextType = ");
            sb.append(this.mTextType);
            sb.append("}");
            return sb.toString();
        }
    }

    /**
     * Shortest form: chains to the three-argument constructor with an empty pinyin, which in turn
     * adds an empty lastPunct.
     */
    public AsrInfo(String text, boolean isLast) {
        this(text, isLast, "");
    }

    public String getLastPunct() {
        return this.lastPunct;
    }

    public String getPinyin() {
        return this.pinyin;
    }

    public String getSid() {
        return this.sid;
    }

    public String getText() {
        return this.text;
    }

    public TextInfo getTextInfo() {
        return this.textInfo;
    }

    public boolean isLast() {
        return this.isLast;
    }

    public void setLast(boolean isLast) {
        this.isLast = isLast;
    }

    public void setLastPunct(String lastPunct) {
        this.lastPunct = lastPunct;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTextInfo(TextInfo textInfo) {
        this.textInfo = textInfo;
    }

    @NonNull
    public String toString() {
        String str;
        StringBuilder sb = new StringBuilder("AsrInfo{");
        sb.append("text ='");
        sb.append(this.text);
        sb.append('\'');
        sb.append(", textInfo = ");
        TextInfo textInfo = this.textInfo;
        // Branching on null keeps the nested toString call from throwing when no TextInfo was
        // attached.
        if (textInfo == null) {
            str = "null";
        } else {
            str = textInfo.toString();
        }
        sb.append(str);
        sb.append(", pinyin = '");
        sb.append(this.pinyin);
        sb.append('\'');
        sb.append(", lastPunct = '");
        sb.append(this.lastPunct);
        sb.append('\'');
        sb.append(", isLast = ");
        sb.append(this.isLast);
        sb.append(", sid = ");
        sb.append(this.sid);
        sb.append('}');
        return sb.toString();
    }

    public AsrInfo(String text, boolean isLast, String pinyin) {
        this(text, isLast, pinyin, "");
    }

    public AsrInfo(String text, boolean isLast, String pinyin, String lastPunct) {
        this.text = text;
        this.isLast = isLast;
        this.pinyin = pinyin;
        this.lastPunct = lastPunct;
    }

    /**
     * Only constructor that attaches a TextInfo; unlike the chained ones it substitutes nothing,
     * so a null pinyin or lastPunct stays null.
     */
    public AsrInfo(String text, TextInfo textInfo, String pinyin, String lastPunct, boolean isLast) {
        this.text = text;
        this.textInfo = textInfo;
        this.pinyin = pinyin;
        this.lastPunct = lastPunct;
        this.isLast = isLast;
    }
}
