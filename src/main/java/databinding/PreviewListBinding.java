/*
 * Holds the views of the page preview, each looked up once by id when the binding is built. The
 * adapter variable goes straight onto the preview list and the view model is only kept. Nothing is
 * observed or deferred, so the refresh callbacks do nothing.
 */
package databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.android.notes.handwritten.R;
import com.android.notes.handwritten.ui.adapter.PreviewAdapter;
import com.android.notes.handwritten.ui.page.HandwrittenNotePreviewListFragment;
import com.android.notes.handwritten.ui.page.widget.HandwrittenPreviewRecyclerView;
import com.android.notes.handwritten.ui.view.NotePreviewListTileView;
import com.android.notes.view.NoteMaskView;
import com.torviria.widget.vlinearmenu.VLinearMenuView;
import com.vivo.springkit.nestedScroll.NestedScrollLayout;

import bindingvars.PageBindingVariables;

/**
 * The binding of handwritten_fragment_handwritten_note_preview_list, a note's page preview
 * (written as the data-binding compiler would generate it): its views and the list's adapter.
 */
public class PreviewListBinding extends ViewDataBinding {
    public final RelativeLayout contentLayout;
    public final NestedScrollLayout nestedScrollLayout;
    public final HandwrittenPreviewRecyclerView recyclerView;
    public final NotePreviewListTileView tileView;
    public final VLinearMenuView bottomMenuView;
    public final NoteMaskView maskView;
    /**
     * The preview's view model, kept as it is set; no view here reads from it.
     */
    private HandwrittenNotePreviewListFragment.HandwrittenPreviewViewModel mVm;

    public PreviewListBinding(DataBindingComponent bindingComponent, View root) {
        // The final 0 is the count of observable local fields, which matches onFieldChange never
        // reacting.
        super(bindingComponent, root, 0);
        // Tags the root with this binding, so the binding can be found again from its root view.
        setRootTag(root);
        // Each view comes from the inflated layout by id; an id the layout lacks leaves that field
        // null.
        contentLayout = root.findViewById(R.id.content_layout);
        nestedScrollLayout = root.findViewById(R.id.nested_scroll_layout);
        recyclerView = root.findViewById(R.id.recycler_view);
        tileView = root.findViewById(R.id.tile_view);
        bottomMenuView = root.findViewById(R.id.bottom_view);
        maskView = root.findViewById(R.id.mask_view);
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // The adapter is not kept in a field: it is set on the list at once, and the list holds it
        // from then on.
        if (variableId == PageBindingVariables.adapter) {
            // A value that is not a PreviewAdapter throws ClassCastException.
            recyclerView.setAdapter((PreviewAdapter) value);
        } else if (variableId == PageBindingVariables.vm) {
            mVm = (HandwrittenNotePreviewListFragment.HandwrittenPreviewViewModel) value;
        } else {
            // Unknown variable ids return false, which tells the caller the value was not used.
            return false;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        // The variables take effect as they are set: nothing waits for the next frame.
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // There are no observed fields, so no change is ever acted on.
        return false;
    }

    @Override
    public boolean hasPendingBindings() {
        // Variables are applied as they are set, so nothing is left pending.
        return false;
    }

    @Override
    public void invalidateAll() {
    }
}
