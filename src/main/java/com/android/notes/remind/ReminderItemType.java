/*
 * Marks where a row sits in a grouped list: first, inner or last.
 */
package com.android.notes.remind;

public enum ReminderItemType {
    TOP,
    MIDDLE,
    BOTTOM
}
