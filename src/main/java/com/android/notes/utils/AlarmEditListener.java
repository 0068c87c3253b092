package com.android.notes.utils;

/**
 * The outcome of the reminder setting screen for a to-do: set, left unchanged, or removed.
 */
public interface AlarmEditListener {
    void onConfirm();

    void onCancel();

    void onDelete();
}
