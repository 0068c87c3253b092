/*
 * Default item lister that returns null instead of a list, so callers must null-check.
 */
package com.android.notes.settingsearch;

import android.content.Context;

import java.util.List;

public class EmptyItemLister implements SearchableItemSource.ItemLister {

    @Override
    public List<SearchableEntry> listItems(Context context, boolean enabled) {
        return null;
    }

}
