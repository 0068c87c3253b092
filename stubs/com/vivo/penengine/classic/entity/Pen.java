package com.vivo.penengine.classic.entity;

/** Stand-in for the classic pen engine's pen: its kind, colour, opacity and size level. */
public class Pen {
    public enum PenType {
        PENCIL, FOUNTAIN_PEN, MARK_PEN, WATERCOLOR_PEN, LASSO, POINT_ERASE, STROKE_ERASE, EASY_PEN
    }

    public enum SizeLevel {
        LEVEL_0, LEVEL_1, LEVEL_2, LEVEL_3, LEVEL_4
    }

    private PenType type;
    private int color;
    private int alpha;
    private int maxAlpha;
    private SizeLevel sizeLevel;

    public PenType getType() {
        return type;
    }

    public int getColor() {
        return color;
    }

    public int getAlpha() {
        return alpha;
    }

    public int getMaxAlpha() {
        return maxAlpha;
    }

    public SizeLevel getSizeLevel() {
        return sizeLevel;
    }
}
