package com.android.notes.handwritten.ui.page.layer;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.notes.handwritten.data.bean.HandwrittenNote;
import com.android.notes.utils.DensityUtils;

import java.util.Collections;
import java.util.List;

import layerdrag.LayerDragManager;

/**
 * The rows of the layer panel: one a layer of the note, by its name. A long press on a row drags
 * the layer to another place; the panel hears each change of the list to keep itself in view.
 */
public class PanelLayerAdapter extends RecyclerView.Adapter<PanelLayerAdapter.LayerHolder> {

    /** The list of layers changed. */
    public interface OnAdapterChangeListener {
        void onAdapterChanged();
    }

    private final Context context;
    private final List list;
    private LayerDragManager dragManager;

    public PanelLayerAdapter(Context context, List list) {
        this.context = context;
        this.list = list;
    }

    public List getList() {
        return list;
    }

    public void setDragManager(LayerDragManager dragManager) {
        this.dragManager = dragManager;
    }

    public void setOnAdapterChangeListener(OnAdapterChangeListener listener) {
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                listener.onAdapterChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                listener.onAdapterChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                listener.onAdapterChanged();
            }
        });
    }

    /** The layer at from takes the place at to; the layers between shift by one. */
    public void moveItem(int from, int to) {
        if (from < to) {
            for (int i = from; i < to; i++) {
                Collections.swap(list, i, i + 1);
            }
        } else {
            for (int i = from; i > to; i--) {
                Collections.swap(list, i, i - 1);
            }
        }
        notifyItemMoved(from, to);
    }

    @NonNull
    @Override
    public LayerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView row = new TextView(context);
        int padding = DensityUtils.dp2px(context, 12);
        row.setPadding(padding, padding, padding, padding);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LayerHolder holder = new LayerHolder(row);
        row.setOnLongClickListener(v -> dragManager != null && dragManager.startDrag(holder));
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull LayerHolder holder, int position) {
        Object item = list.get(position);
        if (item instanceof HandwrittenNote.MultiLayerState) {
            HandwrittenNote.MultiLayerState layer = (HandwrittenNote.MultiLayerState) item;
            String name = layer.getMultiLayerName();
            holder.name.setText(TextUtils.isEmpty(name) ? layer.getIndexName() : name);
            holder.name.setAlpha(layer.isVisible() ? 1f : 0.4f);
        } else {
            holder.name.setText(String.valueOf(item));
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class LayerHolder extends RecyclerView.ViewHolder {
        final TextView name;

        LayerHolder(TextView itemView) {
            super(itemView);
            name = itemView;
        }
    }
}
