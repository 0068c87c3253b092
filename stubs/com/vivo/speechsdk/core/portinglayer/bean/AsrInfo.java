package com.vivo.speechsdk.core.portinglayer.bean;

/**
 * Stand-in for the speech SDK's recognition result: the text of the round so far, the punctuation
 * that ends it, and whether it is the round's last result.
 */
public class AsrInfo {

    private final String text;
    private final String lastPunct;
    private final boolean last;

    public AsrInfo(String text, String lastPunct, boolean last) {
        this.text = text;
        this.lastPunct = lastPunct;
        this.last = last;
    }

    public String getText() {
        return text;
    }

    public String getLastPunct() {
        return lastPunct;
    }

    public boolean isLast() {
        return last;
    }
}
