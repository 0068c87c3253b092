/*
 * Supplies a one-row adapter whose only view is a full-width TextView holding the pull hint. The
 * text colour starts from a resource and is replaced by setThemeColor. That method rebinds row 0,
 * so onBindViewHolder applies the stored colour.
 */
package com.android.notes.todo;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.notes.R;

/**
 * The row above the to-do list: how to add a to-do (pull the list down), in the theme's colour.
 */
public class HeaderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private int color;

    public HeaderAdapter(Context context) {
        this.context = context;
        color = context.getColor(R.color.rom_5_text_color);
    }

    /** The theme's colours; the hint takes the first. */
    public void setThemeColor(int[] colors) {
        // A null or empty array keeps the current colour and causes no rebind.
        if (colors != null && colors.length > 0) {
            color = colors[0];
            refresh();
        }
    }

    public void refresh() {
        // Row 0 is the only row, so rebinding it repaints the hint in the stored colour.
        notifyItemChanged(0);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView hint = new TextView(context);
        hint.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        hint.setText(R.string.todo_pull_hint);
        // An anonymous subclass, because RecyclerView.ViewHolder is abstract and this row needs no
        // fields of its own.
        return new RecyclerView.ViewHolder(hint) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setTextColor(color);
    }

    @Override
    public int getItemCount() {
        return 1;
    }
}
