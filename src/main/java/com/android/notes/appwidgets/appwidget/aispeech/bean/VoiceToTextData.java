/*
 * A Serializable sentence of speech-to-text output, holding its text, start time, a last-sentence
 * flag and a convert type. compareTo orders instances by startTime, so sorting a list puts
 * sentences in time order. copy builds a new object with the same four fields.
 */
package com.android.notes.appwidgets.appwidget.aispeech.bean;

import java.io.Serializable;

/**
 * 语音识别用
 */
public class VoiceToTextData implements Comparable<VoiceToTextData>, Serializable {

    private String text;
    private long startTime;
    private boolean isLastSentence;
    private int convertType;


    public VoiceToTextData() {
    }

    public VoiceToTextData(String text) {
        this.text = text;
    }

    @Override
    public int compareTo(VoiceToTextData o) {
        long startTime1 = this.getStartTime();
        long startTime2 = o.getStartTime();
        // The difference is reduced to -1, 0 or 1, and equal start times compare as 0 whatever the
        // text. Example: 1500 against 1200 gives 300, so the result is 1.
        long result = startTime1 - startTime2;
        if (result == 0) {
            return 0;
        } else if (result > 0) {
            return 1;
        } else {
            return -1;
        }
    }

    public VoiceToTextData(String text, long startTime, boolean isLastSentence, int convertType) {
        this.text = text;
        this.startTime = startTime;
        this.isLastSentence = isLastSentence;
        this.convertType = convertType;
    }

    public VoiceToTextData copy() {
        // Strings are immutable, so sharing text still leaves the copy independent of later setter
        // calls on the original.
        return new VoiceToTextData(this.text, this.startTime, this.isLastSentence, this.convertType);
    }

    public int getConvertType() {
        return convertType;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getText() {
        return text;
    }

    public boolean isLastSentence() {
        return isLastSentence;
    }

    public void setConvertType(int mConvertType) {
        this.convertType = mConvertType;
    }

    public void setLastSentence(boolean mIsLastSentence) {
        this.isLastSentence = mIsLastSentence;
    }

    public void setStartTime(long mStartTime) {
        this.startTime = mStartTime;
    }

    public void setText(String mText) {
        this.text = mText;
    }

    @Override
    public String toString() {
        return "VoiceToTextData {" +
                ", text = '" + text +
                "', startTime = " + startTime +
                ", convertType = " + convertType +
                ", isLastSentence = " + isLastSentence +
                "}";
    }

}
