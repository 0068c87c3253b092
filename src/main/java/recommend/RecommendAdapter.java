/*
 * Shows the public dataList, which the caller fills, as a horizontal row of item views. Binding
 * sets a title and an icon and routes taps to clickListener. The list is read directly, so a
 * caller that changes it must notify the adapter before the rows change.
 */
package recommend;

import android.util.SparseIntArray;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vivo.aiwriter.R;
import com.vivo.aiwriter.ui.RecommendItemView;

import java.util.ArrayList;
import java.util.List;

import listener.RecommendClickListener;
import model.RecommendItem;

/**
 * The row of recommendations under an answer: each an icon and a title; a tap goes to the click
 * listener.
 */
public class RecommendAdapter extends RecyclerView.Adapter<RecommendAdapter.Holder> {
    /** The icon of each command type that brings none of its own. */
    public static final SparseIntArray typeIconRes = new SparseIntArray();

    static {
        // Only type 0 is filled here; SparseIntArray.get returns 0 for any other key unless a
        // default is passed.
        typeIconRes.put(0, R.drawable.vd_recommend_icon_letter);
    }

    public final List<RecommendItem> dataList = new ArrayList<>();
    public RecommendClickListener clickListener;

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecommendItemView view = new RecommendItemView(parent.getContext(), null);
        // Both dimensions wrap, so each item is as wide as its icon and title.
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        RecommendItem item = dataList.get(position);
        holder.title.setText(item.title);
        holder.icon.setImageResource(item.getIconRes());
        // The item is captured at bind time, but the listener is read at tap time, so it can be
        // set after binding; while it is null, taps do nothing.
        holder.itemView.setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.onRecommendClick(item, v);
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final ImageView icon;

        Holder(RecommendItemView view) {
            super(view);
            // The item view's fields are taken once here, so binding does no view lookups.
            icon = view.iconView;
            title = view.nameView;
        }
    }
}
