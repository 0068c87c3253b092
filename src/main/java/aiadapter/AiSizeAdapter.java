/*
 * Lists the size names from AiPresets.SIZE_NAMES as cells, with the chosen one highlighted. A tap
 * on a cell tells the listener its position, then records it as the chosen one and redraws that
 * cell highlighted.
 */
package aiadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.notes.handwritten.R;

import aipaint.AiPresets;

/**
 * The picture sizes an AI painting can be made in (AiPresets.SIZE_NAMES), the chosen one
 * highlighted; a tap chooses a size and tells the listener.
 */
public class AiSizeAdapter extends RecyclerView.Adapter<AiSizeAdapter.SizeHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    static class SizeHolder extends RecyclerView.ViewHolder {
        SizeHolder(View itemView) {
            super(itemView);
        }
    }

    private final Context context;
    private final int itemWidth;
    /**
     * Starts at 0, so the first size is highlighted until another is chosen.
     */
    private int selectPosition;
    private OnItemClickListener onItemClickListener;

    /** itemWidth 0 leaves the cells to the grid's columns. */
    public AiSizeAdapter(Context context, int itemWidth) {
        this.context = context;
        this.itemWidth = itemWidth;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    public void setSelectPosition(int position) {
        selectPosition = position;
    }

    public String getItem(int position) {
        return AiPresets.SIZE_NAMES[position];
    }

    @NonNull
    @Override
    public SizeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.handwritten_ai_size_item, parent, false);
        // Inflating with the parent gives the view layout params of the parent's type, so they
        // exist here to be changed.
        if (itemWidth > 0) {
            view.getLayoutParams().width = itemWidth;
        }
        return new SizeHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SizeHolder holder, int position) {
        updateItemView(holder.itemView, position == selectPosition, getItem(position));
        holder.itemView.setOnClickListener(v -> {
            // The position is read at tap time instead of captured at bind time, because the cell
            // may have moved since it was bound.
            int pos = holder.getBindingAdapterPosition();
            // The listener runs before selectPosition changes, so getSelectPosition called from
            // the listener still returns the previous choice.
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(pos);
            }
            selectPosition = pos;
            updateItemView(holder.itemView, true, getItem(pos));
        });
    }

    @Override
    public int getItemCount() {
        // The count comes from the same array getItem reads, so every position has a name.
        return AiPresets.SIZE_NAMES.length;
    }

    public void updateItemView(View itemView, boolean selected, String item) {
        itemView.findViewById(R.id.highlight_bg).setVisibility(selected ? View.VISIBLE : View.GONE);
        ((TextView) itemView.findViewById(R.id.ai_size_text)).setText(item);
    }
}
