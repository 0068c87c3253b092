/*
 * Makes an observable field re-notify its observers when set is called with the same reference it
 * already holds, unless debouncing was requested.
 */
package com.android.notes.handwritten.ui.page.state;

import androidx.databinding.ObservableField;

public class State<T> extends ObservableField<T> {

    private final boolean mIsDebouncing;

    public State(T value) {
        this(value, false);
    }

    public State(T value, boolean isDebouncing) {
        super(value);
        mIsDebouncing = isDebouncing;
    }

    @Override
    public void set(T value) {
        // Reference comparison: ObservableField.set skips notification for the same value, so
        // notifyChange runs here instead.
        boolean isUnchanged = get() == value;
        super.set(value);
        if (!mIsDebouncing && isUnchanged) {
            notifyChange();
        }
    }

}
