/*
 * Carries the pens a toolbar offers, in the order given, plus a nested per-type config holding
 * arrays of preset sizes, colours and tape patterns with a selected index for each. The pen list
 * is copied in and handed out read-only; a config's presets are overwritten in place through its
 * setters, and its selections start at -1 for none.
 */
package com.android.notes.paintingkit.common.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The kit's pen group: the pens the toolbar offers, in order, and each pen type's presets (the
 * sizes and colours, or tape patterns, its style panel offers and which of them is selected).
 */
public class PenSettings {

    /** One pen type's presets. */
    public static class PenConfig {
        private final int penType;
        private final int[] sizes;
        private final int[] colors;
        private final int[] patterns;
        /**
         * -1 means no preset is selected; toString prints these three indices, not the preset
         * values they point to.
         */
        private int selectedSizeIndex = -1;
        private int selectedColorIndex = -1;
        private int selectedPatternIndex = -1;

        public PenConfig(int penType, int[] sizes, int[] colors, int[] patterns) {
            this.penType = penType;
            // Each array must be non-null, since clone() on null throws; cloning gives the config
            // its own arrays, so later writes to the caller's arrays don't reach it and setSize or
            // setColor don't reach back.
            this.sizes = sizes.clone();
            this.colors = colors.clone();
            this.patterns = patterns.clone();
        }

        public int getPenType() {
            return penType;
        }

        public int getSize(int index) {
            // The index must lie in 0 to getSizeCount() - 1, or the array access throws
            // ArrayIndexOutOfBoundsException.
            return sizes[index];
        }

        public int getPenSize(int index) {
            return getSize(index);
        }

        public void setSize(int index, int size) {
            sizes[index] = size;
        }

        public int getSizeCount() {
            return sizes.length;
        }

        public int getColor(int index) {
            return colors[index];
        }

        public void setColor(int index, int color) {
            colors[index] = color;
        }

        public int getColorCount() {
            return colors.length;
        }

        /**
         * Returns the pattern value stored at that preset slot, which setPatternIndex can
         * overwrite.
         */
        public int getPatternIndex(int index) {
            return patterns[index];
        }

        public void setPatternIndex(int index, int pattern) {
            patterns[index] = pattern;
        }

        public int getSelectedSizeIndex() {
            return selectedSizeIndex;
        }

        public void setSelectedSizeIndex(int index) {
            selectedSizeIndex = index;
        }

        public int getSelectedColorIndex() {
            return selectedColorIndex;
        }

        public void setSelectedColorIndex(int index) {
            selectedColorIndex = index;
        }

        public int getSelectedPatternIndex() {
            return selectedPatternIndex;
        }

        public void setSelectedPatternIndex(int index) {
            selectedPatternIndex = index;
        }

        @Override
        public String toString() {
            return "PenConfig{type=" + penType + ", size=" + selectedSizeIndex + ", color=" + selectedColorIndex
                    + ", pattern=" + selectedPatternIndex + "}";
        }
    }

    private final List<PenData> pens = new ArrayList<>();

    public PenSettings(List<PenData> pens) {
        this.pens.addAll(pens);
    }

    public List<PenData> getPens() {
        // A read-only view over the internal list: callers can't add or remove pens, but the
        // PenData objects in it are the ones this object holds.
        return Collections.unmodifiableList(pens);
    }
}
