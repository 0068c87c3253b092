package com.android.notes.bill;

/**
 * Mutable holder for a single int value, defaulting to zero.
 */
public class ValueHolder{

    private int value;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
