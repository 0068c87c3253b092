package com.android.notes.symbol;

/**
 * A symbol whose drawing is shifted by per-size offsets (set in its applyParams), so its glyph
 * sits on the text baseline.
 */
public interface OffsetAdjustable {
}
