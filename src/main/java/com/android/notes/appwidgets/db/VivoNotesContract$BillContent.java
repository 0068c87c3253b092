package com.android.notes.appwidgets.db;

import android.provider.BaseColumns;

import recyclerView.Keep;

/**
 * 账单小卡片正文的显示内容
 */
@Keep
public final class VivoNotesContract$BillContent implements BaseColumns {
    // 显示内容
    public static final String CONTENT = "bill_content";
    // id
    public static final String ID = "_id";
}
