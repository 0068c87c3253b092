/*
 * Holds the views of the page picker, each looked up once by id when the binding is built. Each of
 * the three variables takes effect at the moment it is set: the adapter goes straight onto the
 * list, and the click handler onto the cancel, select-all and share views. No observed fields or
 * deferred bindings exist, so the refresh callbacks do nothing.
 */
package databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.android.notes.handwritten.R;
import com.android.notes.handwritten.ui.adapter.HandwrittenSelectAdapter;
import com.android.notes.handwritten.ui.page.HandwrittenBatchSelectActivity;

import bindingvars.PageBindingVariables;
import clickproxy.ClickHandler;

/**
 * The binding of handwritten_share_dialog, the page picker (written as the data-binding compiler
 * would generate it): its views, the list's adapter, and the click proxy that the cancel,
 * select-all and share buttons send their clicks to.
 */
public class BatchSelectLayoutBinding extends ViewDataBinding {
    public final RelativeLayout rootLayout;
    public final RelativeLayout titleBar;
    public final TextView cancel;
    public final TextView title;
    public final TextView selectAll;
    public final View divider;
    public final RecyclerView recyclerView;
    public final View shareLayout;
    public final View shareBtn;
    public final ImageView shareIcon;
    public final TextView shareText;
    private HandwrittenSelectAdapter mAdapter;
    private ClickHandler mClick;
    private HandwrittenBatchSelectActivity.BatchSelectViewModel mVm;

    public BatchSelectLayoutBinding(DataBindingComponent bindingComponent, View root) {
        // The final 0 is the count of observable local fields; with none, onFieldChange is never
        // given anything to watch.
        super(bindingComponent, root, 0);
        // Tags the root with this binding, so the binding can later be found again from its root
        // view.
        setRootTag(root);
        // Each view comes from the inflated layout by id; an id the layout lacks leaves that field
        // null.
        rootLayout = root.findViewById(R.id.root_layout);
        titleBar = root.findViewById(R.id.title_bar);
        cancel = root.findViewById(R.id.cancel);
        title = root.findViewById(R.id.title);
        selectAll = root.findViewById(R.id.select_all);
        divider = root.findViewById(R.id.divider);
        recyclerView = root.findViewById(R.id.recycler_view);
        shareLayout = root.findViewById(R.id.share_layout);
        shareBtn = root.findViewById(R.id.share_btn);
        shareIcon = root.findViewById(R.id.share_icon);
        shareText = root.findViewById(R.id.share_text);
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // A variable id this binding does not know returns false, so the caller can tell it was
        // not applied.
        if (variableId == PageBindingVariables.adapter) {
            // The casts throw ClassCastException when a value of the wrong type comes with a known
            // id.
            setAdapter((HandwrittenSelectAdapter) value);
        } else if (variableId == PageBindingVariables.click) {
            setClick((ClickHandler) value);
        } else if (variableId == PageBindingVariables.vm) {
            setVm((HandwrittenBatchSelectActivity.BatchSelectViewModel) value);
        } else {
            return false;
        }
        return true;
    }

    public void setAdapter(HandwrittenSelectAdapter adapter) {
        mAdapter = adapter;
        // Setting the adapter acts on the list at once; null takes the list's adapter away.
        recyclerView.setAdapter(adapter);
    }

    public void setClick(ClickHandler click) {
        mClick = click;
        // One handler serves all three views, so it must tell the clicks apart by the view it
        // receives.
        cancel.setOnClickListener(click);
        selectAll.setOnClickListener(click);
        shareBtn.setOnClickListener(click);
    }

    public void setVm(HandwrittenBatchSelectActivity.BatchSelectViewModel vm) {
        // The view model is only kept; none of these views are bound to it.
        mVm = vm;
    }

    @Override
    protected void executeBindings() {
        // The variables take effect as they are set: nothing waits for the next frame.
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // There are no observable fields, so there is never a change to act on.
        return false;
    }

    @Override
    public boolean hasPendingBindings() {
        // Nothing is ever deferred, so there is never a pending binding.
        return false;
    }

    @Override
    public void invalidateAll() {
    }
}
