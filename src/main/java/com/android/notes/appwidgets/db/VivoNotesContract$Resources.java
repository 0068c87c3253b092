package com.android.notes.appwidgets.db;

import android.net.Uri;
import android.provider.BaseColumns;

import recyclerView.Keep;

@Keep
public final class VivoNotesContract$Resources implements BaseColumns {
    public static final Uri CONTENT_URI = Uri
            .parse("content://com.provider.notes/resources");
    // 手写笔记
    public static final int RES_TYPE = 1;
    /**
     * RES_TYPE and HANDWRITTEN_TYPE both equal 1, so a check against either matches the same rows.
     */
    public static final int HANDWRITTEN_TYPE = 1;

    /**
     * Type codes run from 1 to 9 with no gaps; a new type needs a value not already used here.
     */
    public static final int HANDWRITTEN_THUMBNAIL_TYPE = 2;

    // 图片
    public static final int PIC_TYPE = 3;

    // 涂鸦
    public static final int TU_YA_TYPE = 4;

    // 录音
    public static final int RECORD_TYPE = 5;

    // 音频文档
    public static final int AUDIO_TYPE = 6;

    // 视频文档
    public static final int VIDEO_TYPE = 7;

    // 普通文档
    public static final int DOC_TYPE = 8;

    // 表格文档
    public static final int TABLE_TYPE = 9;

    public static final String ID = "_id";

    public static final String NOTE_GUID = "note_guid";

    public static final String NOTE_ID = "note_id";

    public static final String GUID = "guid";

    public static final String NAME = "name";

    /**
     * Column name for the resource type; compare its value with the int codes declared above.
     */
    public static final String RESOURCE_TYPE = "resource_type";

    public static final String SORT = "sort";

    public static final String DOMAIN_ADDRESS = "domain_address";

    public static final String MIME = "mime";

    public static final String RESOURCE_KEY = "resource_key";

    public static final String RESOURCE_SIZE = "resource_size";

    public static final String AUID = "auid";

    public static final String CREATE_TIME = "create_time";

    public static final String UPDATE_SEQUENCE_NUM = "update_sequence_num";

    public static final String UPDATE_TIME = "update_time";

    public static final String DIRTY = "dirty";

    /**
     * SYNC_PROTOCOL_VERSION shares its column name with Note.
     */
    public static final String SYNC_PROTOCOL_VERSION = "sync_protocol_version";

    public static final String DOWNLOAD_STATUS = "download_status";

    public static final String CLEAR_STATUS = "clear_status";
}
