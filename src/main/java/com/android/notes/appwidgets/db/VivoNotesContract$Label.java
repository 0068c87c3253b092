package com.android.notes.appwidgets.db;

import android.net.Uri;
import android.provider.BaseColumns;

import recyclerView.Keep;

/**
 * 标签
 *
 */
@Keep
public final class VivoNotesContract$Label implements BaseColumns{
    // 标签uri
    public static final Uri CONTENT_URI = Uri.parse("content://com.provider.notes/label");

    /**
     * id
     */
    public static final String ID = "_id";
    /**
     * 便签id
     */
    public static final String NOTE_ID = "note_id";
    /**
     * 便签guid
     */
    public static final String NOTE_GUID = "note_guid";

    /**
     * 标签guid
     */
    public static final String GUID = "guid";
    /**
     * 标签名
     */
    public static final String NAME = "name";
    /**
     * 类型
     */
    public static final String TYPE = "type";
    /**
     * 标签背景颜色
     */
    public static final String BACKGROUND_COLOR = "background_color";

    /**
     * AUID and UPDATE_SEQUENCE_NUM share their names with Note and Folder, but the dirty flag here
     * is label_dirty.
     */
    public static final String AUID = "auid";

    public static final String UPDATE_SEQUENCE_NUM = "update_sequence_num";

    public static final String LABEL_DIRTY = "label_dirty";
    public static final String CREATE_TIME = "create_time";
    public static final String UPDATE_TIME = "update_time";
}
