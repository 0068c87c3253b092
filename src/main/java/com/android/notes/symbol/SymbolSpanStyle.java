package com.android.notes.symbol;

/**
 * A symbol drawn from per-size drawables (its getDrawableIds) in one of the symbol styles.
 */
public interface SymbolSpanStyle {
}
