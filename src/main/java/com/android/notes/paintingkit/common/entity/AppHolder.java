package com.android.notes.paintingkit.common.entity;

/**
 * The app the kit is drawing for (its package and label), which the toolbar reports under.
 */
public class AppHolder {
    private final String packageName;
    private final String label;

    public AppHolder(String packageName, String label) {
        this.packageName = packageName;
        this.label = label;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getLabel() {
        return label;
    }
}
