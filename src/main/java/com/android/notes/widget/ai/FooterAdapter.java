/*
 * Supplies exactly one row, inflated from the given layout with the RecyclerView's context; each
 * setter stores its value and rebinds the row so the new state shows at once.
 */
package com.android.notes.widget.ai;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The row after the command suggestions: while there are none it shows the layout's text at the
 * panel's height, else it stays an empty row.
 */
public class FooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final RecyclerView recyclerView;
    private final int layoutId;
    private boolean empty;
    private int panelHeight;

    public FooterAdapter(RecyclerView recyclerView, int layoutId) {
        this.recyclerView = recyclerView;
        this.layoutId = layoutId;
    }

    public void setEmpty(boolean empty) {
        this.empty = empty;
        notifyDataSetChanged();
    }

    public void setPanelHeight(int panelHeight) {
        this.panelHeight = panelHeight;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the view.
        return new RecyclerView.ViewHolder(LayoutInflater.from(recyclerView.getContext()).inflate(layoutId, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // When not empty the row keeps its layout size but is invisible, so it still takes space;
        // with panelHeight 600 and empty true it is at least 600 px tall and shown.
        holder.itemView.setMinimumHeight(empty ? panelHeight : 0);
        holder.itemView.setVisibility(empty ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public int getItemCount() {
        return 1;
    }
}
