/*
 * An adapter over the public items list, which callers fill and notify themselves. Each row is a
 * StandardInstructionTextView made in code at full width, showing the item's name.
 */
package xp;

import android.util.TypedValue;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.vivo.aiwriter.ui.instruction.InstructionItem;
import com.vivo.aiwriter.ui.instruction.StandardInstructionTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntConsumer;

/**
 * The instructions that match what the user typed, one row each at the list's text size; a tap
 * hands its position on.
 */
public class HandwrittenPage extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final List<InstructionItem> items = new ArrayList<>();
    public IntConsumer onItemClickListener;
    /** Text size in sp; 0 keeps the view's own. */
    public int textSize;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        StandardInstructionTextView view = new StandardInstructionTextView(parent.getContext(), null);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        StandardInstructionTextView view = (StandardInstructionTextView) holder.itemView;
        // A size of 0 or less leaves the view's size as it is.
        if (textSize > 0) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        }
        view.setText(items.get(position).name);
        // The listener field is read at tap time, so it can be set or changed after binding.
        view.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                // Takes the row's current position rather than the one it was bound at, so a row
                // that has moved reports where it is now.
                onItemClickListener.accept(holder.getBindingAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
