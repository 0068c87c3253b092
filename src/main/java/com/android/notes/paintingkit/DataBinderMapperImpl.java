/*
 * Data binding mapper for a module that registers no bound layouts of its own: its layout table
 * and its tag map are both empty and private, and no shown code fills them. collectDependencies
 * hands the framework two other mappers to consult: the base adapters mapper and the common module
 * mapper. With the tables empty, both getDataBinder overloads always return null and getLayoutId
 * always returns 0.
 */
package com.android.notes.paintingkit;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    private static final SparseIntArray layoutIdSparseArray = new SparseIntArray(0);

    @Override // androidx.databinding.DataBinderMapper
    public List collectDependencies() {
        // The initial capacity of 2 matches the two dependency mappers added below.
        ArrayList arrayList = new ArrayList(2);
        arrayList.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        arrayList.add(new com.android.notes.common.DataBinderMapperImpl());
        return arrayList;
    }

    @Override // androidx.databinding.DataBinderMapper
    public ViewDataBinding getDataBinder(DataBindingComponent dataBindingComponent, View view, int layoutId) {
        // SparseIntArray.get returns 0 for a missing key, so an unregistered layout id yields
        // null; the exception is reached only for a registered id whose view has no tag.
        if (layoutIdSparseArray.get(layoutId) <= 0 || view.getTag() != null) {
            return null;
        }
        throw new RuntimeException("view must have a tag");
    }

    @Override // androidx.databinding.DataBinderMapper
    public ViewDataBinding getDataBinder(DataBindingComponent dataBindingComponent, View[] views, int layoutId) {
        // The null and empty checks run first so that views[0] is only read when at least one view
        // exists.
        if (views == null || views.length == 0 || layoutIdSparseArray.get(layoutId) <= 0 || views[0].getTag() != null) {
            return null;
        }
        throw new RuntimeException("view must have a tag");
    }

    @Override // androidx.databinding.DataBinderMapper
    public int getLayoutId(String tag) {
        Integer num;
        // A null tag and an unknown tag both give 0, the value meaning no layout.
        if (tag == null || (num = LayoutIdMap.layoutIds.get(tag)) == null) {
            return 0;
        }
        return num.intValue();
    }

    @Override // androidx.databinding.DataBinderMapper
    public String convertBrIdToString(int localId) {
        // No binding ids are known here, so every id maps to null.
        return null;
    }

    private static abstract class LayoutIdMap {
        static final HashMap<String, Integer> layoutIds = new HashMap<>(0);
    }
}
