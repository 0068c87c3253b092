package com.android.notes.tuya;

/**
 * A PenInfo a picker fills in place, so reporting the current pen does not allocate.
 */
public class MutablePenInfo extends PenInfo {

    public void setPenType(int penType) {
        this.penType = penType;
    }

    public void setPenColor(int penColor) {
        this.penColor = penColor;
    }

    public void setPenAlpha(int penAlpha) {
        this.penAlpha = penAlpha;
    }

    public void setMaxAlpha(int maxAlpha) {
        this.maxAlpha = maxAlpha;
    }

    public void setSizeLevel(NoteSizeLevel sizeLevel) {
        this.sizeLevel = sizeLevel;
    }
}
