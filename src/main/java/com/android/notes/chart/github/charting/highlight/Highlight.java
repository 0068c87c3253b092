package com.android.notes.chart.github.charting.highlight;

/**
 * A highlighted value: its x position and the index of its data set.
 */
public class Highlight {
    private final float x;
    private final int dataSetIndex;

    public Highlight(float x, int dataSetIndex) {
        this.x = x;
        this.dataSetIndex = dataSetIndex;
    }

    /** The x position (for a pie, the slice index). */
    public float a() {
        return x;
    }

    /** The index of the data set. */
    public int f() {
        return dataSetIndex;
    }
}
