package com.android.notes.settingsearch;

import android.content.Context;

import java.util.List;

/**
 * Holds the ItemLister callback that builds the entries offered to settings search.
 */
public interface SearchableItemSource {

    public interface ItemLister {

        List<SearchableEntry> listItems(Context context, boolean packageHasBeenDeleted);
    }

}
