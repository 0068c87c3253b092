package com.android.notes.appwidgets.db;

import android.net.Uri;
import android.provider.BaseColumns;

import recyclerView.Keep;

/**
 * 文件夹
 *
 */
@Keep
public final class VivoNotesContract$Folder implements BaseColumns{

    /**
     * Both paths add one segment after CONTENT_URI, folder_name or guid; keep them in step if the
     * base path changes.
     */
    public static final Uri CONTENT_URI_FOLDER_NAME = Uri
            .parse("content://com.provider.notes/folder/folder_name");
    public static final Uri CONTENT_URI_GUID = Uri
            .parse("content://com.provider.notes/folder/guid");
    public static final Uri CONTENT_URI = Uri
            .parse("content://com.provider.notes/folder");
    // 文件夹GUID
    public static final String GUID = "guid";
    // 文件夹名
    public static final String FOLDERNAME = "folder_name";
    // ID
    public static final String ID = "_id";
    // 创建时间
    public static final String CREATETIME = "create_time";
    // 文件夹颜色
    public static final String FOLDERCOLOR = "folder_color";
    // 文件夹顺序
    public static final String ITEM_ORDER = "item_order";
    // 文件夹状态状态等（tag字段使用）
    public static final String FOLD_STATUS = "fold_status";
    public static final String PARENT_GUID = "parent_guid";
    public static final String AUID = "auid";
    public static final String UPDATE_SEQUENCE_NUM = "update_sequence_num";
    /**
     * Dirty columns are named per table (folder_dirty, label_dirty, picture_dirty, record_dirty),
     * so use the constant rather than a plain dirty literal.
     */
    public static final String FOLDER_DIRTY = "folder_dirty";
    // 文件夹便签数目
    public static final String COUNT = "num";
    // 加密便签文件夹COUNT
    public static final String ENCRYPTED_COUNT = "encrypted_num";
    /**
     * UPDATE_TIME is a separate column from CREATETIME.
     */
    public static final String UPDATE_TIME = "update_time";
    // 用于记录新老用户的容灾问题
    public static final String USER_OPENID = "user_openid";
    public static final String NEW_FOLDER_NAME = "new_folder_name";
}
