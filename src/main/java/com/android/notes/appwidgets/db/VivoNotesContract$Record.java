package com.android.notes.appwidgets.db;

import android.net.Uri;
import android.provider.BaseColumns;

import recyclerView.Keep;

@Keep
public final class VivoNotesContract$Record implements BaseColumns {
    public static final Uri CONTENT_URI = Uri.parse("content://com.provider.notes/record");

    /**
     * Adds a recordname segment after the record path.
     */
    public static final Uri CONTENT_URI_NAME = Uri
            .parse("content://com.provider.notes/record/recordname");
    /**
     * Path is recordguid, not record/guid as in Picture and Folder, so the segment must be written
     * exactly as here.
     */
    public static final Uri CONTENT_URI_GUID = Uri
            .parse("content://com.provider.notes/recordguid");

    /**
     * NOTEID and NOTE_GUID both point to the owning note, one by id and one by guid.
     */
    public static final String NOTEID = "noteid";

    public static final String RECORDNAME = "recordname";

    /**
     * Record has its own record_dirty column, not Note's plain dirty.
     */
    public static final String RECORD_DIRTY = "record_dirty";

    public static final String ID = "_id";

    // 便签guid
    public static final String NOTE_GUID = "note_guid";
    // 录音guid
    public static final String GUID = "guid";
    // 录音拖动排序
    public static final String SORT = "sort";
    // 录音创建时间
    public static final String CREATE_TIME = "create_time";
    // 录音更新时间
    public static final String UPDATE_TIME = "update_time";

    public static final String UPDATE_SEQUENCE_NUM = "update_sequence_num";

    public static final String AUID = "auid";

    public static final String DOMAIN_ADDR = "domain_address";

    public static final String RESOURCE_KEY = "resource_key";

    public static final String CLEAR_STATUS = "clear_status";

    public static final String MIME = "mime";
    public static final String RESOURCE_SIZE = "resource_size";
    public static final String SCOPED_STORAGE = "scoped_storage";
    public static final String DOWNLOAD_STATUS = "download_status";
}
