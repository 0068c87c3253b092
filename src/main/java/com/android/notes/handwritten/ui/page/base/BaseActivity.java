/*
 * Base activity for data-binding screens. onCreate runs a fixed order: initViewModels, inflate the
 * layout named by createBindingConfig, bind the config's variables, then the onViewBound,
 * observeMessages and onDataReady hooks. createBindingConfig is called twice, once for the layout
 * id and once in bindWithConfig, so it must be free of side effects and return matching configs.
 * onDestroy unbinds the binding and releases it.
 */
package com.android.notes.handwritten.ui.page.base;

import android.os.Bundle;
import android.util.SparseArray;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.ViewModel;

import viewmodel.ViewModelProviderHelper;

import config.ActivityBindingConfig;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * One helper per activity instance, used by both view-model getters.
     */
    private final ViewModelProviderHelper viewModelHelper = new ViewModelProviderHelper();

    private ViewDataBinding binding;

    protected <T extends ViewModel> T getActivityViewModel(Class<T> vmClass) {
        return viewModelHelper.getActivityScoped(this, vmClass);
    }

    /**
     * Receives no owner argument, unlike getActivityViewModel.
     */
    protected <T extends ViewModel> T getAppViewModel(Class<T> vmClass) {
        return viewModelHelper.getAppScoped(vmClass);
    }

    /**
     * Null before onCreate has inflated the layout and after onDestroy.
     */
    protected ViewDataBinding getBinding() {
        return binding;
    }

    protected abstract ActivityBindingConfig createBindingConfig();

    protected void onViewBound() {}

    protected void onDataReady() {}

    protected void observeMessages() {}

    protected abstract void initViewModels();

    private void bindWithConfig(ViewDataBinding binding) {
        ActivityBindingConfig config = createBindingConfig();
        // 1. 绑定 ViewModel
        binding.setVariable(config.getVariableId(), config.getViewModel());
        // 2. 绑定其余变量
        SparseArray<Object> extraBindings = config.getExtraBindings();
        // Extra variables are set after the view model, so an extra that reuses the view model's
        // variable id replaces it.
        for (int i = 0, size = extraBindings.size(); i < size; i++) {
            binding.setVariable(extraBindings.keyAt(i), extraBindings.valueAt(i));
        }
        // 3. （如果你的 layout 中用了 ObservableField 或 LiveData，需设置生命周期）
        binding.setLifecycleOwner(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before createBindingConfig, since the config captures view-model references
        // that would otherwise still be null.
        initViewModels();

        binding = DataBindingUtil.setContentView(this, createBindingConfig().getLayoutId());
        bindWithConfig(binding);

        onViewBound();

        observeMessages();

        onDataReady();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The binding is released and cleared, so getBinding returns null after this point.
        binding.unbind();
        binding = null;
    }
}
