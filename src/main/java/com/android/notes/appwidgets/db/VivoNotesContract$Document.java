package com.android.notes.appwidgets.db;

import android.provider.BaseColumns;

import recyclerView.Keep;

/**
 * Holds column names only; this class declares no URI, and every value must equal the stored
 * column name.
 */
@Keep
public final class VivoNotesContract$Document implements BaseColumns {

    public static final String GUID = "guid";
    public static final String NAME = "name";
    public static final String CREATE_TIME = "create_time";

    public static final String UPDATE_TIME = "update_time";
    public static final String MIME = "mime";
    public static final String DOCUMENT_SIZE = "document_size";
    public static final String DOCUMENT_ADDR = "document_addr";
    public static final String DOCUMENT_KEY = "document_key";

    public static final String DELETE_STATE = "delete_state";
    public static final String LOCAL_FILE_PATH = "local_file_path";
    public static final String UPLOAD_CONTENT = "upload_content";

    public static final String NEED_SYNC = "need_sync";
    public static final String CLEAR_STATUS = "clear_status";

    public static final String FILE_MODIFY_TIME = "file_modify_time";

    public static final String LOCAL_FILE_EXIST = "local_file_exist";

    /**
     * Both values are used exactly as spelled, since they must equal the stored column names.
     */
    public static final String VIVO_REMAIN_0 = "vivo_remian_0";
    public static final String VIVO_REMAIN_1 = "vivo_remian_1";

    public static final String UPDATE_SEQUENCE_NUM = "update_sequence_num";
    public static final String DIRTY = "dirty";

    public static final String DELETE_TIME = "delete_time";

    public static final String RESET_STATUS = "reset_status";

    /**
     * Each REMOTE_* column pairs with the local column of the same suffix, such as DOCUMENT_KEY
     * with REMOTE_DOCUMENT_KEY.
     */
    public static final String REMOTE_DOCUMENT_KEY = "remote_document_key";
    public static final String REMOTE_UPDATE_TIME = "remote_update_time";
    public static final String REMOTE_DELETE_STATE = "remote_delete_state";
    public static final String REMOTE_DOCUMENT_SIZE = "remote_document_size";

    // 删除文件名字
    public static final String DELETE_FILE_PATH = "delete_file_path";
    public static final String OPEN_ID = "open_id";
    /**
     * Deprecated but still declared; remove them only when no code reads these columns.
     */
    @Deprecated
    public static final String REMOTE_DELETED = "remote_deleted";
    @Deprecated
    public static final String FILE_ID = "file_id";
    public static final String REMOTE_NAME = "remote_name";
    public static final String FILE_CREATE_TIME = "file_create_time";

}
