/*
 * Carries one converted sentence as a mutable, serializable value: text, start time, a convert
 * type and a last-sentence flag. Instances order by startTime, so sorting a list of them puts
 * sentences in time order. copy gives a separate object, so later setter calls on either one do
 * not affect the other.
 */
package com.android.notes.recorder.voicetotext.bean;

import java.io.Serializable;

public class VoiceToTextData implements Comparable<VoiceToTextData>, Serializable {
    private int convertType;
    private boolean isLastSentence;
    private long startTime;
    private String text;

    @Override // java.lang.Comparable
    public int compareTo(VoiceToTextData voiceToTextData) {
        long startTime = getStartTime() - voiceToTextData.getStartTime();
        if (startTime == 0) {
            return 0;
        }
        return startTime > 0 ? 1 : -1;
    }

    public VoiceToTextData() {
    }

    public VoiceToTextData(String text) {
        this.text = text;
    }

    public VoiceToTextData(String text, long startTime, boolean isLastSentence, int convertType) {
        this.text = text;
        this.startTime = startTime;
        this.isLastSentence = isLastSentence;
        this.convertType = convertType;
    }

    /**
     * Builds a new instance through the four-argument constructor; the text String is shared
     * rather than duplicated, since Java strings are immutable.
     */
    public VoiceToTextData copy() {
        return new VoiceToTextData(this.text, this.startTime, this.isLastSentence, this.convertType);
    }

    public int getConvertType() {
        return this.convertType;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public String getText() {
        return this.text;
    }

    public boolean isLastSentence() {
        return this.isLastSentence;
    }

    public void setConvertType(int convertType) {
        this.convertType = convertType;
    }

    public void setLastSentence(boolean isLastSentence) {
        this.isLastSentence = isLastSentence;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder("VoiceToTextData {");
        sb.append(", text = '");
        sb.append(this.text);
        sb.append('\'');
        sb.append(", startTime = ");
        sb.append(this.startTime);
        sb.append(", convertType = ");
        sb.append(this.convertType);
        sb.append(", isLastSentence = ");
        sb.append(this.isLastSentence);
        sb.append('}');
        return sb.toString();
    }
}
