package androidx.databinding;

import android.view.View;

/**
 * Stand-in for the AndroidX data-binding runtime's mapper type (the runtime is not served): it
 * gives the binding of a layout id for an inflated root view, or null for a layout it does not map.
 */
public abstract class DataBinderMapper {
    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId);
}
