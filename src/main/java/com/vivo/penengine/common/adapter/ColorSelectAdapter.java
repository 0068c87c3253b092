/*
 * Shows a fixed palette of colors as a grid of cells, gives the four corner cells a rounded corner
 * and a matching pressed background, and tracks one selected cell by its index. onCreateViewHolder
 * inflates a cell, the two-argument onBindViewHolder paints its color, corner shape, selection
 * state and click handler, and a tap calls setSelect before the listener. setSelect refreshes only
 * the old and new cells with a selection payload, and the payload form of onBindViewHolder then
 * redraws only the selection state and its accessibility text.
 */
package com.vivo.penengine.common.adapter;

import android.annotation.NonNull;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.vivo.penengine.R;
import com.vivo.penengine.common.util.AccessibilityUtil;
import com.vivo.penengine.common.view.ItemColorSelectView;

import java.util.List;

public class ColorSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;

    /**
     * Index of the selected cell, or -1 when none is selected; setSelect is the only method that
     * changes it after construction.
     */
    private int selectIndex = -1;

    private final int[] colors;

    private OnItemClickListener mItemClickListener;

    private static final String PAYLOAD_UPDATE_SELECTION = "PAYLOAD_UPDATE_SELECTION";

    /**
     * Used only to work out which positions are the top-right and bottom-left corners of the grid.
     */
    private final int numColumns;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // An empty payload list means a full rebind; a selection payload leaves color, corners and
        // click handler as they are. Several payloads can arrive merged, so each one is checked.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            for (Object payload : payloads) {
                if (PAYLOAD_UPDATE_SELECTION.equals(payload)) {
                    if (holder instanceof ColorViewHolder) {
                        updateSelectionState((ColorViewHolder) holder, position);
                    }
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        ColorViewHolder holder = (ColorViewHolder) viewHolder;
        applyBackgroundAndRadius(holder, position);

        holder.itemColorSelectView.setColor(colors[position]);
        // The mask starts transparent, so the cell shows its color while its background still
        // supplies the pressed look.
        holder.maskView.setColor(Color.TRANSPARENT);

        updateSelectionState(holder, position);

        // With no listener set, a tap neither changes the selection nor reports anything, because
        // setSelect is called only inside the null check.
        holder.rootView.setOnClickListener(v -> {
            if (mItemClickListener != null) {
                setSelect(position);
                mItemClickListener.onItemClick(position);
            }
        });
    }

    public ColorSelectAdapter(Context context, int[] colors, int numColumns) {
        this.context = context;
        this.colors = colors;
        this.numColumns = numColumns;
    }

    /**
     * Branches are tried in order and the first match wins. For 12 colors in 6 columns, 0 gets
     * top_left_press_bg, 5 top_right, 6 bottom_left and 11 bottom_right. With 6 colors in 6
     * columns, position 0 also equals colors.length - numColumns but takes the first branch.
     */
    private void applyBackgroundAndRadius(ColorViewHolder holder, int position) {
        float radius = context.getResources().getDimension(R.dimen.color_rect_corner_radius);
        if (position == 0) {
            holder.itemColorSelectView.setRadius(radius, 0f, 0f, 0f);
            holder.maskView.setRadius(radius, 0f, 0f, 0f);
            holder.maskView.setBackground(context.getDrawable(R.drawable.top_left_press_bg));
        } else if (position == numColumns - 1) {
            holder.itemColorSelectView.setRadius(0f, radius, 0f, 0f);
            holder.maskView.setRadius(0f, radius, 0f, 0f);
            holder.maskView.setBackground(context.getDrawable(R.drawable.top_right_press_bg));
        } else if (position == colors.length - numColumns) {
            holder.itemColorSelectView.setRadius(0f, 0f, 0f, radius);
            holder.maskView.setRadius(0f, 0f, 0f, radius);
            holder.maskView.setBackground(context.getDrawable(R.drawable.bottom_left_press_bg));
        } else if (position == colors.length - 1) {
            holder.itemColorSelectView.setRadius(0f, 0f, radius, 0f);
            holder.maskView.setRadius(0f, 0f, radius, 0f);
            holder.maskView.setBackground(context.getDrawable(R.drawable.bottom_right_press_bg));
        } else {
            holder.itemColorSelectView.setRadius(0f, 0f, 0f, 0f);
            holder.maskView.setRadius(0f, 0f, 0f, 0f);
            holder.maskView.setBackground(context.getDrawable(R.drawable.press_bg));
        }
    }

    private void updateSelectionState(ColorViewHolder holder, int position) {
        final boolean isSelected = (selectIndex == position);
        holder.itemColorSelectView.setItemSelect(isSelected);
        // A selected cell only gets the selected-color description; an unselected one also has its
        // delegate cleared and its click action relabelled with the select string.
        if (isSelected) {
            holder.itemColorSelectView.setContentDescription(AccessibilityUtil.getSelectedColorText(context, colors[position]));
        } else {
            holder.itemColorSelectView.setContentDescription(AccessibilityUtil.getPreviewColorText(context, colors[position]));
            ViewCompat.setAccessibilityDelegate(holder.itemColorSelectView, null);

            String clickText = context.getString(R.string.select);
            AccessibilityUtil.replaceClickAction(holder.itemColorSelectView, clickText);
        }
    }

    @Override
    public int getItemCount() {
        // A null palette gives an empty list, so the bind methods, which index colors directly,
        // are never called.
        return colors == null ? 0 : colors.length;
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_color_select_layout, parent, false);
        return new ColorSelectAdapter.ColorViewHolder(view);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    /**
     * Passing -1, or any index outside the list, clears the selection without refreshing a new
     * cell. Moving from 3 to 5 refreshes cells 3 and 5; moving from -1 to 3 refreshes only 3.
     */
    public void setSelect(int index) {
        if (selectIndex == index) {
            return; // don't update when same position
        }

        int oldIndex = selectIndex;
        this.selectIndex = index;

        if (oldIndex >= 0 && oldIndex < getItemCount()) {
            notifyItemChanged(oldIndex, PAYLOAD_UPDATE_SELECTION);
        }

        if (selectIndex >= 0 && selectIndex < getItemCount()) {
            notifyItemChanged(selectIndex, PAYLOAD_UPDATE_SELECTION);
        }
    }

    public static class ColorViewHolder extends RecyclerView.ViewHolder {
        FrameLayout rootView;
        ItemColorSelectView itemColorSelectView;
        ItemColorSelectView maskView;

        public ColorViewHolder(View view) {
            super(view);
            rootView = view.findViewById(R.id.root_view);
            itemColorSelectView = view.findViewById(R.id.item_color_selectView);
            maskView = view.findViewById(R.id.mask_view);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
