package com.android.notes.tuya;

/**
 * A pen as the note pages read it: type, colour, alpha and the most alpha it allows, and its
 * size level.
 */
public class PenInfo {
    protected int penType;
    protected int penColor;
    protected int penAlpha;
    protected int maxAlpha;
    protected NoteSizeLevel sizeLevel = NoteSizeLevel.NOTES_LEVEL_1;

    public int getPenType() {
        return penType;
    }

    public int getPenColor() {
        return penColor;
    }

    public int getPenAlpha() {
        return penAlpha;
    }

    public int getMaxAlpha() {
        return maxAlpha;
    }

    public NoteSizeLevel getSizeLevel() {
        return sizeLevel;
    }

    @Override
    public String toString() {
        return "PenInfo{type=" + penType + ", color=" + Integer.toHexString(penColor) + ", alpha="
                + penAlpha + "/" + maxAlpha + ", size=" + sizeLevel + "}";
    }
}
