/*
 * Gives handwritten pages a shared setup built on data binding. Subclasses supply their view
 * models and a binding config, and onCreateView inflates the layout from that config and fills its
 * variables. onViewCreated then runs the page's hooks against the finished binding. hostActivity
 * is only set while the fragment is attached.
 */
package base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;

import config.ActivityBindingConfig;
import viewmodel.ViewModelProviderHelper;

/**
 * Fixes the order of a data-bound handwritten page's setup: view models first, then the bound
 * layout, then initData, observeViewModels and onStartLoading once the view exists.
 */
public abstract class BaseHandwrittenFragment extends Fragment {
    private final ViewModelProviderHelper viewModelHelper = new ViewModelProviderHelper();
    /**
     * Set in onAttach and cleared in onDetach, so it is null outside that span.
     */
    protected Activity hostActivity;
    /**
     * Null until onCreateView has run.
     */
    private ViewDataBinding binding;

    /**
     * Called after setupPageViewModels, so the config can hand out view models created there.
     */
    protected abstract ActivityBindingConfig createContentView();

    protected abstract void setupPageViewModels();

    protected void initData() {
    }

    protected void observeViewModels() {
    }

    protected void onStartLoading() {
    }

    /** Whether the page took the request to close its screen. */
    protected boolean finishActivity() {
        return true;
    }

    protected ViewDataBinding getBindingRoot() {
        return binding;
    }

    protected <T extends ViewModel> T getAppViewModel(Class<T> vmClass) {
        return viewModelHelper.getAppScoped(vmClass);
    }

    protected <T extends ViewModel> T getActivityViewModel(Class<T> vmClass) {
        // requireActivity throws an IllegalStateException when the fragment is not attached.
        return viewModelHelper.getActivityScoped(requireActivity(), vmClass);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        hostActivity = requireActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setupPageViewModels();
        ActivityBindingConfig config = createContentView();
        binding = DataBindingUtil.inflate(inflater, config.getLayoutId(), container, false);
        binding.setVariable(config.getVariableId(), config.getViewModel());
        SparseArray<Object> extraBindings = config.getExtraBindings();
        // Extra bindings are set after the main one, so an extra entry with the main variable's id
        // replaces it.
        for (int i = 0; i < extraBindings.size(); i++) {
            binding.setVariable(extraBindings.keyAt(i), extraBindings.valueAt(i));
        }
        // Ties the bound LiveData to the view's lifecycle, so updates stop when the view is
        // destroyed even if the fragment lives on.
        binding.setLifecycleOwner(getViewLifecycleOwner());
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These hooks run after the binding exists, so they can use getBindingRoot.
        initData();
        observeViewModels();
        onStartLoading();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        hostActivity = null;
    }
}
