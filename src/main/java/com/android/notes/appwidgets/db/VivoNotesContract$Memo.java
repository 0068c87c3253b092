package com.android.notes.appwidgets.db;

import android.net.Uri;
import android.provider.BaseColumns;

import recyclerView.Keep;

@Keep
public final class VivoNotesContract$Memo implements BaseColumns {
    // 便签URI
    public static final Uri CONTENT_URI = Uri.parse("content://com.provider.notes/memo");
    /**
     * Uses its own path, memo_save_top, so writes intended for it must not go through CONTENT_URI.
     */
    public static final Uri SAVE_TOP_CONTENT_URI = Uri.parse("content://com.provider.notes/memo_save_top");

    public static final String MEMO_WIDGET_ID = "widget_id";
    public static final String MEMO_TODO_GUID = "todo_guid";
}
