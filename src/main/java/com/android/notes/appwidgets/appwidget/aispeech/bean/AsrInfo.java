/*
 * A Serializable value holding one speech recognition result: the recognized text, its pinyin,
 * trailing punctuation, an isLast flag for the end of a sentence, a sid and optional timing in
 * TextInfo. The shorter constructors chain to the four-argument one and fill the missing pinyin
 * and lastPunct with empty strings. textInfo stays null unless the five-argument constructor or
 * setTextInfo supplies it, and sid is set only through setSid.
 */
package com.android.notes.appwidgets.appwidget.aispeech.bean;

import java.io.Serializable;

/**
 * 识别信息bean，包括识别的文字、标点、拼音等
 */
public class AsrInfo implements Serializable {

    /**
     * These initial values are replaced by every constructor, so a caller passing null gets null
     * here rather than an empty string.
     */
    private String text = "";
    private TextInfo textInfo = null;
    private String pinyin = "";
    private String lastPunct = "";
    private boolean isLast = false;
    private String sid;


    public AsrInfo(String text, boolean isLast) {
        // Chains with empty pinyin; the next constructor then adds empty lastPunct, ending in the
        // four-argument form.
        this(text, isLast, "");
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

    public AsrInfo(String text, TextInfo textInfo, String pinyin, String lastPunct,
            boolean mIsLast) {
        this.text = text;
        this.textInfo = textInfo;
        this.pinyin = pinyin;
        this.lastPunct = lastPunct;
        this.isLast = mIsLast;
    }

    /**
     * Holds the start time, end time and text type of a recognized segment. All three are ints
     * that stay 0 until set.
     */
    public static class TextInfo implements Serializable {

        private int mStartTime;
        private int mEndTime;
        private int mTextType;

        public TextInfo() {
        }

        public int getEndTime() {
            return mEndTime;
        }

        public int getStartTime() {
            return mStartTime;
        }

        public int getTextType() {
            return mTextType;
        }

        public void setEndTime(int mEndTime) {
            this.mEndTime = mEndTime;
        }

        public void setStartTime(int mStartTime) {
            this.mStartTime = mStartTime;
        }

        public void setTextType(int mTextType) {
            this.mTextType = mTextType;
        }

        @Override
        public String toString() {
            return "TextInfo {" +
                    "mStartTime = " + mStartTime +
                    ", mEndTime = " + mEndTime +
                    ", mTextType = " + mTextType +
                    "}";
        }
    }

    /**
     * 获取标点
     */
    public String getLastPunct() {
        return lastPunct;
    }

    /**
     * 获取拼音
     */
    public String getPinyin() {
        return pinyin;
    }

    /**
     * 获取sid
     */
    public String getSid() {
        return sid;
    }

    /**
     * 获取识别文本
     */
    public String getText() {
        return text;
    }

    /**
     * 获取识别文本的信息
     */
    public TextInfo getTextInfo() {
        return textInfo;
    }

    /**
     * 判断是否是一句话最后
     */
    public boolean isLast() {
        return isLast;
    }

    public void setLast(boolean mIsLast) {
        this.isLast = mIsLast;
    }

    public void setLastPunct(String mLastPunct) {
        this.lastPunct = mLastPunct;
    }

    public void setPinyin(String mPinyin) {
        this.pinyin = mPinyin;
    }

    public void setSid(String mSid) {
        this.sid = mSid;
    }

    public void setText(String mText) {
        this.text = mText;
    }

    public void setTextInfo(TextInfo mTextInfo) {
        this.textInfo = mTextInfo;
    }

    @Override
    public String toString() {
        // textInfo is checked first because calling toString on a result without timing would
        // otherwise throw.
        return "AsrInfo{" +
                "text ='" + text + '\'' +
                ", textInfo = " + (textInfo == null ? "null" : textInfo.toString()) +
                ", pinyin = '" + pinyin + '\'' +
                ", lastPunct = '" + lastPunct + '\'' +
                ", isLast = " + isLast +
                ", sid = " + sid +
                '}';
    }
}
