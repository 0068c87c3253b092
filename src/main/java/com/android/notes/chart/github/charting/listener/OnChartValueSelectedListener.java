package com.android.notes.chart.github.charting.listener;

import com.android.notes.chart.github.charting.data.Entry;
import com.android.notes.chart.github.charting.highlight.Highlight;

/**
 * Told when a value of a chart is selected, or the selection cleared.
 */
public interface OnChartValueSelectedListener {
    void onValueSelected(Entry e, Highlight h);

    void onNothingSelected();
}
