package com.android.notes.appwidgets.db;

import android.net.Uri;
import android.provider.BaseColumns;

import recyclerView.Keep;

/**
 * 待办
 *
 */
@Keep
public final class VivoNotesContract$ToDo implements BaseColumns {
    // 待办URI
    public static final Uri CONTENT_URI = Uri.parse("content://com.provider.notes/todo");

    // ID
    public static final String ID = "_id";
    // 待办类型
    public static final String TYPE = "type";
    // 待办背景颜色
    public static final String BACKGROUND_COLOR = "background_color";
    // 待办内容
    public static final String CONTENT = "content";
    // 待办提醒时间
    public static final String NOTICE_TIME = "notice_time";
    // 待办提醒类型
    public static final String NOTICE_TYPE = "notice_type";
    // 记录新增、更新、删除同步状态的时间
    public static final String MODIFIED_TIME = "modified_time";
    // 创建时间
    public static final String CREATED_TIME = "created_time";
    /**
     * GUID, AUID, UPDATE_SEQUENCE_NUM and DIRTY use the same column names as Note, so one string
     * serves both tables.
     */
    public static final String GUID = "guid";
    public static final String AUID = "auid";
    // 注意： 更新待办，需要先修改旧待办的数据库信息，然后再发通知
    public static final String UPDATE_SEQUENCE_NUM = "update_sequence_num";
    // 待办的DIRTY字段
    public static final String DIRTY = "dirty";
    // 循环提醒的规则
    public static final String ALARM_ROLE = "alarm_repeat_rule";
    // 记录待办的排序位置
    public static final String ITEM_ORDER = "item_order";
    // 缓存旧的提醒时间
    public static final String ALARM_OLD_TIME = "alarm_old_time";
    /**
     * ALARM_OLD_TIME and ALARM_PENDING_ID match Note's alarm column names.
     */
    public static final String ALARM_PENDING_ID = "alarm_pending_id";
    // 表情
    public static final String SYMBOL_INFO = "symbol_info";
    // 小部件提醒逻辑优化：widget已经轮询提醒过的，需要取消其闹钟提醒
    public static final String WIDGET_HAS_REMINDED = "widget_has_reminded";
    // 标记 todo 是否为隐私空间内的文件，1 - 隐私空间内创建，0 - 非隐私空间内创建
    public static final String MOVE_PRIVATE = "move_private";

    /**
     * USER_OPENID uses the same column name as in Note and Folder.
     */
    public static final String USER_OPENID = "user_openid";
}
