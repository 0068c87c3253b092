package com.android.notes.appwidgets.db;

import android.provider.BaseColumns;

import recyclerView.Keep;

/**
 * Holds column names only; PACKAGE stores an app package name.
 */
@Keep
public final class VivoNotesContract$BillDataSource implements BaseColumns {
    // id
    public static final String ID = "_id";
    // 应用包名
    public static final String PACKAGE = "package";
}
