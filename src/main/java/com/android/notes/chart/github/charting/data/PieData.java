package com.android.notes.chart.github.charting.data;

import android.graphics.Color;
import android.graphics.Typeface;

import com.android.notes.chart.github.charting.b.f;

/**
 * The data of a pie chart (one data set) and how its values are written on the slices.
 */
public class PieData {
    private final PieDataSet dataSet;
    private f valueFormatter = new f();
    private float valueTextSize = 13f;
    private int valueTextColor = Color.BLACK;
    private Typeface valueTypeface;

    public PieData(PieDataSet dataSet) {
        this.dataSet = dataSet;
    }

    /** The formatter of the values written on the slices. */
    public void a(f formatter) {
        valueFormatter = formatter;
    }

    /** The text size of the values, in dp. */
    public void a(float size) {
        valueTextSize = size;
    }

    /** The text colour of the values. */
    public void b(int color) {
        valueTextColor = color;
    }

    /** The typeface of the values. */
    public void a(Typeface typeface) {
        valueTypeface = typeface;
    }

    public PieDataSet getDataSet() {
        return dataSet;
    }

    public f getValueFormatter() {
        return valueFormatter;
    }

    public float getValueTextSize() {
        return valueTextSize;
    }

    public int getValueTextColor() {
        return valueTextColor;
    }

    public Typeface getValueTypeface() {
        return valueTypeface;
    }
}
