/*
 * Declares an abstract content provider that is also an SQLite transaction listener, holding one
 * raw per-thread value slot.
 */
package com.android.common.content;

import android.content.ContentProvider;
import android.database.sqlite.SQLiteTransactionListener;

public abstract class SQLiteContentProvider extends ContentProvider implements
        SQLiteTransactionListener {

    private final ThreadLocal threadLocalTransaction =
            new ThreadLocal();
}
