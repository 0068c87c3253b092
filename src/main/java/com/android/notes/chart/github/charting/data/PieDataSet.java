package com.android.notes.chart.github.charting.data;

import android.graphics.Color;

import com.android.notes.chart.github.charting.g.e;

import java.util.ArrayList;
import java.util.List;

/**
 * The slices of a pie with their colours and spacing.
 */
public class PieDataSet {
    private final List<PieEntry> entries;
    private final String label;
    private final List<Integer> colors = new ArrayList<>();
    private boolean drawIcons = true;
    private float sliceSpace = 0f;
    private e iconsOffset = new e(0f, 0f);
    private float selectionShift = 18f;

    public PieDataSet(List<PieEntry> entries, String label) {
        this.entries = entries == null ? new ArrayList<PieEntry>() : entries;
        this.label = label;
        colors.add(Color.rgb(140, 234, 255));
    }

    /** Whether the slices' icons are drawn. */
    public void a(boolean enabled) {
        drawIcons = enabled;
    }

    /** The gap between two slices, in dp. */
    public void c(float space) {
        sliceSpace = space;
    }

    /** Where the icons stand, relative to their slice. */
    public void a(e offset) {
        iconsOffset = offset;
    }

    /** How far a highlighted slice stands out, in dp. */
    public void d(float shift) {
        selectionShift = shift;
    }

    /** The slice colours, used in turn. */
    public void a(List<Integer> newColors) {
        colors.clear();
        colors.addAll(newColors);
    }

    public List<PieEntry> getEntries() {
        return entries;
    }

    public String getLabel() {
        return label;
    }

    /** The colour of the slice at index; the colours repeat when there are fewer than slices. */
    public int getColor(int index) {
        if (colors.isEmpty()) {
            return Color.GRAY;
        }
        return colors.get(index % colors.size());
    }

    public float getSliceSpace() {
        return sliceSpace;
    }

    public float getSelectionShift() {
        return selectionShift;
    }

    public boolean isDrawIconsEnabled() {
        return drawIcons;
    }

    public e getIconsOffset() {
        return iconsOffset;
    }

    /** The sum of all slices' values. */
    public float getYValueSum() {
        float sum = 0f;
        for (PieEntry entry : entries) {
            sum += Math.abs(entry.b());
        }
        return sum;
    }
}
