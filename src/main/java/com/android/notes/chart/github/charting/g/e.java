package com.android.notes.chart.github.charting.g;

/**
 * A point in the chart's drawing space (e.g. the offset of a slice's icon).
 */
public class e {
    public float x;
    public float y;

    public e(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
