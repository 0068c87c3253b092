package com.android.notes.datetimepicker;

import java.util.ArrayList;

/**
 * List whose null entries are filled lazily from the item source on first access.
 */
public class CacheList<T> extends ArrayList<T> {
    private ItemSource mCacheAdapter;

    public CacheList(ItemSource dataSource) {
        mCacheAdapter = dataSource;
    }

    @Override
    public T get(int index) {
        T element = super.get(index);
        if (element == null) {
            element = (T) mCacheAdapter.getItem(index);
            set(index, element);
        }
        return element;
    }

    public interface ItemSource {
        Object getItem(int index);
    }
}
