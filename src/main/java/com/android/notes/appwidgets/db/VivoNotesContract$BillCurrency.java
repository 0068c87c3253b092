package com.android.notes.appwidgets.db;

import android.provider.BaseColumns;

import recyclerView.Keep;

/**
 * Holds column names only; this class declares no URI of its own.
 */
@Keep
public final class VivoNotesContract$BillCurrency implements BaseColumns {

    // id
    public static final String ID = "_id";
    // 类型
    public static final String TYPE = "currency_type";
}
