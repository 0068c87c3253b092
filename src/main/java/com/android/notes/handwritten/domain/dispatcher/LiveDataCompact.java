/*
 * Wraps LiveData so that both postValue and setValue throw away a null before it reaches
 * observers, leaving the last non-null value in place, unless allowNullValue is set.
 */
package com.android.notes.handwritten.domain.dispatcher;

import androidx.lifecycle.LiveData;

/**
 * Live data that drops null values unless allowNullValue is set.
 */
public class LiveDataCompact<T> extends LiveData<T> {
    /**
     * Package-private, so only code in this package can let nulls through.
     */
    boolean allowNullValue;

    public LiveDataCompact() {
        super();
    }

    public LiveDataCompact(T value) {
        super(value);
    }

    @Override
    protected void postValue(T value) {
        if (value == null && !allowNullValue) {
            return;
        }
        super.postValue(value);
    }

    @Override
    protected void setValue(T value) {
        if (value == null && !allowNullValue) {
            return;
        }
        super.setValue(value);
    }
}
