/*
 * Creates table cells by type code: 1 gives an EditableTableItem and any other value gives a
 * DefaultTableItem, both built with the given Context.
 */
package com.android.notes.table;

import android.content.Context;

import com.android.notes.table.item.DefaultTableItem;
import com.android.notes.table.item.EditableTableItem;
import com.android.notes.table.item.TableCell;

public class TableItemFactory {
    public static TableCell createItem(int type, Context context) {
        switch (type) {
            case 1:
                return new EditableTableItem(context);
            default:
                return new DefaultTableItem(context);
        }
    }
}
