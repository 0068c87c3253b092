package com.android.notes.appwidgets.db;

import android.net.Uri;
import android.provider.BaseColumns;

import recyclerView.Keep;

/**
 * 账单详情内容
 */
@Keep
public final class VivoNotesContract$BillDetail implements BaseColumns {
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
     * CURRENCY_ID and CURRENCY_DATA are separate columns; writing one does not change the other.
     */
    public static final String CURRENCY_ID = "currency_id";
    public static final String CURRENCY_DATA = "currency_data";
    /**
     * SOURCE_ID is a different column from DATA_SOURCE_ID, so the two names are not
     * interchangeable in queries.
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
     * Same notesbill authority as BillCard and BillEvent, with path notes_bill_detail.
     */
    public static final Uri CONTENT_URI = Uri
            .parse("content://com.provider.notesbill/notes_bill_detail");
}
