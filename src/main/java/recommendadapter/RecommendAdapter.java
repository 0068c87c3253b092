/*
 * Holds its own sorted copy of the recommendations and shows each as a plain text row with its
 * name. A tap reports the row's current position to the listener, and the caller maps it back
 * through getData.
 */
package recommendadapter;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.notes.widget.ai.recommend.RecommendDataProxy;

import java.util.ArrayList;
import java.util.List;

/**
 * The AI creation panel's row of recommendations, in their sort order; a tap hands the item's
 * position to the listener.
 */
public class RecommendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<RecommendDataProxy> data = new ArrayList<>();
    private OnItemClickListener itemClickListener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * The list is cleared, refilled and then sorted ascending by sort value. Sort values 3, 1, 2
     * show as 1, 2, 3, and List.sort is stable, so equal values keep their input order.
     */
    public void setRecommendData(List<RecommendDataProxy> items) {
        data.clear();
        data.addAll(items);
        data.sort((a, b) -> Integer.compare(a.getSort(), b.getSort()));
        notifyDataSetChanged();
    }

    public void clearData() {
        data.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list, not a copy.
     */
    public List<RecommendDataProxy> getData() {
        return data;
    }

    public void setItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // An empty anonymous subclass is needed because ViewHolder is abstract.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(data.get(position).getName());
        holder.itemView.setOnClickListener(v -> {
            if (itemClickListener != null) {
                // The position is read at tap time, so it is still right after rows move. It can
                // be RecyclerView.NO_POSITION (-1) when the holder is no longer bound or changes
                // are pending.
                itemClickListener.onItemClick(holder.getBindingAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
