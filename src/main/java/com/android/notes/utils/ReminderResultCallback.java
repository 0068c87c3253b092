package com.android.notes.utils;

/**
 * The outcome of a reminder dialog: finished (set), cancelled, or the reminder removed.
 */
public interface ReminderResultCallback {
    void onFinish();

    void onCancel();

    void onDelete();
}
