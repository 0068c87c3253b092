package com.android.notes.appwidgets.db;

import android.net.Uri;
import android.provider.BaseColumns;

import recyclerView.Keep;

/**
 * 子备忘录可以是网购、家政、通信内容
 */
@Keep
public final class VivoNotesContract$BillEvent implements BaseColumns {
    /**
     * Served by the notesbill authority under notes_bill_event, alongside the card and detail
     * tables.
     */
    public static final Uri CONTENT_URI = Uri
            .parse("content://com.provider.notesbill/notes_bill_event");
    // 名字
    public static final String NAME = "event_name";
    // 类型
    public static final String TYPE = "event_type";
    // id
    public static final String ID = "_id";
}
