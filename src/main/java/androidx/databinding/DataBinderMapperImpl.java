package androidx.databinding;

import android.view.View;

import com.android.notes.R;

import databinding.BatchSelectLayoutBinding;

/**
 * The app's data-binding mapper (what the data-binding compiler generates): the bound layouts and
 * their binding classes.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        if (layoutId == R.layout.handwritten_share_dialog) {
            return new BatchSelectLayoutBinding(bindingComponent, view);
        }
        return null;
    }
}
