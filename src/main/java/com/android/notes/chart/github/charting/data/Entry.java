package com.android.notes.chart.github.charting.data;

/**
 * One value of a chart: its position x and its value y.
 */
public class Entry {
    private float x;
    private float y;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /** The value. */
    public float b() {
        return y;
    }
}
