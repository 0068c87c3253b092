/*
 * Builds one TemplateDraggableButton for each entry in the types list and sizes each to one grid
 * column. The cell width is computed when a holder is created, from the parent's width and the
 * layout manager's span count. Binding only sets the button's type.
 */
package templategrid;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.notes.widget.drag.TemplateDraggableButton;

import java.util.List;

/**
 * The tablet editor's template grid: a template button for each template type, which is dragged
 * into the note as the bottom panel's template buttons are.
 */
public class TemplateGridAdapter extends RecyclerView.Adapter<TemplateGridAdapter.Holder> {
    private final Context context;
    private final List<Integer> types;
    /**
     * Held only for its span count, which sets the cell width.
     */
    private final GridLayoutManager layoutManager;

    public TemplateGridAdapter(Context context, List<Integer> types, GridLayoutManager layoutManager) {
        this.context = context;
        this.types = types;
        this.layoutManager = layoutManager;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TemplateDraggableButton button = new TemplateDraggableButton(context, null);
        // A cell is one column of the grid wide.
        int width = parent.getWidth() / layoutManager.getSpanCount();
        // Before the parent is laid out its width is 0, so the cell wraps its content. For
        // example, a 900px grid with 3 spans gives 300px cells.
        button.setLayoutParams(new RecyclerView.LayoutParams(width > 0 ? width : ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Holder(button);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // Holders are reused, so every bind must set the type again.
        holder.button.setType(types.get(position));
    }

    @Override
    public int getItemCount() {
        return types.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TemplateDraggableButton button;

        Holder(TemplateDraggableButton button) {
            super(button);
            this.button = button;
        }
    }
}
