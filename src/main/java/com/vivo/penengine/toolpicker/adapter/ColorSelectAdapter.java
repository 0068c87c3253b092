/*
 * RecyclerView adapter showing one cell per entry of a color array laid out numColumns wide,
 * rounding only the four outer corner cells of the grid. The adapter holds the selected position
 * and marks it while binding. Clicks are forwarded by position to a listener the caller registers.
 * Changing the selection notifies nothing, so cells show the new state only once they are rebound.
 */
package com.vivo.penengine.toolpicker.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vivo.penengine.R;
import com.vivo.penengine.toolpicker.view.ItemColorSelectView;

public class ColorSelectAdapter extends RecyclerView.Adapter {

    private final Context context;
    private final int[] colors;

    private final int numColumns;
    /**
     * -1 matches no position, so no cell is marked selected until setSelect is called.
     */
    private int selectIndex = -1;
    /**
     * May stay null, in which case clicks are ignored.
     */
    private OnItemClickListener mItemClickListener;

    public ColorSelectAdapter(Context context, int[] colors, int numColumns) {
        this.context = context;
        this.colors = colors;
        this.numColumns = numColumns;
    }

    @Override
    public int getItemCount() {
        // A null array yields zero items, so onBindViewHolder never reads colors in that case.
        return colors == null ? 0 : colors.length;
    }

    public int getSelectIndex(){
        return selectIndex;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ColorViewHolder colorViewHolder = (ColorViewHolder) holder;
        // Read from resources on every bind.
        float cornerSize = context.getResources().getDimension(R.dimen.color_rect_corner_radius);
        // Branch order settles overlapping cases: with a single row, e.g. 5 colors and 5 columns,
        // position 0 also equals length - numColumns, and position 4 equals both numColumns - 1
        // and length - 1. Those cells get the first two treatments and the bottom branches never
        // fire. Each case gives both views the same single rounded slot plus a matching press
        // background.
        if (position == 0){
            colorViewHolder.itemColorSelectView.setRadius(cornerSize, 0, 0, 0);
            colorViewHolder.maskView.setRadius(cornerSize, 0 , 0, 0);
            colorViewHolder.maskView.setBackground(context.getDrawable(R.drawable.top_left_press_bg));
        } else if (position == numColumns - 1) {
            colorViewHolder.itemColorSelectView.setRadius(0, cornerSize, 0, 0);
            colorViewHolder.maskView.setRadius(0, cornerSize, 0 , 0);
            colorViewHolder.maskView.setBackground(context.getDrawable(R.drawable.top_right_press_bg));
        } else if (position == colors.length - numColumns) {
            colorViewHolder.itemColorSelectView.setRadius(0,0,0, cornerSize);
            colorViewHolder.maskView.setRadius(0, 0 , 0, cornerSize);
            colorViewHolder.maskView.setBackground(context.getDrawable(R.drawable.bottom_left_press_bg));
        } else if (position == colors.length - 1) {
            colorViewHolder.itemColorSelectView.setRadius(0,0,cornerSize, 0);
            colorViewHolder.maskView.setRadius(0, 0 , cornerSize, 0);
            colorViewHolder.maskView.setBackground(context.getDrawable(R.drawable.bottom_right_press_bg));
        } else {
            colorViewHolder.itemColorSelectView.setRadius(0,0,0,0);
            colorViewHolder.maskView.setRadius(0, 0 ,0, 0);
            colorViewHolder.maskView.setBackground(context.getDrawable(R.drawable.press_bg));
        }
        colorViewHolder.itemColorSelectView.setColor(colors[position]);
        // Reset on every bind, so a recycled holder carries no mask color from an earlier
        // position.
        colorViewHolder.maskView.setColor(Color.TRANSPARENT);
        colorViewHolder.itemColorSelectView.setItemSelect(selectIndex == position);
        // The lambda captures the position passed to this bind, so the reported index is the one
        // from the last time this holder was bound.
        colorViewHolder.rootView.setOnClickListener(v -> {
            if (mItemClickListener != null){
                mItemClickListener.onItemClick(position);
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_color_select_layout, parent, false);
        return new ColorViewHolder(itemView);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.mItemClickListener = onItemClickListener;
    }

    /**
     * Only stores the index, with no range check; an out-of-range value simply marks no cell.
     */
    public void setSelect(int position){
        this.selectIndex = position;
    }


    public static class ColorViewHolder extends RecyclerView.ViewHolder {

        /**
         * Both are ItemColorSelectView instances from the item layout; on every bind maskView gets
         * the same corner radii as the color view.
         */
        public ItemColorSelectView itemColorSelectView, maskView;

        public FrameLayout rootView;


        /**
         * Looks up the three views once per holder so that later binds reuse them.
         */
        public ColorViewHolder(View view) {
            super(view);
            rootView = view.findViewById(R.id.root_view);
            itemColorSelectView = view.findViewById(R.id.item_color_selectView);
            maskView = view.findViewById(R.id.mask_view);
        }
    }

    /**
     * Receives the adapter position of the tapped cell.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

}
