package com.android.notes.chart.github.charting.b;

import java.text.DecimalFormat;

/**
 * Formats a slice's value as a percentage with one decimal, e.g. 12.5 as "12.5 %".
 */
public class f {
    private final DecimalFormat format = new DecimalFormat("###,###,##0.0");

    /** The text shown for a value. */
    public String a(float value) {
        return format.format(value) + " %";
    }
}
