package com.android.notes.appwidgets.db;

import android.net.Uri;
import android.provider.BaseColumns;

import recyclerView.Keep;

/**
 * Picture rows sit under the notes authority; the NAME and GUID URIs add a picture or guid segment
 * after the picture path.
 */
@Keep
public final class VivoNotesContract$Picture implements BaseColumns {
    public static final Uri CONTENT_URI_NAME = Uri
            .parse("content://com.provider.notes/picture/picture");

    public static final Uri CONTENT_URI_GUID = Uri
            .parse("content://com.provider.notes/picture/guid");
    // 图片img URI
    public static final Uri CONTENT_URI = Uri.parse("content://com.provider.notes/picture");

    // 便签guid
    public static final String NOTE_GUID = "note_guid";
    // 图片类型
    public static final String MIME = "mime";
    // 图片存储自增ID
    public static final String ID = "_id";
    // 图片guid
    public static final String GUID = "guid";
    // 图片属于哪个便签
    public static final String NOTEID = "noteid";
    // 图片存储的路径地址
    public static final String PICTURE = "picture";
    // 图片拖动排序
    public static final String SORT = "sort";
    // 图片创建时间
    public static final String CREATE_TIME = "create_time";
    /**
     * AUID and UPDATE_SEQUENCE_NUM match the names used by Note, Record and Resources.
     */
    public static final String AUID = "auid";
    // 注意： 更新图片，需要先修改旧图片的数据库信息，然后再发通知
    public static final String UPDATE_SEQUENCE_NUM = "update_sequence_num";
    // 图片更新时间
    public static final String UPDATE_TIME = "update_time";
    // 图片DIRTY字段
    public static final String PICTURE_DIRTY = "picture_dirty";

    // 图片摘要
    public static final String DIGEST = "digest";

    /**
     * DOMAIN_ADDR, RESOURCE_KEY and RESOURCE_SIZE share their column names with Record and
     * Resources.
     */
    public static final String DOMAIN_ADDR = "domain_address";

    public static final String RESOURCE_KEY = "resource_key";

    public static final String RESOURCE_SIZE = "resource_size";
    // 0 表示最新， 1 表示过期
    public static final String CLEAR_STATUS = "clear_status";

    /**
     * DOWNLOAD_STATUS and SCOPED_STORAGE use the same names in Record.
     */
    public static final String DOWNLOAD_STATUS = "download_status";

    public static final String SCOPED_STORAGE = "scoped_storage";

    public static final String DIGEST_STATUS = "digest_status";
}
