/*
 * Declares twelve UI command constants, starting with NONE, with no fields or behavior.
 */
package com.android.notes.undo;

public enum UiCommand {
    NONE,
    BULLET,
    NUMBER,
    UN_LIST,
    ALIGN,
    CHECK,
    RESTORE_INITIAL_VERSION,
    RESTORE_PAGE_STATUS,
    REFRESH_TEMPLATE,
    DIVIDER_ANIM_IN,
    REFRESH_CONTENT,
    INSERT_ATTACHMENT
}
