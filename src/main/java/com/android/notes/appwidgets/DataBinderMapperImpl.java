/*
 * A data binding mapper that holds no layouts of its own, since its tag-required table and its
 * tag-to-layout map are both created empty. As a result both getDataBinder overloads return null
 * and getLayoutId returns 0. Layout lookups are served by the two mappers listed in
 * collectDependencies.
 */
package com.android.notes.appwidgets;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

  private static final SparseIntArray tagRequiredLayouts;
  static {
    tagRequiredLayouts = new SparseIntArray(0);
    
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent mapper, View view, int layoutId) {
                // With an empty table, get returns 0 for every id, so the tag check is skipped and
                // null is returned.
                if(tagRequiredLayouts.get(layoutId) > 0) {
                Object tag = view.getTag();
                if(tag == null) {
                    throw new java.lang.RuntimeException("view must have a tag");
                }
            }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent mapper, View[] views, int layoutId) {
                    // A null or empty array returns null before views[0] is read.
                    if(views == null || views.length == 0) {
                return null;
            }
                if(tagRequiredLayouts.get(layoutId) > 0) {
                Object tag = views[0].getTag();
                if(tag == null) {
                    throw new java.lang.RuntimeException("view must have a tag");
                }
            }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // A missing tag, or a null tag as above, gives 0.
    Integer tmpVal = (Integer) LayoutIdHolder.layoutIds.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public List collectDependencies() {
    // The data binding framework also consults these mappers, so bindings for their layouts
    // resolve even though this one holds none.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.android.notes.common.DataBinderMapperImpl());
    return result;
  }

  @Override
  public String convertBrIdToString(int localId) {
    return null;
  }

  private static abstract class LayoutIdHolder {
    static final HashMap layoutIds;
    static {
      layoutIds = new HashMap(0);
    }
  }
}
