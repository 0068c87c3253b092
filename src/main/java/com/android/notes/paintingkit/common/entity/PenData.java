package com.android.notes.paintingkit.common.entity;

import com.android.notes.paintingkit.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * One pen of the painting kit as it is stored and shown: its type (1 ball-point, 2 fountain,
 * 3 marker, 4 pencil, 5 watercolour, 6 point eraser, 7 stroke eraser, 8 lasso, 100 tape), colour
 * and alpha (0..alphaMax), size (the width in pixels, its level and the seek bar's progress), the
 * style or tape pattern it draws with, an extra parameter (the fountain pen's nib) and when it was
 * saved as a favourite.
 */
public class PenData {
    /** The alpha scales: 0 is 0..255, 1 is percent. */
    public static final int ALPHA_MODE_BYTE = 0;
    public static final int ALPHA_MODE_PERCENT = 1;

    private static final List<Integer> TAPE_PATTERNS = Collections.unmodifiableList(Arrays.asList(
            R.drawable.bg_tape_01, R.drawable.bg_tape_02, R.drawable.bg_tape_03,
            R.drawable.bg_tape_04, R.drawable.bg_tape_05));
    private static final List<Integer> TAPE_STYLES = Collections.singletonList(R.drawable.paintingkit_ic_tape_1);

    private int penType;
    private int color = 0xFF000000;
    private int alpha = 255;
    private int alphaMax = 255;
    private int alphaMode = ALPHA_MODE_BYTE;
    private int penSize;
    private int sizeLevel;
    private int sizeProgress;
    private int styleType;
    private int styleIndex = -1;
    private int patternIndex;
    private String extraParam;
    private long timestamp;

    public PenData() {
    }

    public PenData(int penType) {
        this.penType = penType;
    }

    public PenData(PenData other) {
        penType = other.penType;
        color = other.color;
        alpha = other.alpha;
        alphaMax = other.alphaMax;
        alphaMode = other.alphaMode;
        penSize = other.penSize;
        sizeLevel = other.sizeLevel;
        sizeProgress = other.sizeProgress;
        styleType = other.styleType;
        styleIndex = other.styleIndex;
        patternIndex = other.patternIndex;
        extraParam = other.extraParam;
        timestamp = other.timestamp;
    }

    /** The five pens that draw a colour. */
    public static boolean isColorPen(int penType) {
        return penType >= 1 && penType <= 5;
    }

    /** The pens whose colour can be picked. */
    public static boolean supportsColor(int penType) {
        return isColorPen(penType);
    }

    public static boolean isPenType(int type) {
        return isColorPen(type);
    }

    /** A type the kit knows: the pens, the erasers, the lasso and the tape. */
    public static boolean isValidPenType(int type) {
        return (type >= 1 && type <= 8) || type == 100;
    }

    /** The tape patterns' drawables, by pattern index. */
    public static List<Integer> getTapePatterns() {
        return TAPE_PATTERNS;
    }

    public static List<Integer> getTapeDrawableIds() {
        return TAPE_PATTERNS;
    }

    /** The tape styles' icons, by tape style. */
    public static List<Integer> getTapeStyles() {
        return TAPE_STYLES;
    }

    /** The pen styles' textures, by style index; the kit's pens draw plain strokes. */
    public static List<Integer> getStyleResIds() {
        return Collections.emptyList();
    }

    public int getPenType() {
        return penType;
    }

    public void setPenType(int penType) {
        this.penType = penType;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getAlpha() {
        return alpha;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public int getAlphaMax() {
        return alphaMax;
    }

    public int getMaxAlpha() {
        return alphaMax;
    }

    public void setAlphaMax(int alphaMax) {
        this.alphaMax = alphaMax;
    }

    public int getAlphaMode() {
        return alphaMode;
    }

    public void setAlphaMode(int alphaMode) {
        this.alphaMode = alphaMode;
    }

    /** The alpha on the scale of its mode. */
    public int getAlphaValue() {
        return alphaMode == ALPHA_MODE_PERCENT && alphaMax > 0 ? Math.round(alpha * 100f / alphaMax) : alpha;
    }

    public int getPenSize() {
        return penSize;
    }

    public int getSize() {
        return penSize;
    }

    public void setPenSize(int penSize) {
        this.penSize = penSize;
    }

    public int getSizeLevel() {
        return sizeLevel;
    }

    public int getLevel() {
        return sizeLevel;
    }

    public int getStrokeLevel() {
        return sizeLevel;
    }

    public void setSizeLevel(int sizeLevel) {
        this.sizeLevel = sizeLevel;
    }

    public int getSizeProgress() {
        return sizeProgress;
    }

    public void setSizeProgress(int sizeProgress) {
        this.sizeProgress = sizeProgress;
    }

    public int getStyleType() {
        return styleType;
    }

    public void setStyleType(int styleType) {
        this.styleType = styleType;
    }

    public int getStyleIndex() {
        return styleIndex;
    }

    public void setStyleIndex(int styleIndex) {
        this.styleIndex = styleIndex;
    }

    public int getPatternIndex() {
        return patternIndex;
    }

    public void setPatternIndex(int patternIndex) {
        this.patternIndex = patternIndex;
    }

    public String getExtraParam() {
        return extraParam;
    }

    public void setExtraParam(String extraParam) {
        this.extraParam = extraParam;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        return "PenData{type=" + penType + ", color=" + Integer.toHexString(color) + ", alpha=" + alpha
                + "/" + alphaMax + ", size=" + penSize + " (level " + sizeLevel + "), pattern=" + patternIndex + "}";
    }
}
