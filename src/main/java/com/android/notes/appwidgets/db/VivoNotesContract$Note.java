package com.android.notes.appwidgets.db;

import android.net.Uri;
import android.provider.BaseColumns;

import recyclerView.Keep;

/**
 * Column names mix styles (folderID, importantLevel, isEncrypted, createtime, alarmtime), so
 * always refer to them through these constants. CONTENT_URI and CONTENT_URI_OUTSIDE parse the same
 * string and address the same path.
 */
@Keep
public final class VivoNotesContract$Note implements BaseColumns {
    // 便签URI
    public static final Uri CONTENT_URI = Uri.parse("content://com.provider.notes/note");

    // 便签URI
    public static final Uri CONTENT_URI_OUTSIDE = Uri.parse("content://com.provider.notes/note");

    // 便签URI
    public static final Uri NOTE_REMOVE_URI = Uri.parse("content://com.provider.notes/remove");

    // 便签URI
    public static final Uri NOTE_UPDATE_URI = Uri.parse("content://com.provider.notes/update");

    // 列表ViewModel发现db有更新并且主动更新的URI
    public static final Uri CONTENT_URI_NOTES_LIST_UPDATE = Uri.parse("content://com.provider.notes/notify_notes_list_update");

    /**
     * Sub-paths add a guid or createtime segment after the note path.
     */
    public static final Uri CONTENT_URI_GUID = Uri
            .parse("content://com.provider.notes/note/guid");

    public static final Uri CONTENT_URI_CREATE_TIME = Uri.parse("content://com.provider.notes/note/createtime");

    /**
     * Note type codes are ints: 0 for a general note, 100 for a handwritten one.
     */
    public static final int GENERAL_NOTE_TYPE = 0;
    public static final int HAND_WRITTEN_NOTE_TYPE = 100;

    public static final String FROM_CLOUD_RECYCLE_BIN = "is_from_bbkcloud_recyclebin";
    public static final String SYNC_PROTOCOL_VERSION = "sync_protocol_version";
    // 便签id
    public static final String ID = "_id";
    // 便签标题
    public static final String NOTE_TITLE = "note_title";
    // 文件夹id
    public static final String FOLDERID = "folderID";
    // 重要等级
    public static final String IMPORTANT_LEVEL = "importantLevel";
    // 创建时间
    public static final String CREATETIME = "createtime";
    // 便签加密字段 1表示加密 其他表示未加密
    public static final String IS_ENCRYPTED = "isEncrypted";
    // 便签同步状态 1普通 2增加 3删除 4更新
    public static final String STATE = "state";
    // 便签是否有图片 0没有 1表示有
    public static final String HAS_PHOTO = "has_photo";
    // 便签是否有闹钟 0没有 1表示有
    public static final String HAS_ALARM = "has_alarm";
    // 便签是否置顶 为0表示未置顶 为1表示置顶
    public static final String IS_STICK_TOP = "is_stick_top";
    // 便签是否有联系人 0没有 1表示有
    public static final String HAS_CONTACT = "has_contact";
    // 便签是否有密码 0没有 其他表示有
    public static final String HAS_PASSWD = "has_passwd";
    // 便签的内容
    public static final String CONTENT = "content";
    // 便签的新内容
    public static final String NEW_CONTENT = "new_content";
    // 便签的安卓的颜色解释标识
    public static final String COLOR = "color";

    public static final String EXT_PHONE = "ext_phone";
    // 是否为默认便签
    public static final String IS_DEFAULT = "is_default";
    // 添加闹钟的时间
    public static final String ALARM_TIME = "alarmtime";
    // 纸张底纹样式
    public static final String TEXTURE = "paper_texture";
    public static final String GUID = "guid";
    public static final String AUID = "auid";
    // 本地更新版本号同步(服务器端本地版本号)
    public static final String UPDATE_SEQUENCE_NUM = "update_sequence_num";
    public static final String USER_OPENID = "user_openid";
    public static final String DATE = "date";
    public static final String DIRTY = "dirty";
    public static final String BACK_UP_FIRST = "back_up_first";

    // 缓存闹钟旧的设置时间
    public static final String ALARM_OLD_TIME = "alarm_old_time";
    public static final String ALARM_PENDING_ID = "alarm_pending_id";

    // 记录粘贴、导入操作
    public static final String COME_TYPE = "come_type";
    // 标记便签是否为隐私便签
    public static final String MOVE_PRIVATE = "move_private";

    public static final String COMPATIBLE_TYPE = "compatible_type";

    /**
     * XHTML_CONTENT and XHTML_CONTENT_TEMP are separate columns from CONTENT and NEW_CONTENT; a
     * reader must pick the column it needs.
     */
    public static final String XHTML_CONTENT = "xhtml_content";
    public static final String XHTML_CONTENT_TEMP = "xhtml_content_temp";

    public static final String REACHABLE_ENCRYPTED_CONTENT = "reachable_encrypted_content";

    // 便签内容冲突标识
    public static final String NOTE_CONFLICT_TAG = "note_conflict_tag";

    // 笔记本guid
    public static final String NOTE_BOOK_GUID = "note_book_guid";

    public static final String IS_AI_NOTE = "is_ai_note";
    public static final String AI_NOTE_INPUT_CONTENT = "ai_note_input_content";
    public static final String AI_NOTE_COMMAND = "ai_note_command";
    //卡片加密后无痕内容
    public static final String CONTENT_NO_TAG = "content_no_tag";


    // Note 便签无痕字段
    public static final String CONTENT_DIGEST = "content_digest";

    public static final String PICTURE_MODE = "picture_mode";
    public static final String STYLE_CONFIGS = "style_configs";
    public static final String PICTURE_EXT_INFO = "picture_ext_info";

    /**
     * The constant name differs from the column: NOTE_STAMP maps to is_stamped.
     */
    public static final String NOTE_STAMP = "is_stamped";
    // 边距最左侧横坐标
    public static final String PAPER_MARGIN = "paper_margin";
    // 视图状态，0-正常; 1-删除; 2-copy; 5-还原
    public static final String SPECIAL_STATE = "special_state";
    // 插入云没有的图片，标记Note是否已经备份过
    public static final String SYNC_STATE = "sync_state";

    /**
     * Four separate timestamps: attribute update, content update, top-sort time and the last
     * content update.
     */
    public static final String ATTR_UPDATE_TIME = "attr_update_time";
    public static final String CONTENT_UPDATE_TIME = "content_update_time";
    public static final String TIME_FOR_TOP_SORT = "time_for_top_sort";
    public static final String LAST_CONTENT_UPDATE_TIME = "last_content_update_time";

    public final static String CURTIMEMILLIS = "curtimemillis";

    public final static String NOTE_DATA_STYLE = "note_data_style";

    /**
     * SYNC_FINISH and the two ACTION_ constants below are broadcast action strings, not column
     * names.
     */
    public static final String SYNC_FINISH = "com.vivo.notes.ACTION_SYNC_FINISH";
    // 通知更新有无工作状态笔记的intent
    public static final String ACTION_NOTES_CHANGED = "com.vivo.notes.ACTION_NOTES_CHANGED";

    // 通知更新是否开启云同步的开关
    public static final String ACTION_CLOUD_SWITCH_CHANGED = "com.vivo.notes.ACTION_CLOUD_SWITCH_CHANGED";

    public static final String FONT_STYLE_POSITION = "font_style_position";

}
