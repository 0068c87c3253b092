package config;

import android.util.SparseArray;

import androidx.lifecycle.ViewModel;

/**
 * What a data-bound page binds: its layout, the binding variable that takes its view model, and
 * further variables by id.
 */
public class ActivityBindingConfig {
    private final int layoutId;
    private final int variableId;
    private final ViewModel viewModel;
    private final SparseArray<Object> extraBindings = new SparseArray<>();

    public ActivityBindingConfig(int layoutId, int variableId, ViewModel viewModel) {
        this.layoutId = layoutId;
        this.variableId = variableId;
        this.viewModel = viewModel;
    }

    public ActivityBindingConfig addBindingParam(int variableId, Object value) {
        extraBindings.put(variableId, value);
        return this;
    }

    public int getLayoutId() {
        return layoutId;
    }

    public int getVariableId() {
        return variableId;
    }

    public ViewModel getViewModel() {
        return viewModel;
    }

    public SparseArray<Object> getExtraBindings() {
        return extraBindings;
    }
}
