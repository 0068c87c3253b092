package databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.android.notes.handwritten.R;
import com.android.notes.handwritten.ui.page.TestHandwrittenMainActivity;

import bindingvars.PageBindingVariables;

/**
 * The binding of handwritten_activity_main (written as the data-binding compiler would generate
 * it): the container of the handwritten pages and the screen's view model.
 */
public class HandwrittenActivityMainBinding extends ViewDataBinding {
    public final FrameLayout fragmentContainerView;
    private TestHandwrittenMainActivity.TestHandwrittenMainViewModel mViewModel;

    public HandwrittenActivityMainBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        setRootTag(root);
        fragmentContainerView = root.findViewById(R.id.fragment_container_view);
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        if (variableId == PageBindingVariables.vm) {
            mViewModel = (TestHandwrittenMainActivity.TestHandwrittenMainViewModel) value;
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // The variables take effect as they are set: nothing waits for the next frame.
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public void invalidateAll() {
    }
}
