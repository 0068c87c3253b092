/*
 * Maps a layout id to the binding class that wraps a view inflated from it: three layouts are
 * known, and any other id gives null. The lookups for view arrays, tags and binding ids always
 * return null or 0.
 */
package androidx.databinding;

import android.view.View;

import com.android.notes.R;

import databinding.BatchSelectLayoutBinding;
import databinding.HandwrittenActivityMainBinding;
import databinding.PreviewListBinding;

/**
 * The app's data-binding mapper (what the data-binding compiler generates): the bound layouts and
 * their binding classes.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // The share dialog's layout is bound by BatchSelectLayoutBinding, whose name differs from
        // the layout's.
        if (layoutId == R.layout.handwritten_share_dialog) {
            return new BatchSelectLayoutBinding(bindingComponent, view);
        }
        if (layoutId == R.layout.handwritten_activity_main) {
            return new HandwrittenActivityMainBinding(bindingComponent, view);
        }
        if (layoutId == R.layout.handwritten_fragment_handwritten_note_preview_list) {
            return new PreviewListBinding(bindingComponent, view);
        }
        // An unlisted layout id falls through to null, so callers must handle a missing binding.
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        return 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        return null;
    }
}
