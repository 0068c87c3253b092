package com.android.notes.recorder;

import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;

/**
 * Watches the note's text for record cards that an edit removes, while tracking is on; the count
 * of removed cards is kept until read.
 */
public class RecordTextWatcher implements TextWatcher {
    private boolean tracking;
    private int removedRecords;

    public void setTracking(boolean tracking) {
        this.tracking = tracking;
    }

    /** The record cards removed since the last call. */
    public int takeRemovedRecords() {
        int removed = removedRecords;
        removedRecords = 0;
        return removed;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (tracking && count > 0 && s instanceof Spanned) {
            removedRecords += ((Spanned) s).getSpans(start, start + count, RecordSpan.class).length;
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
