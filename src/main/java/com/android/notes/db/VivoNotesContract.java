package com.android.notes.db;

import android.net.Uri;
import android.provider.BaseColumns;

import androidx.annotation.Keep;

/**
 * Holds only static members, and its nested classes are static, so each class is initialized on
 * its own first use; reading Note.CONTENT_URI does not run the Uri.parse calls of this outer
 * class.
 */
public final class VivoNotesContract {

    /**
     * Uses the notesbill authority, unlike the note URIs below, so an observer registered under
     * com.provider.notes never matches it.
     */
    public static final Uri NOTIFY_BILL_UPDATE_URI = Uri.parse("content://com.provider.notesbill/notify_bill_update");

    /**
     * A sibling of NOTIFY_BILL_UPDATE_URI rather than a child, so an observer registered on one of
     * them with notifyForDescendants false does not receive changes posted to the other.
     */
    public static final Uri NOTIFY_BILL_UPDATE_BY_EXTERNAL_URI = Uri.parse("content://com.provider.notesbill/notify_bill_update_by_external");

    /**
     * Sits at the authority root, not under /note, so a ContentObserver registered on CONTENT_URI,
     * even with descendants enabled, does not see changes posted here; only an observer on this
     * exact URI or on the bare authority with descendants does.
     */
    public static final Uri NOTIFY_NOTE_UPDATE_URI = Uri.parse("content://com.provider.notes/notify_note_update");

    /**
     * Kept apart from NOTIFY_NOTE_UPDATE_URI, so a component that must react to both has to
     * register for each one, or for the authority root with descendants enabled.
     */
    public static final Uri NOTIFY_NOTE_UPDATE_BY_EXTERNAL_URI = Uri.parse("content://com.provider.notes/notify_note_update_by_external");

    /**
     * Same root-level layout as the note notify URIs; Folder.CONTENT_URI is /folder, so an
     * observer on that path does not receive this one.
     */
    public static final Uri NOTIFY_FOLDER_UPDATE_URI = Uri.parse("content://com.provider.notes/notify_folder_update");

    /**
     * Same string as Note.CONTENT_URI. Uri.equals compares the string form, so the two are equal
     * even though each Uri.parse call makes its own object; inside Note, the bare name CONTENT_URI
     * means Note's field, which shadows this one.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.provider.notes/note");

    /**
     * NOTES_URI, NOTES_CONTENT_URI and NOTE_CONTENT_URI all hold the very object in CONTENT_URI,
     * so they are identical by reference as well as equal, and changing the string in CONTENT_URI
     * moves all three.
     */
    public static final Uri NOTES_URI = CONTENT_URI;

    public static final Uri NOTES_CONTENT_URI = CONTENT_URI;

    public static final Uri NOTE_CONTENT_URI = CONTENT_URI;

    public static final Uri TODO_URI = Uri.parse("content://com.provider.notes/todo");

    /**
     * No nested class in this contract declares column keys or a URI of its own for the alarm
     * path.
     */
    public static final Uri ALARM_URI = Uri.parse("content://com.provider.notes/alarm");

    /**
     * Document, further down, declares only column keys and has no URI field, so this is the one
     * document URI in the contract.
     */
    public static final Uri DOCUMENT_URI = Uri.parse("content://com.provider.notes/document");

    public static final class ClearContent implements BaseColumns {
        /**
         * Path /clear is a single segment at the authority root and is not a child of any table
         * URI declared here.
         */
        public static final Uri CLEAR_URI = Uri.parse("content://com.provider.notes/clear");
    }

    @Keep
    public static final class Note implements BaseColumns {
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
         * A child of /note, so an observer registered on CONTENT_URI with notifyForDescendants
         * true also receives changes posted to this path.
         */
        public static final Uri CONTENT_URI_GUID = Uri
                .parse("content://com.provider.notes/note/guid");

        /**
         * Also a child of /note, next to CONTENT_URI_GUID; the two differ only in their last
         * segment.
         */
        public static final Uri CONTENT_URI_CREATE_TIME = Uri.parse("content://com.provider.notes/note/createtime");

        /**
         * GENERAL_NOTE_TYPE and HAND_WRITTEN_NOTE_TYPE are int compile-time constants, so callers
         * compile 0 and 100 in directly; changing either needs every user recompiled, and any
         * value already persisted keeps the old number.
         */
        public static final int GENERAL_NOTE_TYPE = 0;
        /**
         * Far from the Resources type codes, which run 1 to 9, so these two numbers never collide
         * with them.
         */
        public static final int HAND_WRITTEN_NOTE_TYPE = 100;

        public static final String FROM_CLOUD_RECYCLE_BIN = "is_from_bbkcloud_recyclebin";
        /**
         * Same string as Resources.SYNC_PROTOCOL_VERSION, so a key built from either constant
         * names the same thing.
         */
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

        public static final String XHTML_CONTENT = "xhtml_content";
        /**
         * A key of its own, distinct from XHTML_CONTENT by the _temp suffix, so reading one never
         * returns the value stored under the other.
         */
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
         * The field name NOTE_STAMP and its value is_stamped differ; only the value reaches a
         * query or a ContentValues key, so renaming the field is harmless while editing the string
         * is not.
         */
        public static final String NOTE_STAMP = "is_stamped";
        // 边距最左侧横坐标
        public static final String PAPER_MARGIN = "paper_margin";
        // 视图状态，0-正常; 1-删除; 2-copy; 5-还原
        public static final String SPECIAL_STATE = "special_state";
        // 插入云没有的图片，标记Note是否已经备份过
        public static final String SYNC_STATE = "sync_state";

        public static final String ATTR_UPDATE_TIME = "attr_update_time";
        public static final String CONTENT_UPDATE_TIME = "content_update_time";
        public static final String TIME_FOR_TOP_SORT = "time_for_top_sort";
        public static final String LAST_CONTENT_UPDATE_TIME = "last_content_update_time";

        public final static String CURTIMEMILLIS = "curtimemillis";

        public final static String NOTE_DATA_STYLE = "note_data_style";

        /**
         * SYNC_FINISH, ACTION_NOTES_CHANGED and ACTION_CLOUD_SWITCH_CHANGED are Intent action
         * strings, not column keys. An IntentFilter matches actions by exact string, so sender and
         * receiver must both use these values unchanged.
         */
        public static final String SYNC_FINISH = "com.vivo.notes.ACTION_SYNC_FINISH";
        // 通知更新有无工作状态笔记的intent
        public static final String ACTION_NOTES_CHANGED = "com.vivo.notes.ACTION_NOTES_CHANGED";

        // 通知更新是否开启云同步的开关
        public static final String ACTION_CLOUD_SWITCH_CHANGED = "com.vivo.notes.ACTION_CLOUD_SWITCH_CHANGED";

        public static final String FONT_STYLE_POSITION = "font_style_position";
    }

    /**
     * 文件夹
     *
     */
    @Keep
    public static final class Folder implements BaseColumns {
        /**
         * This and CONTENT_URI_GUID are children of CONTENT_URI declared below; field order does
         * not matter here because each is parsed from its own literal.
         */
        public static final Uri CONTENT_URI_FOLDER_NAME = Uri
                .parse("content://com.provider.notes/folder/folder_name");
        public static final Uri CONTENT_URI_GUID = Uri
                .parse("content://com.provider.notes/folder/guid");
        /**
         * Parent of the two URIs above. COUNT and ENCRYPTED_COUNT below map to num and
         * encrypted_num, not to the _count key inherited from BaseColumns.
         */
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
        public static final String FOLDER_DIRTY = "folder_dirty";
        // 文件夹便签数目
        public static final String COUNT = "num";
        // 加密便签文件夹COUNT
        public static final String ENCRYPTED_COUNT = "encrypted_num";
        /**
         * Folder uses create_time and update_time, while Note.CREATETIME is createtime with no
         * underscore; code that copies a time between the two kinds of row must switch keys.
         */
        public static final String UPDATE_TIME = "update_time";
        // 用于记录新老用户的容灾问题
        public static final String USER_OPENID = "user_openid";
        public static final String NEW_FOLDER_NAME = "new_folder_name";
    }

    /**
     * NOTE_GUID and NOTEID give two keys that name the owning note, one by guid and one by id.
     */
    @Keep
    public static final class Picture implements BaseColumns {
        /**
         * Ends in picture/picture, a child of CONTENT_URI whose last segment repeats the table
         * name.
         */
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
         * DOMAIN_ADDR, RESOURCE_KEY, RESOURCE_SIZE, CLEAR_STATUS, DOWNLOAD_STATUS and
         * SCOPED_STORAGE reuse the strings in Record, and all but SCOPED_STORAGE also appear in
         * Resources, where the first of them is named DOMAIN_ADDRESS.
         */
        public static final String DOMAIN_ADDR = "domain_address";

        public static final String RESOURCE_KEY = "resource_key";

        public static final String RESOURCE_SIZE = "resource_size";
        // 0 表示最新， 1 表示过期
        public static final String CLEAR_STATUS = "clear_status";

        public static final String DOWNLOAD_STATUS = "download_status";

        public static final String SCOPED_STORAGE = "scoped_storage";

        public static final String DIGEST_STATUS = "digest_status";
    }

    @Keep
    public static final class Record implements BaseColumns {
        public static final Uri CONTENT_URI = Uri.parse("content://com.provider.notes/record");

        public static final Uri CONTENT_URI_NAME = Uri
                .parse("content://com.provider.notes/record/recordname");
        /**
         * Path recordguid is one segment at the authority root rather than record/guid, so unlike
         * the guid URIs of Note, Folder and Picture it is not a descendant of CONTENT_URI for
         * observers.
         */
        public static final Uri CONTENT_URI_GUID = Uri
                .parse("content://com.provider.notes/recordguid");

        /**
         * NOTEID and NOTE_GUID both tie a recording to its note, with the same key strings as in
         * Picture.
         */
        public static final String NOTEID = "noteid";

        public static final String RECORDNAME = "recordname";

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

    /**
     * 账单详情内容
     */
    @Keep
    public static final class BillDetail implements BaseColumns {
        // 时间戳
        public static final String TIMESTAMP = "timestamp";
        // 备忘录事务id
        public static final String EVENT_ID = "event_id";
        // 收入支出类型
        public static final String INCOME_OR_EXPENSES = "income_or_expenses";
        // 场景id
        public static final String DETAIL_SCENEID = "scene_id";
        // 数据源
        public static final String DATA_SOURCE_ID = "data_source_id";
        // 收到账单的时间
        public static final String CREATE_TIME = "create_time";
        // 更新时间
        public static final String UPDATE_TIME = "update_time";
        // 0未加密 1加密状态
        public static final String IS_ENCRYPT = "is_encrypt";
        // 唯一id
        public static final String ID = "_id";
        /**
         * Same string as BillCard.CURRENCY_ID, so a currency key read from a card and from a
         * detail row names the same thing.
         */
        public static final String CURRENCY_ID = "currency_id";
        public static final String CURRENCY_DATA = "currency_data";
        /**
         * source_id and DATA_SOURCE_ID's data_source_id are two separate keys and do not alias
         * each other.
         */
        public static final String SOURCE_ID = "source_id";
        // 更新通知action
        public static final String CHANGE_ACTION = "com.android.notes.databasechange";
        // 目录id
        public static final String FOLDER_ID = "folder_id";
        // 同步后的是否正在跟其它账单合成
        public static final String IS_MERGED = "is_merged";
        // 脏标记
        public static final String DETAIL_DIRTY = "dirty";
        // -1 正常 1 删除
        public static final String DELETED = "deleted";
        /**
         * Shares the notesbill authority with the bill notify URIs, but those sit at the root, so
         * they are not descendants of this path. DELETED above marks normal as -1 and deleted as
         * 1, so a test for deleted rows compares with 1 rather than with nonzero.
         */
        public static final Uri CONTENT_URI = Uri
                .parse("content://com.provider.notesbill/notes_bill_detail");
    }

    /**
     * 账单小卡片的显示内容
     */
    @Keep
    public static final class BillCard implements BaseColumns {
        /**
         * BillCard.IS_ENCRYPT is card_encrypt while BillDetail.IS_ENCRYPT is is_encrypt, so the
         * same field name maps to a different key in each class.
         */
        public static final Uri CONTENT_URI = Uri
                .parse("content://com.provider.notesbill/notes_bill_card");
        // 本月支出
        public static final String MONTH_EXPENSES = "month_expenses";
        // 本月收入
        public static final String MONTH_INCOME = "month_income";
        // 日支出
        public static final String DAY_EXPENSES = "day_expenses";
        // id
        public static final String ID = "_id";
        // 是否加密
        public static final String IS_ENCRYPT = "card_encrypt";
        public static final String CURRENCY_ID = "currency_id";
    }

    /**
     * 子备忘录可以是网购、家政、通信内容
     */
    @Keep
    public static final class BillEvent implements BaseColumns {
        /**
         * The third notesbill table URI; BillDataSource, BillCurrency and BillContent below
         * declare no URI at all.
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

    /**
     * ID repeats the value of BaseColumns._ID, which this class also inherits, so both names give
     * _id.
     */
    @Keep
    public static final class BillDataSource implements BaseColumns {
        // id
        public static final String ID = "_id";
        // 应用包名
        public static final String PACKAGE = "package";
    }

    @Keep
    public static final class BillCurrency implements BaseColumns {
        // id
        public static final String ID = "_id";
        // 类型
        public static final String TYPE = "currency_type";
    }

    /**
     * 账单小卡片正文的显示内容
     */
    @Keep
    public static final class BillContent implements BaseColumns {
        // 显示内容
        public static final String CONTENT = "bill_content";
        // id
        public static final String ID = "_id";
    }

    /**
     * 待办
     *
     */
    @Keep
    public static final class ToDo implements BaseColumns {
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
        public static final String ALARM_PENDING_ID = "alarm_pending_id";
        // 表情
        public static final String SYMBOL_INFO = "symbol_info";
        // 小部件提醒逻辑优化：widget已经轮询提醒过的，需要取消其闹钟提醒
        public static final String WIDGET_HAS_REMINDED = "widget_has_reminded";
        // 标记 todo 是否为隐私空间内的文件，1 - 隐私空间内创建，0 - 非隐私空间内创建
        public static final String MOVE_PRIVATE = "move_private";

        /**
         * Like MOVE_PRIVATE above, and ITEM_ORDER, which matches Folder.ITEM_ORDER, this reuses a
         * key string declared in another class, so both kinds of row use one name for it.
         */
        public static final String USER_OPENID = "user_openid";
    }

    @Keep
    public static final class Resources implements BaseColumns {
        public static final Uri CONTENT_URI = Uri
                .parse("content://com.provider.notes/resources");
        // 手写笔记
        public static final int RES_TYPE = 1;
        /**
         * HANDWRITTEN_TYPE equals RES_TYPE at 1, so a stored type of 1 matches both; a switch on
         * the type cannot list both constants as case labels, because Java rejects duplicate case
         * values.
         */
        public static final int HANDWRITTEN_TYPE = 1;

        /**
         * The codes run 1 through 9 with no gap, so a stored value outside that range matches none
         * of these constants.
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

        /**
         * Resources and Label use note_id while Picture and Record use noteid, so the note id key
         * differs by class and must come from the matching one.
         */
        public static final String NOTE_ID = "note_id";

        public static final String GUID = "guid";

        public static final String NAME = "name";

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

        public static final String SYNC_PROTOCOL_VERSION = "sync_protocol_version";

        public static final String DOWNLOAD_STATUS = "download_status";

        public static final String CLEAR_STATUS = "clear_status";
    }

    /**
     * 标签
     *
     */
    @Keep
    public static final class Label implements BaseColumns {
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

        public static final String AUID = "auid";

        public static final String UPDATE_SEQUENCE_NUM = "update_sequence_num";

        /**
         * Label also carries create and update times under create_time and update_time, the same
         * strings used by Folder, Picture, Record and Resources.
         */
        public static final String LABEL_DIRTY = "label_dirty";
        public static final String CREATE_TIME = "create_time";
        public static final String UPDATE_TIME = "update_time";
    }

    @Keep
    public static final class Document implements BaseColumns {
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

        public static final String VIVO_REMAIN_0 = "vivo_remian_0";
        public static final String VIVO_REMAIN_1 = "vivo_remian_1";

        public static final String UPDATE_SEQUENCE_NUM = "update_sequence_num";
        public static final String DIRTY = "dirty";

        public static final String DELETE_TIME = "delete_time";

        public static final String RESET_STATUS = "reset_status";

        /**
         * Four local keys have REMOTE_ counterparts: DOCUMENT_KEY with REMOTE_DOCUMENT_KEY,
         * UPDATE_TIME with REMOTE_UPDATE_TIME, DELETE_STATE with REMOTE_DELETE_STATE and
         * DOCUMENT_SIZE with REMOTE_DOCUMENT_SIZE. Each is its own key, so one row can hold both
         * values at once.
         */
        public static final String REMOTE_DOCUMENT_KEY = "remote_document_key";
        public static final String REMOTE_UPDATE_TIME = "remote_update_time";
        public static final String REMOTE_DELETE_STATE = "remote_delete_state";
        public static final String REMOTE_DOCUMENT_SIZE = "remote_document_size";

        // 删除文件名字
        public static final String DELETE_FILE_PATH = "delete_file_path";
        public static final String OPEN_ID = "open_id";
        @Deprecated
        public static final String REMOTE_DELETED = "remote_deleted";
        @Deprecated
        public static final String FILE_ID = "file_id";
        public static final String REMOTE_NAME = "remote_name";
        public static final String FILE_CREATE_TIME = "file_create_time";
    }

    @Keep
    public static final class Memo implements BaseColumns {
        // 便签URI
        public static final Uri CONTENT_URI = Uri.parse("content://com.provider.notes/memo");
        /**
         * memo_save_top is a separate root-level path, not a child of /memo, so observers on
         * CONTENT_URI do not receive its changes.
         */
        public static final Uri SAVE_TOP_CONTENT_URI = Uri.parse("content://com.provider.notes/memo_save_top");

        public static final String MEMO_WIDGET_ID = "widget_id";
        public static final String MEMO_TODO_GUID = "todo_guid";
    }

    @Keep
    public static final class FileStorageConfiguration implements BaseColumns {
        public static final Uri CONTENT_URI = Uri
                .parse("content://com.provider.notes/file_storage_configuration");
        /**
         * FOLDER_NAME and RESOURCE_TYPE repeat the strings of Folder.FOLDERNAME and
         * Resources.RESOURCE_TYPE.
         */
        public static final String FOLDER_NAME = "folder_name";
        public static final String RESOURCE_TYPE = "resource_type";
        public static final String ID = "_id";
    }

    /**
     * HistoryNote and HistoryResources each declare only a URI, and no key beyond the BaseColumns
     * ones is declared for them here.
     */
    @Keep
    public static final class HistoryNote implements BaseColumns {
        public static final Uri CONTENT_URI = Uri.parse("content://com.provider.notes/history_note");
    }

    @Keep
    public static final class HistoryResources implements BaseColumns {
        /**
         * history_resources sits beside history_note at the authority root, not under it, so
         * neither path is a descendant of the other.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://com.provider.notes/history_resources");
    }
}
