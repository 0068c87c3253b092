package com.android.notes.chart.github.charting.components;

/**
 * The description text of a chart.
 */
public class Description {
    private boolean enabled = true;

    /** Whether the description is drawn. */
    public void a(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
