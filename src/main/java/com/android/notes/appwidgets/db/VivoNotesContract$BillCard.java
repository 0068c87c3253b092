package com.android.notes.appwidgets.db;

import android.net.Uri;
import android.provider.BaseColumns;

import recyclerView.Keep;

/**
 * 账单小卡片的显示内容
 */
@Keep
public final class VivoNotesContract$BillCard implements BaseColumns {
    /**
     * Served under the notesbill authority, not the notes authority used by Note and Folder, so
     * card totals come from a separate provider.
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
    /**
     * Same column name as in BillDetail, so one currency_id string works in queries on both
     * tables.
     */
    public static final String CURRENCY_ID = "currency_id";
}
