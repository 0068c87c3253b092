/*
 * Maps layout resources to generated data-binding classes for the one layout this module binds,
 * and chains to the base adapters mapper through collectDependencies. layoutIds turns a resource
 * id into a local index, LayoutTags turns a root view tag back into the resource id, and
 * getDataBinder checks the tag before picking the binding class.
 */
package com.android.notes.common;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import binding.EditorNoteTransitionLayoutBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * SparseIntArray.get returns 0 for unknown keys, so 0 means the layout is not handled by this
     * mapper.
     */
    private static final SparseIntArray layoutIds = new SparseIntArray(1);

    static {
        layoutIds.put(R.layout.editor_note_transition_layout, 1);
    }

    private abstract static class LayoutTags {
        static final HashMap layoutTags = new HashMap(1);

        static {
            layoutTags.put("layout/editor_note_transition_layout_0", Integer.valueOf((int) R.layout.editor_note_transition_layout));
        }
    }

    @Override
    public List collectDependencies() {
        ArrayList dependencies = new ArrayList(1);
        dependencies.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return dependencies;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // Example: the transition layout id maps to 1 and goes on to the tag check; any other id
        // gives 0, and the method returns null so another mapper can try.
        int localizedLayoutId = layoutIds.get(layoutId);
        if (localizedLayoutId > 0) {
            Object tag = view.getTag();
            if (tag != null) {
                if (localizedLayoutId != 1) {
                    return null;
                }
                if ("layout/editor_note_transition_layout_0".equals(tag)) {
                    return new EditorNoteTransitionLayoutBindingImpl(bindingComponent, view);
                }
                // A tagged view whose tag is not the expected layout key is rejected here rather
                // than bound.
                throw new IllegalArgumentException("The tag for editor_note_transition_layout is invalid. Received: " + tag);
            }
            throw new RuntimeException("view must have a tag");
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // Returns null when there are no views, when the layout is unknown, or when the first view
        // is tagged; only an untagged first view of a known layout throws.
        if (views == null || views.length == 0 || layoutIds.get(layoutId) <= 0 || views[0].getTag() != null) {
            return null;
        }
        throw new RuntimeException("view must have a tag");
    }

    @Override
    public int getLayoutId(String tag) {
        Integer layoutId;
        // A null or unknown tag yields 0, the same not-found value that layoutIds uses.
        if (tag == null || (layoutId = (Integer) LayoutTags.layoutTags.get(tag)) == null) {
            return 0;
        }
        return layoutId.intValue();
    }

    @Override
    public String convertBrIdToString(int localId) {
        return null;
    }
}
