/*
 * Data binding mapper for this module's layouts: it turns a layout resource id plus a root view
 * into the matching generated binding class, and turns a root view's tag back into a layout id.
 * Two static tables drive it, one from layout id to a local index used by the switch in
 * getDataBinder, and one from tag string to layout id used by getLayoutId; the tag strings in both
 * must match for the round trip to work. Unknown layouts yield null or 0, leaving them to the
 * mappers listed by collectMappers.
 */
package com.android.notes.handwritten;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import databinding.HandwrittenActivityMainBinding;
import databinding.HandwrittenFragmentHandwrittenNotePreviewListBinding;
import databinding.HandwrittenFragmentMulitBinding;
import databinding.HandwrittenFragmentNoteEditorBinding;
import databinding.HandwrittenFragmentNoteListBinding;
import databinding.HandwrittenNoteItemBinding;
import databinding.HandwrittenRecycleviewFootItemBinding;
import databinding.HandwrittenShareDialogBinding;
import databinding.HandwrittenSharePictureItemBinding;
import databinding.HandwrittenTitleLayoutBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local indexes start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 means
   * the layout is not one of this module's.
   */
  private static final int LAYOUT_HANDWRITTENACTIVITYMAIN = 1;

  private static final int LAYOUT_HANDWRITTENFRAGMENTHANDWRITTENNOTEPREVIEWLIST = 2;

  private static final int LAYOUT_HANDWRITTENFRAGMENTMULIT = 3;

  private static final int LAYOUT_HANDWRITTENFRAGMENTNOTEEDITOR = 4;

  private static final int LAYOUT_HANDWRITTENFRAGMENTNOTELIST = 5;

  private static final int LAYOUT_HANDWRITTENNOTEITEM = 6;

  private static final int LAYOUT_HANDWRITTENRECYCLEVIEWFOOTITEM = 7;

  private static final int LAYOUT_HANDWRITTENSHAREDIALOG = 8;

  private static final int LAYOUT_HANDWRITTENSHAREPICTUREITEM = 9;

  private static final int LAYOUT_HANDWRITTENTITLELAYOUT = 10;

  /**
   * Sized for the ten layouts below; adding a layout needs a new constant, an entry here, a case
   * in getDataBinder and an entry in InnerLayoutIdLookup.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(10);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.handwritten_activity_main, LAYOUT_HANDWRITTENACTIVITYMAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.handwritten_fragment_handwritten_note_preview_list, LAYOUT_HANDWRITTENFRAGMENTHANDWRITTENNOTEPREVIEWLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.handwritten_fragment_mulit, LAYOUT_HANDWRITTENFRAGMENTMULIT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.handwritten_fragment_note_editor, LAYOUT_HANDWRITTENFRAGMENTNOTEEDITOR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.handwritten_fragment_note_list, LAYOUT_HANDWRITTENFRAGMENTNOTELIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.handwritten_note_item, LAYOUT_HANDWRITTENNOTEITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.handwritten_recycleview_foot_item, LAYOUT_HANDWRITTENRECYCLEVIEWFOOTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.handwritten_share_dialog, LAYOUT_HANDWRITTENSHAREDIALOG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.handwritten_share_picture_item, LAYOUT_HANDWRITTENSHAREPICTUREITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.handwritten_title_layout, LAYOUT_HANDWRITTENTITLELAYOUT);
  }

  @Override
  public List<DataBinderMapper> collectMappers() {
    // Lists the mappers of the modules this one depends on, so bindings for their layouts can be
    // found too; the capacity of 3 matches the three added.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(3);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.android.notes.common.DataBinderMapperImpl());
    result.add(new com.android.notes.paintingkit.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Unknown layout ids give 0, which skips the block and returns null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A known layout's root must carry its tag; a missing tag fails at once instead of building
      // a binding on the wrong view.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case accepts only the exact tag for its layout; e.g. handwritten_note_item maps to 6,
      // tag "layout/handwritten_note_item_0" yields HandwrittenNoteItemBinding, and any other tag
      // throws IllegalArgumentException naming the layout and the tag received.
      switch(localizedLayoutId) {
        case  LAYOUT_HANDWRITTENACTIVITYMAIN: {
          if ("layout/handwritten_activity_main_0".equals(tag)) {
            return new HandwrittenActivityMainBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for handwritten_activity_main is invalid. Received: " + tag);
        }
        case  LAYOUT_HANDWRITTENFRAGMENTHANDWRITTENNOTEPREVIEWLIST: {
          if ("layout/handwritten_fragment_handwritten_note_preview_list_0".equals(tag)) {
            return new HandwrittenFragmentHandwrittenNotePreviewListBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for handwritten_fragment_handwritten_note_preview_list is invalid. Received: " + tag);
        }
        case  LAYOUT_HANDWRITTENFRAGMENTMULIT: {
          if ("layout/handwritten_fragment_mulit_0".equals(tag)) {
            return new HandwrittenFragmentMulitBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for handwritten_fragment_mulit is invalid. Received: " + tag);
        }
        case  LAYOUT_HANDWRITTENFRAGMENTNOTEEDITOR: {
          if ("layout/handwritten_fragment_note_editor_0".equals(tag)) {
            return new HandwrittenFragmentNoteEditorBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for handwritten_fragment_note_editor is invalid. Received: " + tag);
        }
        case  LAYOUT_HANDWRITTENFRAGMENTNOTELIST: {
          if ("layout/handwritten_fragment_note_list_0".equals(tag)) {
            return new HandwrittenFragmentNoteListBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for handwritten_fragment_note_list is invalid. Received: " + tag);
        }
        case  LAYOUT_HANDWRITTENNOTEITEM: {
          if ("layout/handwritten_note_item_0".equals(tag)) {
            return new HandwrittenNoteItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for handwritten_note_item is invalid. Received: " + tag);
        }
        case  LAYOUT_HANDWRITTENRECYCLEVIEWFOOTITEM: {
          if ("layout/handwritten_recycleview_foot_item_0".equals(tag)) {
            return new HandwrittenRecycleviewFootItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for handwritten_recycleview_foot_item is invalid. Received: " + tag);
        }
        case  LAYOUT_HANDWRITTENSHAREDIALOG: {
          if ("layout/handwritten_share_dialog_0".equals(tag)) {
            return new HandwrittenShareDialogBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for handwritten_share_dialog is invalid. Received: " + tag);
        }
        case  LAYOUT_HANDWRITTENSHAREPICTUREITEM: {
          if ("layout/handwritten_share_picture_item_0".equals(tag)) {
            return new HandwrittenSharePictureItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for handwritten_share_picture_item is invalid. Received: " + tag);
        }
        case  LAYOUT_HANDWRITTENTITLELAYOUT: {
          if ("layout/handwritten_title_layout_0".equals(tag)) {
            return new HandwrittenTitleLayoutBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for handwritten_title_layout is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for layouts missing from the table, since each known index returns or throws in
    // its case.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinderForViews(DataBindingComponent component, View[] views, int layoutId) {
    // Null or empty view arrays return null before any lookup.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked, and only for known layouts; a missing tag throws,
      // otherwise the method returns null.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag gives 0 without touching the table, the same result as an unknown tag.
    if (tag == null) {
      return 0;
    }
    // Reading sKeys triggers InnerLayoutIdLookup's static initializer, so the tag table is built
    // on the first getLayoutId call rather than when this mapper class loads.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Holder for the tag table; abstract so it is never instantiated, and only its static map is
   * used.
   */
  private abstract static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(10);

    static {
      // Keys are exactly the tag strings compared in getDataBinder, so getLayoutId followed by
      // getDataBinder on the same view resolves to the same binding.
      sKeys.put("layout/handwritten_activity_main_0", R.layout.handwritten_activity_main);
      sKeys.put("layout/handwritten_fragment_handwritten_note_preview_list_0", R.layout.handwritten_fragment_handwritten_note_preview_list);
      sKeys.put("layout/handwritten_fragment_mulit_0", R.layout.handwritten_fragment_mulit);
      sKeys.put("layout/handwritten_fragment_note_editor_0", R.layout.handwritten_fragment_note_editor);
      sKeys.put("layout/handwritten_fragment_note_list_0", R.layout.handwritten_fragment_note_list);
      sKeys.put("layout/handwritten_note_item_0", R.layout.handwritten_note_item);
      sKeys.put("layout/handwritten_recycleview_foot_item_0", R.layout.handwritten_recycleview_foot_item);
      sKeys.put("layout/handwritten_share_dialog_0", R.layout.handwritten_share_dialog);
      sKeys.put("layout/handwritten_share_picture_item_0", R.layout.handwritten_share_picture_item);
      sKeys.put("layout/handwritten_title_layout_0", R.layout.handwritten_title_layout);
    }
  }
}
