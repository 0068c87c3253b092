/*
 * A RecyclerView adapter that shows each entry of the public items list as a full-width plain
 * TextView holding the entry's name. Callers fill items and set onItemClickListener, and a tap
 * reports the cell's current adapter position to that listener.
 */
package xp;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vivo.aiwriter.ui.instruction.InstructionItem;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntConsumer;

/**
 * The preset instructions of the match list, one cell each; a tap hands its position on.
 */
public class NoteOperator extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final List<InstructionItem> items = new ArrayList<>();
    public IntConsumer onItemClickListener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(items.get(position).name);
        // The position is read when the click happens, not taken from the bound position, so a
        // cell that has moved since binding reports where it is now. A null listener makes the tap
        // do nothing.
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.accept(holder.getBindingAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
