/*
 * Resolves data-binding objects for five folder-related layouts. A static table turns each layout
 * resource id into a small local constant from 1 to 5. getDataBinder looks the id up, requires the
 * root view's tag to match the expected "layout/<name>_0" string, and constructs the matching
 * binding class. getLayoutId goes the other way, from tag to resource id, through a lazily built
 * map. collectDependencies hands the data-binding framework five further mappers.
 */
package com.android.notes;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

  private static final int LAYOUT_DRAGITEMFOLDER = 1;

  private static final int LAYOUT_FRAGMENTFOLDER = 2;

  private static final int LAYOUT_HEADERSYSTEMFOLDER = 3;

  private static final int LAYOUT_ITEMFOLDER = 4;

  private static final int LAYOUT_ITEMLITEFOLDER = 5;

  /**
   * Local constants start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 means
   * the layout is not handled here.
   */
  private static final SparseIntArray layoutIds = new SparseIntArray(5);

  static {
    layoutIds.put(com.vivo.connect.R.layout.drag_item_folder, LAYOUT_DRAGITEMFOLDER);
    layoutIds.put(com.vivo.connect.R.layout.fragment_folder, LAYOUT_FRAGMENTFOLDER);
    layoutIds.put(com.vivo.connect.R.layout.header_system_folder, LAYOUT_HEADERSYSTEMFOLDER);
    layoutIds.put(com.vivo.connect.R.layout.item_folder, LAYOUT_ITEMFOLDER);
    layoutIds.put(com.vivo.connect.R.layout.item_lite_folder, LAYOUT_ITEMLITEFOLDER);
  }

  @Override
  public List collectDependencies() {
    ArrayList result = new ArrayList(5);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.android.notes.appwidgets.DataBinderMapperImpl());
    result.add(new com.android.notes.common.DataBinderMapperImpl());
    result.add(new com.android.notes.handwritten.DataBinderMapperImpl());
    result.add(new com.android.notes.paintingkit.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
    // Any resource id other than the five put in the static block yields 0, which skips the whole
    // block and returns null.
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is checked before the switch, so a missing tag fails with one RuntimeException for
      // every handled layout. A tag that is present but different fails inside its own case with
      // an IllegalArgumentException naming that layout.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_DRAGITEMFOLDER: {
          // Only the exact "_0" tag is accepted; a tag such as "layout/drag_item_folder_1" falls
          // through to the exception.
          if("layout/drag_item_folder_0".equals(tag)) {
            return new h5.AnimViewBean(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for drag_item_folder is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTFOLDER: {
          if("layout/fragment_folder_0".equals(tag)) {
            return new h5.FragmentFolderBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_folder is invalid. Received: " + tag);
        }
        case  LAYOUT_HEADERSYSTEMFOLDER: {
          if("layout/header_system_folder_0".equals(tag)) {
            return new h5.HandwrittenPageEventListener(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for header_system_folder is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMFOLDER: {
          if("layout/item_folder_0".equals(tag)) {
            return new h5.ActivityCleaner(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_folder is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMLITEFOLDER: {
          if("layout/item_lite_folder_0".equals(tag)) {
            return new h5.ItemLiteFolderBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_lite_folder is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent,
      View[] view, int layoutId) {
    // A null or empty array returns null before any lookup, so view[0] below always exists.
    if(view == null || view.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIds.get(layoutId);
    // For a handled layout only the first view's tag is checked. No binding is built for any
    // input, so the result is null whenever no exception is thrown.
    if((localizedLayoutId > 0) && (view[0].getTag() == null)) {
      throw new RuntimeException("view must have a tag");
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag maps to 0, the same value as an unknown tag, so callers can treat 0 as not found.
    if (tag == null) {
      return 0;
    }
    // An unknown tag gives a null Integer, which is mapped to 0 rather than unboxed.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Always null: this mapper supplies no binding-variable names.
    return null;
  }

  /**
   * The map lives in a nested class so its static block runs only when getLayoutId first reads
   * sKeys. If that method is never called, the map is never built.
   */
  private abstract static class InnerLayoutIdLookup {
    /**
     * The keys are exactly the tags getDataBinder accepts. A tag read back through getLayoutId
     * therefore gives the id that getDataBinder maps to the same binding.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(5);

    static {
      sKeys.put("layout/drag_item_folder_0", com.vivo.connect.R.layout.drag_item_folder);
      sKeys.put("layout/fragment_folder_0", com.vivo.connect.R.layout.fragment_folder);
      sKeys.put("layout/header_system_folder_0", com.vivo.connect.R.layout.header_system_folder);
      sKeys.put("layout/item_folder_0", com.vivo.connect.R.layout.item_folder);
      sKeys.put("layout/item_lite_folder_0", com.vivo.connect.R.layout.item_lite_folder);
    }
  }
}
