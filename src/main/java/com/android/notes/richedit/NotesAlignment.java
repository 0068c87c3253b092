/*
 * Maps each paragraph alignment to an Android layout alignment, a web label, a UI integer and a
 * style type code, and toWeb picks the right-to-left label when RtlUtils reports RTL, though every
 * constant here uses the same label for both directions.
 */
package com.android.notes.richedit;

import android.text.Layout.Alignment;

import rtl.RtlUtils;

public enum NotesAlignment {
    ALIGN_NORMAL(Alignment.ALIGN_NORMAL, "left", "left", 0, 18),
    ALIGN_CENTER(Alignment.ALIGN_CENTER, "center", "center", 1, 20),
    ALIGN_OPPOSITE(Alignment.ALIGN_OPPOSITE, "right", "right", 2, 19),
    /**
     * ALIGN_NONE has UI value -1 and style type 0 and still lays out as ALIGN_NORMAL natively, as
     * do ALIGN_MULTIPLE and ALIGN_UNSUPPORTED.
     */
    ALIGN_NONE(Alignment.ALIGN_NORMAL, "left", "left", -1, 0),
    ALIGN_MULTIPLE(Alignment.ALIGN_NORMAL,"multiple", "multiple", 4, 0),
    ALIGN_UNSUPPORTED(Alignment.ALIGN_NORMAL, "unsupported", "unsupported", 3, 0);

    private Alignment mNativeVal;

    private String mWebVal;

    private String mWebRtlVal;

    private int mUiVal;
    /**
     * Style type is 18, 20 and 19 for the three real alignments and 0 for the rest.
     */
    private int mStyleType;


    NotesAlignment(Alignment nativeVal, String webVal, String webRtlVal, int uiVal, int type) {
        this.mNativeVal = nativeVal;
        this.mWebVal = webVal;
        this.mWebRtlVal = webRtlVal;
        this.mUiVal = uiVal;
        this.mStyleType = type;
    }


    public int getStyleType() {
        return mStyleType;
    }

    public int toInt() {
        return this.mUiVal;
    }

    public Alignment toNative() {
        return this.mNativeVal;
    }

    @Override
    public String toString() {
        return "NotesAlignment{" +
                "mNativeVal=" + mNativeVal +
                ", mWebVal='" + mWebVal + '\'' +
                ", mWebRtlVal='" + mWebRtlVal + '\'' +
                ", mUiVal=" + mUiVal +
                '}';
    }

    public String toWeb() {
        return RtlUtils.isRtl() ? mWebRtlVal : mWebVal;
    }
}
